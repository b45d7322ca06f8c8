/*
 * Stand-in for the elorn dialog library (no registry serves it): fails while the value is null.
 */
package elorn.validators;

public class NotNullValidator extends Validator {

	private final String message;

	public NotNullValidator(String message, int severity) {
		super(severity);
		this.message = message;
	}

	public String validate(Object value) {
		return value == null ? message : null;
	}
}
