/*
 * Stand-in for the elorn dialog library (no registry serves it): a check box, true while ticked.
 */
package elorn.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxField extends Field<Boolean> {

	public CheckBoxField(String label) {
		super(label, false);
	}

	@Override
	public void createWidgets(Composite parent) {
		final Button box = new Button(parent, SWT.CHECK);
		box.setSelection(getValue());
		box.addListener(SWT.Selection, e -> setValue(box.getSelection()));
	}
}
