/*
 * Builds and shows a modal form for a problem report, then keeps the user's answers in fields that
 * the getters expose afterwards. open assembles the fields and wires the two snapshot check boxes
 * to capture or delete image files as they are toggled. It lists every workspace project as a
 * checkable row and then blocks on the dialog. The text answers and checked projects are copied
 * only when the dialog returns 0, the first button. The snapshot paths are set by the listeners
 * while the dialog is open, so they can be non-null even after a cancel; callers must call open
 * before the getters.
 */
package com.sellaro.documentation.actions;

import com.sellaro.documentation.Activator;

import elorn.actions.Action;
import elorn.dialogs.CheckBoxField;
import elorn.dialogs.ChoiceField;
import elorn.dialogs.CustomDialog;
import elorn.dialogs.IField;
import elorn.dialogs.ListField;
import elorn.dialogs.TextField;
import elorn.validators.NotNullValidator;
import elorn.validators.StringSizeValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ProblemReportDialog {

	/**
	 * Path returned by the tool capture while its box is checked; reset to null once that file has
	 * been deleted.
	 */
	private IPath toolSnapshotPath;
	/**
	 * Paths from the screen capture; emptied rather than set to null when the box is unchecked, so
	 * callers may get an empty list.
	 */
	private List<IPath> screenSnapshotPaths;
	private String criticity;
	private String summary;
	private String description;
	private String reporter;
	private List<IProject> projectsToExport;
	/**
	 * One icon shared by every project row; created and disposed within each call of open.
	 */
	private Image folderImg;
	public int open(final Shell shell) {
		// Loaded before the list field can ask for it, and disposed at the end of open whichever
		// button was pressed.
		folderImg = new Image(shell.getDisplay(), Activator.getImageDescriptor("icons/Project.png").getImageData());

		// Workspace location handed to both capture helpers; final so the anonymous listeners can
		// read it.
		final IPath wkpPath = Platform.getLocation();
		ChoiceField<String> criteriaField = new ChoiceField<String>("Criticity",null,Arrays.asList("My work is completly blocked","I cannot execute an action in the normal way but I found a work arround","I have a question"));
		criteriaField.setValidator(new NotNullValidator("Criticity must be specified",3));
		TextField summaryField = new TextField("Summary");
		summaryField.setMultiLine(false);
		summaryField.setValidator(new StringSizeValidator(1, -1,3));
		TextField ReporterField = new TextField("Reporter");
		ReporterField.setMultiLine(false);
		TextField descField = new TextField("Description");
		descField.setMultiLine(true);
		descField.setNumLines(6);
		descField.setValidator(new StringSizeValidator(1, -1,3));
		final CheckBoxField toolSnapshotField = new CheckBoxField("Tool snapshot");
		toolSnapshotField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only a change of the value property to true triggers a capture; any other event
				// on this field, including unchecking, goes to the cleanup branch, which does
				// nothing once the path is null.
				if("value".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())){
					toolSnapshotPath = Utils.toolCapture(shell, wkpPath);
				}else{
					if(toolSnapshotPath!=null){
						File file = new File(toolSnapshotPath.toOSString());
						if(file.exists()){
							file.delete();
						}
						toolSnapshotPath = null;
					}
				}
				
			}
		});
		
		toolSnapshotField.addAction(new Action.Stub("Preview") {
			public void run() {
				if(toolSnapshotPath!=null){
					Utils.openImagePreviewDialog(shell,toolSnapshotPath);
				}
			}
			public int getVisibility() {
				// Returns 1 while the box is checked and 3 otherwise; the action framework
				// interprets these values.
				return toolSnapshotField.getValue()?1:3;
			}
		});
		
		final CheckBoxField screenSnapshotField = new CheckBoxField("Screen snapshot");
		screenSnapshotField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if("value".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())){
					try {
						// A failing capture is only printed, leaving the previous list (null on
						// first use) in place.
						screenSnapshotPaths =	Utils.screenCapture(shell, wkpPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if(screenSnapshotPaths!=null){
						for(IPath screen : screenSnapshotPaths){
							File file = new File(screen.toOSString());
							if(file.exists()){
								file.delete();
							}
						}
						// The list object is kept and cleared, so getScreenSnapshotPaths returns
						// an empty list rather than null after unchecking.
						screenSnapshotPaths.clear();
					}
				}
			}
		});
		
		screenSnapshotField.addAction(new Action.Stub("Preview") {
			public void run() {
				if(screenSnapshotPaths!=null){
					Utils.openImagePreviewDialog(shell,screenSnapshotPaths);
				}
			}
			public int getVisibility() {
				return screenSnapshotField.getValue()?1:3;
			}
		});
		
		final ListField<IProject> projectsField = new ListField<IProject>("Exported projects\nYou can encrypt them before"){
			@Override
			public Image getImage(IProject element) {
				return folderImg;
			}
			@Override
			public String getText(IProject element) {
				return element.getName();
			}
		};
		
		projectsField.addAction(new Action.Stub("Select All") {
			public void run() {
				// getValue holds every listed project, so this checks all workspace projects.
				projectsField.setCheckedElements(projectsField.getValue());
			}
		});
		projectsField.addAction(new Action.Stub("Deselect All") {
			public void run() {
				projectsField.setCheckedElements(null);
			}
		});
		
		projectsField.setCheckable(true);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Every project in the workspace root is listed, open or closed; only the checked ones end
		// up in projectsToExport.
		projectsField.setValue(Arrays.asList(root.getProjects()));
		projectsField.setNumLines(6);
		CustomDialog dialog = new CustomDialog(shell, "AUTOSAR Builder", "Report Problem", "Report a problem to the AUTOSAR Builder team", new IField[] {
				criteriaField,
				summaryField,
				ReporterField,
				descField,
				toolSnapshotField,
				screenSnapshotField,
				projectsField
		});
		dialog.setButtonLabels(new String[]{"Generate Report","Cancel"});
		int open = dialog.open();
		// 0 is the index of the first label, Generate Report; any other result leaves the text
		// answers and the project list null.
		if (open == 0) {
			criticity = criteriaField.getValue();
			summary = summaryField.getValue();
			description = descField.getValue();
			reporter = ReporterField.getValue();
			projectsToExport = projectsField.getCheckedElements();
		}
		folderImg.dispose();
		return open;
	}
	/**
	 * @return the criticity
	 */
	public String getCriticity() {
		return criticity;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the reporter
	 */
	public String getReporter() {
		return reporter;
	}

	/**
	 * @return the toolSnapshotPath
	 */
	public IPath getToolSnapshotPath() {
		return toolSnapshotPath;
	}

	/**
	 * @return the screenSnapshotPaths
	 */
	public List<IPath> getScreenSnapshotPaths() {
		return screenSnapshotPaths;
	}

	/**
	 * @return the projectsToExport
	 */
	public List<IProject> getProjectsToExport() {
		return projectsToExport;
	}
	
	
}
