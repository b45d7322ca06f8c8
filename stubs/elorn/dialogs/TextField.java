/*
 * Stand-in for the elorn dialog library (no registry serves it): a text, on one line or several.
 */
package elorn.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextField extends Field<String> {

	private boolean multiLine;
	private int numLines = 1;

	public TextField(String label) {
		super(label, "");
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public void setNumLines(int numLines) {
		this.numLines = numLines;
	}

	@Override
	public void createWidgets(Composite parent) {
		final Text text = new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		if (multiLine)
			data.heightHint = numLines * text.getLineHeight();
		text.setLayoutData(data);
		text.setText(getValue());
		text.addListener(SWT.Modify, e -> setValue(text.getText()));
	}
}
