/*
 * Stand-in for the elorn dialog library (no registry serves it): what a CustomDialog shows in one
 * row, its label, its widgets and its action buttons.
 */
package elorn.dialogs;

import elorn.actions.Action;
import elorn.validators.Validator;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface IField {

	String getLabel();

	/** Creates the field's widgets in parent, which has a GridLayout. */
	void createWidgets(Composite parent);

	Object getValue();

	Validator getValidator();

	List<Action> getActions();

	/** Listeners hear a "value" event each time the value changes. */
	void addPropertyChangeListener(PropertyChangeListener listener);
}
