package com.sellaro.documentation.actions;

import elorn.dialogs.CustomDialog;
import elorn.dialogs.Field;
import elorn.dialogs.IField;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class Utils {

	// Do not use this class
	private Utils() {}

	/**
	 * Take a capture of a specific shell
	 * @param shell Shell to be captured
	 * @param dirPath IPath to the parent directory where the capture will be saved
	 * @return IPath to the capture
	 */
	public static IPath toolCapture(Shell shell, final IPath dirPath) {
		Display display = shell.getDisplay();
		// The file name is fixed, so each capture replaces the previous Snapshot.jpg in dirPath.
		String fileName = "Snapshot.jpg";
		IPath filePath = dirPath.append(fileName);

		Rectangle tableSize = shell.getClientArea();

		GC gc = new GC(shell);
		// The image is sized to the client area, so copyArea from the origin fills it exactly.
		Image image = new Image(display, tableSize.width, tableSize.height);
		gc.copyArea(image, 0, 0);
		gc.dispose();

		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { image.getImageData() };
		imageLoader.save(filePath.toOSString(), SWT.IMAGE_JPEG);

		// The ImageData was already taken, so the image can be disposed once it is saved.
		image.dispose();

		return filePath;
	}

	/**
	 * Take a screen capture
	 * @param shell sheel used to retrieve the display
	 * @param dirPath IPath where the image will be saved
	 * @return IPaths to the captures, one per monitor
	 * @throws AWTException in case of problems on Robot
	 * @throws IOException in case of problems saving images
	 */
	public static List<IPath> screenCapture(Shell shell, IPath dirPath) throws AWTException, IOException {

		String fileName = "ScreenSnapshot";
		IPath filePath = dirPath.append(fileName);

		Display display = shell.getDisplay();

		List<IPath> paths = new ArrayList<IPath>();

		//Take screen captures for all available monitors
		Integer i = 0;
		for (Monitor monitor: display.getMonitors()) {
			Rectangle monSize = monitor.getBounds();
			Robot robot = new Robot();
			// The monitor bounds carry its position on the desktop, so each capture covers only
			// that monitor.
			java.awt.Rectangle rectangle = new java.awt.Rectangle(monSize.x, monSize.y, monSize.width, monSize.height);
			BufferedImage image = robot.createScreenCapture(rectangle);
			// i is appended as text, so the first monitor gives ScreenSnapshot0.jpg and the second
			// gives ScreenSnapshot1.jpg.
			String path = filePath.toOSString()+i++ + ".jpg";
			ImageIO.write(image, "jpg", new File(path));
			//Build an IPath for future processing
			paths.add(new Path(path));
		}

		return paths;
	}

	/**
	 * Scale the image to the given sizes
	 * @param image Image to be resized
	 * @param widthBounds Width of the resized image
	 * @param heightBounds Height of the resized image
	 * @return Resized image
	 */
	private static Image resize(Image image, int widthBounds, int heightBounds) {
		Image scaled = new Image(Display.getDefault(), widthBounds, heightBounds);
		GC gc = new GC(scaled);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, widthBounds, heightBounds);
		gc.dispose();
		// The source image is disposed here, so callers must not use it after the call.
		image.dispose();

		return scaled;
	}

	/**
	 * Displays images at the given path
	 * @param shell Shell used to create the dialog
	 * @param path Path to the image to display
	 */
	public static void openImagePreviewDialog(Shell shell, IPath path) {
		List<IPath> paths = new ArrayList<IPath>();
		paths.add(path);
		openImagePreviewDialog(shell, paths);
	}

	/**
	 * Displays images at the given paths
	 * @param shell Shell used to create the dialog
	 * @param paths IPaths to the images to display
	 */
	public static void openImagePreviewDialog(Shell shell, final List<IPath> paths) {
		// Slot i matches paths.get(i). A slot stays null when its file does not exist, which is
		// why the disposal loop below checks for null.
		final Image[] images = new Image[paths.size()];
		IField field = new Field("test") {

			@Override
			public void createWidgets(Composite parent) {

				for(int i=0; i<paths.size(); i++) {
					IPath path = paths.get(i);
					String str = path.toOSString();

					//Check if the image exists
					File file = new File(str);
					if (file.exists()) {
						images[i] = new Image(parent.getDisplay(), str);

						Rectangle r = images[i].getBounds();
						// resize disposes the image it is given, so after this line only the
						// scaled copy is held and disposed later. A 1920x1080 file is shown at
						// 640x360.
						images[i] = Utils.resize(images[i], r.width/3, r.height/3);

						Label imageContainer = new Label(parent, SWT.BORDER);
						GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
						gd.minimumHeight = 1;
						gd.minimumWidth = 1;
						imageContainer.setLayoutData(gd);
						imageContainer.setText("");
						imageContainer.setImage(images[i]);
					}
				}
			}
		};
		CustomDialog dialog = new CustomDialog(shell, "AUTOSAR Builder", "Image preview", "", new IField[] {field});
		dialog.setButtonLabels(new String[] {"OK"});
		dialog.open();

		for(Image img : images)
			if(img != null)
				img.dispose();
	}

	/**
	 * Compress a list of files to a zip file
	 * @param files List of Files to zip
	 * @param directory Path (IPath) of the zip file to create
	 * @return true in case of success false otherwise
	 */
	public static boolean zip(List<File> files, IPath directory) {
		// An empty list creates no file.
		if(files.isEmpty())
			return false;
		// The streams close in reverse order, also on failure: the ZipOutputStream first, so the
		// zip directory is written through the whole chain.
		try (FileOutputStream dest = new FileOutputStream(directory.toOSString());
				CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
				BufferedOutputStream buff = new BufferedOutputStream(checksum);
				ZipOutputStream out = new ZipOutputStream(buff)) {
			out.setMethod(ZipOutputStream.DEFLATED);
			out.setLevel(Deflater.BEST_COMPRESSION);

			recurciveZip(out, "", files.toArray(new File[files.size()]));

		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
			return false;
		}
		return true;
	}

	/**
	 * Compress files and folders in a zip counterpart
	 * @param out ZipOutputStream already open to save all files
	 * @param folder String containing folders separated by '/'
	 * @param files Files to compress
	 * @throws Exception
	 */
	private static void recurciveZip(ZipOutputStream out, String folder, File[] files) throws Exception {
		// listFiles yields null when a directory cannot be read. Its contents are then skipped.
		if(files == null)
			return;

		for(File file : files)
			if(file.exists() && file.isFile()) {
				// Top-level files have an empty prefix. Two files with the same name make
				// putNextEntry throw, and zip then returns false.
				ZipEntry entry = new ZipEntry(folder + file.getName());
				out.putNextEntry(entry);
				FileInputStream fi = new FileInputStream(file);
				try (BufferedInputStream buffi = new BufferedInputStream(fi, 2048)) {
					byte[] data = new byte[2048];

					//Write the file in the folder
					int count;
					while((count = buffi.read(data, 0, 2048)) != -1)
						out.write(data, 0, count);

					//Close the entry; the input stream closes with the try, also on failure
					out.closeEntry();
				}

			} else if(file.exists() && file.isDirectory()) {
				// The trailing "/" marks a directory entry, so empty folders are kept. Children
				// get this prefix so their paths stay relative to the zip root.
				String foldeName = folder + file.getName() + "/";
				ZipEntry entry = new ZipEntry(foldeName);
				out.putNextEntry(entry);

				recurciveZip(out, foldeName, file.listFiles());
			}
	}

	/**
	 * Display an information dialog
	 * @param title Title of the dialog
	 * @param message Message to display in the dialog
	 */
	public static void openInformationDialog(final Display display,
			final String title,
			final String message) {
		// With no usable display, no dialog is shown and nothing is reported.
		if(display == null || display.isDisposed())
			return;

		// syncExec runs the dialog on the UI thread and blocks the caller until it is closed. This
		// makes the method usable from worker threads.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// The display may have been disposed between the first check and this runnable.
				if(!display.isDisposed()) {
					// This may be null when no shell of this display has focus.
					Shell shell = display.getActiveShell();
					MessageDialog.openInformation(shell, title, message);
				}
			}
		});
	}

	/**
	 * Display a warning dialog
	 * @param title Title of the dialog
	 * @param message Message to display in the dialog
	 */
	public static void openWarningDialog(final Display display,
			final String title,
			final String message) {
		if(display == null || display.isDisposed())
			return;

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if(!display.isDisposed()) {
					Shell shell = display.getActiveShell();
					MessageDialog.openWarning(shell, title, message);
				}
			}
		});
	}

	/**
	 * Display an error dialog
	 * @param title Title of the dialog
	 * @param message Message to display in the dialog
	 */
	public static void openErrorDialog(final Display display,
			final String title,
			final String message) {
		if(display == null || display.isDisposed())
			return;

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if(!display.isDisposed()) {
					Shell shell = display.getActiveShell();
					MessageDialog.openError(shell, title, message);
				}
			}
		});
	}

	/**
	 * Open the given path in Windows explorer
	 * @param path String path to be displayed in Windows explorer
	 */
	public static void openInExplorer(final String path) {
		// The work runs on a daemon thread so that waitFor never blocks the caller and the thread
		// never keeps the JVM alive.
		new Thread("WindowsExplorer on " + path) {
			{setDaemon(true);}

			@Override
			public void run() {
				try {
					// The array form passes "/select,<path>" as a single argument, so explorer
					// opens the parent folder with the item selected.
					Process proc = Runtime.getRuntime().exec(new String[] {"explorer.exe", "/select," + path});
					// The child's pipes are unused and are closed before waiting.
					proc.getOutputStream().close();
					proc.getInputStream().close();
					proc.getErrorStream().close();
					proc.waitFor();
				} catch (Exception e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
				}
			}
		}.start();
	}
}
