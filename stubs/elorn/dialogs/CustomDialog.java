/*
 * Stand-in for the elorn dialog library (no registry serves it): a modal dialog with a title area
 * and one row per field: its label, its widgets and its action buttons. The first button is
 * disabled, and the title area shows the validator's message, while a field's value fails its
 * validator.
 */
package elorn.dialogs;

import elorn.actions.Action;
import elorn.validators.Validator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomDialog extends TitleAreaDialog {

	private final String windowTitle;
	private final String title;
	private final String message;
	private final IField[] fields;
	private final Map<Action, Button> actionButtons = new HashMap<Action, Button>();
	private String[] buttonLabels = { "OK", "Cancel" };

	public CustomDialog(Shell parent, String windowTitle, String title, String message, IField[] fields) {
		super(parent);
		this.windowTitle = windowTitle;
		this.title = title;
		this.message = message;
		this.fields = fields;
	}

	/** The buttons, left to right; open() returns the index of the one pressed. */
	public void setButtonLabels(String[] buttonLabels) {
		this.buttonLabels = buttonLabels;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite rows = new Composite(area, SWT.NONE);
		rows.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rows.setLayout(new GridLayout(3, false));
		for (IField field : fields) {
			Label label = new Label(rows, SWT.NONE);
			label.setText(field.getLabel());
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			Composite widgets = new Composite(rows, SWT.NONE);
			widgets.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayoutFactory.fillDefaults().applyTo(widgets);
			field.createWidgets(widgets);
			Composite buttons = new Composite(rows, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(buttons);
			for (final Action action : field.getActions()) {
				Button button = new Button(buttons, SWT.PUSH);
				button.setText(action.getLabel());
				button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				button.addListener(SWT.Selection, e -> action.run());
				actionButtons.put(action, button);
			}
			field.addPropertyChangeListener(e -> update());
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		for (int i = 0; i < buttonLabels.length; i++)
			createButton(parent, i, buttonLabels[i], i == 0);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(title);
		update();
		return contents;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}

	/** Shows the first failing validator's message and enables the buttons that may be used. */
	private void update() {
		String error = null;
		int severity = IMessageProvider.NONE;
		for (IField field : fields) {
			Validator validator = field.getValidator();
			if (error == null && validator != null && (error = validator.validate(field.getValue())) != null)
				severity = validator.getSeverity();
			for (Action action : field.getActions())
				actionButtons.get(action).setEnabled(action.getVisibility() == 1);
		}
		setMessage(error == null ? message : error, severity);
		getButton(0).setEnabled(error == null);
	}
}
