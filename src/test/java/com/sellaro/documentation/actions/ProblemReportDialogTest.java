/*
 * Opens ProblemReportDialog on the UI thread over the active workbench shell and drives it from
 * the test thread, checking that Generate Report waits for the required fields, that snapshot
 * files appear in and leave the workspace as their boxes are ticked, and that Select All and
 * Deselect All work on the project table.
 */
package com.sellaro.documentation.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

public class ProblemReportDialogTest {

	private final ProblemReportDialog report = new ProblemReportDialog();
	/**
	 * Holds -1 until open returns, then open's result.
	 */
	private final AtomicInteger returned = new AtomicInteger(-1);
	private Shell dialog;

	private Shell open() {
		Shell parent = Ui.window().getShell();
		// The assignment keeps the shell in dialog for the helpers and for cancel.
		return dialog = Ui.start(() -> returned.set(report.open(parent)));
	}

	@After
	public void cancel() {
		// Only a dialog still open is cancelled, so a test that already closed it does not fail
		// here; waitDone then keeps the next test from starting while open is still returning.
		if (!Ui.sync(dialog::isDisposed))
			Ui.press(dialog, "Cancel");
		Ui.waitDone();
	}

	private String message() {
		// JFace stores the dialog object as its shell's data.
		return Ui.sync(() -> ((TitleAreaDialog) dialog.getData()).getMessage());
	}

	private boolean enabled(String button) {
		return Ui.sync(() -> Ui.button(dialog, button).isEnabled());
	}

	@Test
	public void generateReportWaitsForCriticitySummaryAndDescription() {
		open();
		assertEquals("Criticity must be specified", message());
		assertFalse(enabled("Generate Report"));
		Ui.choose(dialog, 0);
		assertEquals("At least 1 character(s) must be entered", message());
		assertFalse(enabled("Generate Report"));
		Ui.type(dialog, 0, "Summary");
		assertEquals("At least 1 character(s) must be entered", message());
		assertFalse(enabled("Generate Report"));
		Ui.type(dialog, 2, "Description");
		assertEquals("Report a problem to the AUTOSAR Builder team", message());
		assertTrue(enabled("Generate Report"));
		Ui.press(dialog, "Cancel");
		Ui.waitDone();
		// After Cancel the test expects 1 from open and no summary kept.
		assertEquals(1, returned.get());
		assertNull(report.getSummary());
	}

	@Test
	public void snapshotsAreWrittenPreviewedAndDeleted() {
		open();
		assertFalse(enabled("Preview"));
		Ui.tick(dialog, 0, true);
		assertTrue(Ui.workspaceFile("Snapshot.jpg").exists());
		Ui.tick(dialog, 1, true);
		assertTrue(Ui.workspaceFile("ScreenSnapshot0.jpg").exists());
		assertTrue(enabled("Preview"));

		// Uses asyncExec, not press: the Preview listener opens a modal dialog and does not return
		// until it closes, so a syncExec would block the test thread.
		Ui.display.asyncExec(() -> Ui.button(dialog, "Preview").notifyListeners(SWT.Selection, new Event()));
		// The preview has the same title as the report, so the report shell is excluded.
		Shell preview = Ui.shell("AUTOSAR Builder", dialog);
		assertTrue(Ui.sync(() -> Ui.find(preview, Label.class).stream().anyMatch(l -> l.getImage() != null)));
		Ui.press(preview, "OK");

		Ui.tick(dialog, 0, false);
		Ui.tick(dialog, 1, false);
		assertFalse(Ui.workspaceFile("Snapshot.jpg").exists());
		assertFalse(Ui.workspaceFile("ScreenSnapshot0.jpg").exists());
	}

	@Test
	public void selectAllThenDeselectAll() throws Exception {
		Ui.project("first");
		Ui.project("second");
		open();
		Ui.press(dialog, "Select All");
		// The cast unboxes the count so that the long overload of assertEquals is chosen.
		assertEquals((int) Ui.sync(() -> table().getItemCount()), checked());
		Ui.press(dialog, "Deselect All");
		assertEquals(0, checked());
	}

	private Table table() {
		return Ui.find(dialog, Table.class).get(0);
	}

	private int checked() {
		return Ui.sync(() -> (int) Arrays.stream(table().getItems()).filter(TableItem::getChecked).count());
	}
}
