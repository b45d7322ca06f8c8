/*
 * Stand-in for the elorn dialog library (no registry serves it): checks a field's value.
 */
package elorn.validators;

public abstract class Validator {

	private final int severity;

	protected Validator(int severity) {
		this.severity = severity;
	}

	/** The IMessageProvider severity of a failure: 3 is an error. */
	public int getSeverity() {
		return severity;
	}

	/** @return the message to show while value is not valid, null when it is */
	public abstract String validate(Object value);
}
