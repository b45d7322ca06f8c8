/*
 * Stand-in for the elorn dialog library (no registry serves it): an action, shown by a
 * CustomDialog as a button beside its field.
 */
package elorn.actions;

public interface Action {

	String getLabel();

	void run();

	/** 1 while the action can be used; any other value disables its button. */
	int getVisibility();

	/** An action with a fixed label, usable until a subclass says otherwise. */
	abstract class Stub implements Action {

		private final String label;

		public Stub(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public int getVisibility() {
			return 1;
		}
	}
}
