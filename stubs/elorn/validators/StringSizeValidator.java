/*
 * Stand-in for the elorn dialog library (no registry serves it): fails while the text is shorter
 * than min or, unless max is -1, longer than max.
 */
package elorn.validators;

public class StringSizeValidator extends Validator {

	private final int min;
	private final int max;

	public StringSizeValidator(int min, int max, int severity) {
		super(severity);
		this.min = min;
		this.max = max;
	}

	public String validate(Object value) {
		int length = value == null ? 0 : value.toString().length();
		if (length < min)
			return "At least " + min + " character(s) must be entered";
		if (max != -1 && length > max)
			return "At most " + max + " character(s) may be entered";
		return null;
	}
}
