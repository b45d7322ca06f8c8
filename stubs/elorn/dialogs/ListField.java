/*
 * Stand-in for the elorn dialog library (no registry serves it): a table of elements, which may
 * be checked.
 */
package elorn.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ListField<T> extends Field<List<T>> {

	private boolean checkable;
	private int numLines = 1;
	private List<T> checked = new ArrayList<T>();
	private Table table;

	public ListField(String label) {
		super(label, new ArrayList<T>());
	}

	public String getText(T element) {
		return String.valueOf(element);
	}

	public Image getImage(T element) {
		return null;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setNumLines(int numLines) {
		this.numLines = numLines;
	}

	/** @return the checked elements, in the order of the value */
	public List<T> getCheckedElements() {
		List<T> elements = new ArrayList<T>(getValue());
		elements.retainAll(checked);
		return elements;
	}

	/** Checks exactly elements; null checks none. */
	public void setCheckedElements(List<T> elements) {
		checked = elements == null ? new ArrayList<T>() : new ArrayList<T>(elements);
		if (table != null && !table.isDisposed())
			for (TableItem item : table.getItems())
				item.setChecked(checked.contains(item.getData()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void createWidgets(Composite parent) {
		table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | (checkable ? SWT.CHECK : 0));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = numLines * table.getItemHeight();
		table.setLayoutData(data);
		for (T element : getValue()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(element);
			item.setText(getText(element));
			item.setImage(getImage(element));
		}
		setCheckedElements(checked);
		table.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK) {
				T element = (T) e.item.getData();
				if (((TableItem) e.item).getChecked())
					checked.add(element);
				else
					checked.remove(element);
			}
		});
	}
}
