/*
 * Workbench action that turns the answers of ProblemReportDialog into a single zip archive on
 * disk. run opens the dialog and picks a target folder: the system temp directory when it exists,
 * else the workspace. It then exports the chosen projects, writes a text report of the answers and
 * of machine, JVM, platform and thread state, and copies the platform log. Any snapshot images are
 * gathered, everything is zipped under a time-stamped name, and the loose files are deleted if
 * zipping succeeded. The answers reach generateReport through instance fields, and init must run
 * before run because run uses the stored window's shell.
 */
package com.sellaro.documentation.actions;

import com.sun.servicetag.SystemEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.wizards.datatransfer.ArchiveFileExportOperation;
import org.eclipse.ui.statushandlers.StatusManager;

@SuppressWarnings("restriction")
public class ReportProblem implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init; run and exportProjects use its shell to parent their dialogs.
	 */
	private IWorkbenchWindow window;
	/**
	 * Copied from the dialog on each run and read by generateReport.
	 */
	private String criticity;
	private String summary;
	private String description;
	private String reporter;
	
	public void run(IAction action) {
		
		final ProblemReportDialog dlg = new ProblemReportDialog();
		// Any result other than 0 means Generate Report was not pressed, so nothing is written.
		if(dlg.open(window.getShell())!=0){
			return;
		}
		criticity = dlg.getCriticity();
		summary = dlg.getSummary();
		description = dlg.getDescription();
		reporter = dlg.getReporter();
		IPath toolSnapshotPath = dlg.getToolSnapshotPath();
		List<IPath> screenSnapshotPaths = dlg.getScreenSnapshotPaths();
		List<IProject> projectsToExport = dlg.getProjectsToExport();
		
		IPath wkpPath = Platform.getLocation();
		// The temp directory replaces the workspace location only if it names an existing
		// directory.
		String tmpdir = System.getProperty("java.io.tmpdir");
		if(new File(tmpdir).isDirectory()){
			wkpPath = Path.fromOSString(tmpdir);
		}
		// With no checked projects this returns null and no project archive is added.
		IPath exportedPrjs = exportProjects(projectsToExport, wkpPath);
		if(wkpPath!=null){
			File report = generateReport(wkpPath);
			File log = copyLogFile(wkpPath);
			// The log and report are always added; snapshots and the project archive only when
			// their files exist.
			ArrayList<File> files = new ArrayList<File>();
			files.add(log);
			files.add(report);
			if(toolSnapshotPath!=null){
				File toolSnapshotFile = toolSnapshotPath.toFile();
				if(toolSnapshotFile.exists()){
					files.add(toolSnapshotFile);
				}
			}
			if(screenSnapshotPaths!=null){
				for(IPath screenSnapshotPath : screenSnapshotPaths){
					File screenSnapshotFile = screenSnapshotPath.toFile();
					if(screenSnapshotFile.exists()){
						files.add(screenSnapshotFile);
					}
				}
			}
			if(exportedPrjs!=null){
				File exportedPrjsFile = exportedPrjs.toFile();
				if(exportedPrjsFile.exists()){
					files.add(exportedPrjsFile);
				}
			}
			
			// The time stamp keeps repeated reports in the same folder apart, down to one second.
			String zip = getFileName("Problem", "zip");
			final IPath zipPath = wkpPath.append(zip);
			boolean success = Utils.zip(files,zipPath);
			// The loose files, including the snapshots and the project archive, are removed only
			// after a successful zip; otherwise they stay in the folder.
			if(success){
				for(File file:files){
					file.delete();
				}
			}
			Utils.openInformationDialog(window.getShell().getDisplay(), "Problem Report", "New zip file \""+zip+"\" has been created in the temp folder.\nYou can send this file to the AUTOSAR Builder support.\nThank you.");
			Utils.openInExplorer(zipPath.toOSString());
		}
	}
	
	/**
	 * Exports the given projects into projects.zip under path and returns that path, or null when
	 * the list is empty or the operation threw. A non-OK status still returns the path after
	 * showing a dialog, so a partial archive goes into the report. projects must not be null.
	 */
	protected IPath exportProjects(List<IProject> projects,IPath path) {
		if(projects.isEmpty()){return null;}
		IPath exportFile = path.append("projects.zip");
		ArchiveFileExportOperation op = new ArchiveFileExportOperation(projects,exportFile.toOSString());
		// Keeps each resource's folder hierarchy inside the archive, compressed and in zip rather
		// than tar format.
		op.setCreateLeadupStructure(true);
		op.setUseCompression(true);
		op.setUseTarFormat(false);

		try{
			// Runs the export forked and cancelable in the active window's progress context;
			// cancelling surfaces as InterruptedException.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, op);
		}catch (InvocationTargetException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
			return null;
		} catch (InterruptedException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
			return null;
		}

		IStatus status = op.getStatus();
		if (status.isOK())
			return exportFile;

		// The message lists the top status and then each child message, indented by two spaces.
		StringBuilder sb = new StringBuilder();
		sb.append("Export projects action has been stopped due to the following problem:\n");
		sb.append(status.getMessage()+"\n");
		for (IStatus child : status.getChildren())
			sb.append("  " + child.getMessage()+"\n");
		sb.append("\nYour problem report will be incomplete.\nPlease repear your projects first.");
		// Only WARNING and ERROR severities open a dialog; INFO or CANCEL fall through silently,
		// and the path is still returned.
		if(IStatus.WARNING==status.getSeverity()){
			Utils.openWarningDialog(window.getShell().getDisplay(), "", sb.toString());
		}else if(IStatus.ERROR==status.getSeverity()){
			Utils.openErrorDialog(window.getShell().getDisplay(), "", sb.toString());
		}
		return exportFile;
	}

	/**
	 * Writes ProblemReport.txt under path and returns it; an IOException is passed to the status
	 * manager and the File is returned anyway, possibly partial or missing.
	 */
	protected File generateReport(IPath path) {
		String fileName = "ProblemReport.txt";
		File file = path.append(fileName).toFile();
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	
			pw.println("=============================================================================");
			pw.println("                                 ACMESOFT Report");
			pw.println("                      Proprietary - Copyright (C) 2011");
			pw.println("-----------------------------------------------------------------------------");
			pw.println("File name: "+fileName);
			pw.println("Date     : "+new Date());
			pw.println("Summary  : Problem Report");
			pw.println("=============================================================================");
			
			pw.println("");
			
			pw.println("=============================================================================");
			pw.println("                               Problem Description");
			pw.println("-----------------------------------------------------------------------------");
			pw.println("Criticity  : "+criticity);
			pw.println("Summary    : "+summary);
			pw.println("Description: "+description);
			pw.println("Reporter: "+reporter);
			pw.println("=============================================================================");
	
			pw.println("");
	
			pw.println("=============================================================================");
			pw.println("                                  Environment");
			pw.println("-----------------------------------------------------------------------------");
			pw.println("Available processors (cores): "+Runtime.getRuntime().availableProcessors());
			pw.println("Os name                     : "+SystemEnvironment.getSystemEnvironment().getOsName());
			pw.println("Os version                  : "+SystemEnvironment.getSystemEnvironment().getOsVersion());
			pw.println("Service pack                : "+System.getProperty("sun.os.patch.level"));
			pw.println("Os\t(Win32 or Win64)        : "+Platform.getOS());
			pw.println("OsArch\t(x86 or 64)         : "+Platform.getOSArch());
			// One block per file system root, with all sizes in bytes.
			for (File root : File.listRoots()) {
				pw.println("-----------------------------------------------------------------------------");
				pw.println("File system root    : "+root.getAbsolutePath());
				pw.println("Total space (bytes) : "+root.getTotalSpace());
				pw.println("Free space (bytes)  : "+root.getFreeSpace());
				pw.println("Usable space (bytes): "+root.getUsableSpace());
			}
			pw.println("=============================================================================");
			pw.println("");
			
			pw.println("=============================================================================");
			pw.println("                               AUTOSAR Builder");
			pw.println("-----------------------------------------------------------------------------");
			pw.println("Version              : "+Platform.getProduct().getName());
			pw.println("Installation Location: "+Platform.getInstallLocation().getURL());
			pw.println("Instance Location    : "+Platform.getInstanceLocation().getURL());
			pw.println("Log File Location    : "+Platform.getLogFileLocation());
			pw.println("-----------------------------------------------------------------------------");
			pw.println("Free memory available to the JVM (bytes)          : "+Runtime.getRuntime().freeMemory());
			long maxMemory = Runtime.getRuntime().maxMemory();
			// Runtime.maxMemory reports Long.MAX_VALUE when there is no limit, so that case is
			// printed as text instead of the number.
			pw.println("Maximum memory the JVM will attempt to use (bytes): "+(maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory));
			pw.println("Total memory currently in use by the JVM (bytes)  : "+Runtime.getRuntime().totalMemory());
			pw.println("=============================================================================");
			pw.println("");
			
			pw.println("=============================================================================");
			pw.println("                                  Workspace");
			pw.println("-----------------------------------------------------------------------------");
			pw.println("Workspace location\t: "+Platform.getLocation());
			pw.println("=============================================================================");
			pw.println("");
			
			pw.println("=============================================================================");
			pw.println("                               Stack Traces");
			pw.println("-----------------------------------------------------------------------------");
			// Snapshot of every live thread's stack at report time, including the thread running
			// this action; each frame prints class.method (file: line), where native frames show
			// -2 and unknown lines -1.
			Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
			for (Thread t : st.keySet()) {
				pw.println("Thread: "+t.getName()+" [id: "+t.getId()+"]"+"("+t.getState().toString().toLowerCase()+")");
				for (StackTraceElement ste : st.get(t)) {
					pw.println("\t"+ste.getClassName()+"."+ste.getMethodName()+" ("+ste.getFileName()+": "+ste.getLineNumber()+")");
				}
			}
			pw.println("=============================================================================");
			pw.println("");
			pw.close();
		} catch (IOException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
		}
		return file;
	}

	/**
	 * Copies the platform log into log.txt under path in 1024-byte chunks, and returns that target
	 * File whether or not the log existed or the copy succeeded.
	 */
	private File copyLogFile(IPath path) {
		File file = path.append("log.txt").toFile();
		IPath logFileLocation = Platform.getLogFileLocation();
		File logFile = logFileLocation.toFile();
		if(logFile.exists()){
			// try-with-resources closes both streams even when a read or write fails.
			try (InputStream in = new FileInputStream(logFile);
					OutputStream out = new FileOutputStream(file)) {
				
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
			} catch (FileNotFoundException e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
			} catch (IOException e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.sellaro.documentation", null, e));
			}
		}
		return file;
	}
	
	class bug {
		protected String os;
		protected String abVersion;
		protected String abBuild;
		protected IPath installDir;
		protected IPath workDir;
		protected String reporter;
		protected String company;
		protected String impact;
		protected String summary;
		protected String description;
	}

	/**
	 * Required by IWorkbenchWindowActionDelegate; this action does not depend on the selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	/**
	 * Called by the workbench before run; the window is kept for parenting dialogs.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	
	/**
	 * Copies the shell's area at its current size, starting from the origin, into an image and
	 * saves it as JPEG at filePath. The GC is disposed right after copying and the image after
	 * saving, since both hold native resources.
	 */
	private static void snapshot(Shell shell,IPath filePath) {
		Display display= shell.getDisplay();
		final Point tableSize= shell.getSize();
		GC gc= new GC(shell);
		Image image= new Image(display, tableSize.x, tableSize.y);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageLoader imageLoader= new ImageLoader();
		imageLoader.data= new ImageData[] { image.getImageData() };
		imageLoader.save(filePath.toOSString(), SWT.IMAGE_JPEG);
		image.dispose();
	}
	
	/**
	 * Joins prefix, time stamp and extension: for prefix Problem and extension zip at 14:05:09 the
	 * name is Problem, an underscore, the day part, then _14h05m09s.zip. kk counts hours 1 to 24,
	 * so midnight is written as 24h.
	 */
	private  String getFileName(String prefix,String extension){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("_yyyy-MM-dd_kk'h'mm'm'ss's'");
		String date = sdf.format(cal.getTime());
		return prefix+date+"."+extension;
	}
}
