/*
 * Stand-in for the elorn dialog library (no registry serves it): one value among choices.
 */
package elorn.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ChoiceField<T> extends Field<T> {

	private final List<T> choices;

	public ChoiceField(String label, T value, List<T> choices) {
		super(label, value);
		this.choices = choices;
	}

	@Override
	public void createWidgets(Composite parent) {
		final Combo combo = new Combo(parent, SWT.READ_ONLY);
		for (T choice : choices)
			combo.add(String.valueOf(choice));
		combo.select(choices.indexOf(getValue()));
		combo.addListener(SWT.Selection, e -> setValue(choices.get(combo.getSelectionIndex())));
	}
}
