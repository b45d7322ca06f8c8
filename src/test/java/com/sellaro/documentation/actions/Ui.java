package com.sellaro.documentation.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Drives the workbench's widgets from the test thread, as a user would. */
class Ui {

	static final Display display = PlatformUI.getWorkbench().getDisplay();

	static <T> T sync(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<T>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	static void sync(Runnable runnable) {
		display.syncExec(runnable);
	}

	static IWorkbenchWindow window() {
		return sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	private static volatile boolean running;

	/** Runs job on the UI thread, as a menu item does, and returns the dialog it opens. */
	static Shell start(Runnable job) {
		running = true;
		display.asyncExec(() -> {
			try {
				job.run();
			} finally {
				running = false;
			}
		});
		return shell("AUTOSAR Builder");
	}

	/** Waits until the job given to start has returned. */
	static void waitDone() {
		while (running)
			sleep();
	}

	/** Starts the Report Problem action as its menu item does. */
	static Shell startReportProblem() {
		ReportProblem action = new ReportProblem();
		action.init(window());
		return start(() -> action.run(null));
	}

	/** Waits for a visible shell with that title, other than those given. */
	static Shell shell(String title, Shell... others) {
		for (int i = 0; i < 300; i++) {
			Shell shell = sync(() -> {
				Shell found = null;
				for (Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText()) && !List.of(others).contains(s))
						found = s;
				return found;
			});
			if (shell != null)
				return shell;
			sleep();
		}
		throw new AssertionError("no shell " + title);
	}

	static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The controls of that type inside parent, in the order of the dialog. */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	static Button button(Shell shell, String label) {
		for (Button button : find(shell, Button.class))
			if (label.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + label);
	}

	static void press(Shell shell, String label) {
		sync(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()));
	}

	/** Chooses the n-th criticity. */
	static void choose(Shell shell, int n) {
		sync(() -> {
			Combo combo = find(shell, Combo.class).get(0);
			combo.select(n);
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Types into the n-th editable text: summary, reporter, description. */
	static void type(Shell shell, int n, String text) {
		sync(() -> {
			List<Text> texts = find(shell, Text.class);
			texts.removeIf(t -> !t.getEditable());
			texts.get(n).setText(text);
		});
	}

	/** Ticks or unticks the n-th check box: tool snapshot, screen snapshot. */
	static void tick(Shell shell, int n, boolean ticked) {
		sync(() -> {
			List<Button> boxes = find(shell, Button.class);
			boxes.removeIf(b -> (b.getStyle() & SWT.CHECK) == 0);
			boxes.get(n).setSelection(ticked);
			boxes.get(n).notifyListeners(SWT.Selection, new Event());
		});
	}

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	static File workspaceFile(String name) {
		return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), name);
	}
}
