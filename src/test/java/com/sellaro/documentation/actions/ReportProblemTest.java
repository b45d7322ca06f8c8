/*
 * Runs the Report Problem action end to end with java.io.tmpdir pointed at a fresh folder: it
 * fills the dialog, ticks the tool snapshot and one project, generates the report, then opens the
 * single Problem_*.zip left there and checks the report text, the log, the snapshot and the zipped
 * project, and that the loose files are gone; it also checks that Cancel writes no zip.
 */
package com.sellaro.documentation.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

public class ReportProblemTest {

	/**
	 * Read when the test object is built, before the Before method replaces it.
	 */
	private final String tmpdir = System.getProperty("java.io.tmpdir");
	private File output;

	@Before
	public void pointTmpdirAtAFreshFolder() throws Exception {
		output = Files.createTempDirectory("report").toFile();
		// With tmpdir pointing here, zips() sees only what this test's report wrote.
		System.setProperty("java.io.tmpdir", output.getPath());
	}

	@After
	public void restoreTmpdir() {
		// Restored after each test so that later tests and the rest of the run use the original
		// folder.
		System.setProperty("java.io.tmpdir", tmpdir);
	}

	private List<File> zips() {
		return List.of(output.listFiles((dir, name) -> name.startsWith("Problem_") && name.endsWith(".zip")));
	}

	@Test
	public void reportZipHoldsTheReportTheLogTheSnapshotAndTheProjects() throws Exception {
		IProject project = Ui.project("reported");
		project.getFolder("src").create(true, true, null);
		project.getFile("src/a.txt").create(new ByteArrayInputStream("a".getBytes()), true, null);
		// A log entry made before the report, which log.txt must contain.
		Platform.getLog(FrameworkUtil.getBundle(getClass())).log(new Status(IStatus.INFO, "com.sellaro.documentation", "logged before the report"));

		Shell dialog = Ui.startReportProblem();
		Ui.choose(dialog, 2);
		Ui.type(dialog, 0, "Build fails");
		Ui.type(dialog, 1, "Jane");
		Ui.type(dialog, 2, "Nothing builds");
		Ui.tick(dialog, 0, true);
		Ui.sync(() -> {
			Table projects = Ui.find(dialog, Table.class).get(0);
			for (TableItem item : projects.getItems())
				if (item.getText().equals("reported")) {
					item.setChecked(true);
					Event event = new Event();
					event.detail = SWT.CHECK;
					event.item = item;
					// setChecked alone fires no event, so this Selection event with detail CHECK
					// and the item acts as the user's click that the table's listener records.
					projects.notifyListeners(SWT.Selection, event);
				}
		});
		Ui.press(dialog, "Generate Report");
		// Generating opens a Problem Report message box, which is closed before waiting for the
		// action to return.
		Ui.press(Ui.shell("Problem Report"), "OK");
		Ui.waitDone();

		assertEquals(1, zips().size());
		try (ZipFile zip = new ZipFile(zips().get(0))) {
			String report = new String(zip.getInputStream(zip.getEntry("ProblemReport.txt")).readAllBytes());
			assertTrue(report, report.contains("Criticity  : I have a question"));
			assertTrue(report, report.contains("Summary    : Build fails"));
			assertTrue(report, report.contains("Reporter: Jane"));
			assertTrue(report, report.contains("Description: Nothing builds"));
			// The sections pad their labels to different widths, so each label is matched with its
			// exact spacing.
			assertTrue(report, report.contains("Version              : " + Platform.getProduct().getName()));
			assertTrue(report, report.contains("Os name                     : " + System.getProperty("os.name")));
			assertTrue(report, report.contains("Installation Location: " + Platform.getInstallLocation().getURL()));
			assertTrue(report, report.contains("Instance Location    : " + Platform.getInstanceLocation().getURL()));
			String log = new String(zip.getInputStream(zip.getEntry("log.txt")).readAllBytes());
			assertTrue(log.contains("logged before the report"));
			assertNotNull(zip.getEntry("Snapshot.jpg"));
			// projects.zip sits inside the outer zip, so it is read as a stream from there.
			ZipInputStream projects = new ZipInputStream(zip.getInputStream(zip.getEntry("projects.zip")));
			List<String> names = new ArrayList<String>();
			for (ZipEntry entry; (entry = projects.getNextEntry()) != null;)
				names.add(entry.getName());
			assertTrue(names.toString(), names.contains("reported/src/a.txt"));
		}
		// The report's loose files and the workspace snapshot must be gone once they are zipped.
		for (String name : new String[] { "ProblemReport.txt", "log.txt", "projects.zip" })
			assertFalse(name, new File(output, name).exists());
		assertFalse(Ui.workspaceFile("Snapshot.jpg").exists());
	}

	@Test
	public void cancelWritesNoZip() {
		Shell dialog = Ui.startReportProblem();
		Ui.press(dialog, "Cancel");
		Ui.waitDone();
		assertTrue(zips().isEmpty());
	}
}
