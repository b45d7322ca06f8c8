/*
 * Stand-in for the elorn dialog library (no registry serves it): a field holding a value that
 * outlives its widgets.
 */
package elorn.dialogs;

import elorn.actions.Action;
import elorn.validators.Validator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class Field<T> implements IField {

	private final String label;
	private final List<Action> actions = new ArrayList<Action>();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private Validator validator;
	private T value;

	public Field(String label) {
		this(label, null);
	}

	protected Field(String label, T value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		T old = this.value;
		this.value = value;
		listeners.firePropertyChange("value", old, value);
	}

	public Validator getValidator() {
		return validator;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}
}
