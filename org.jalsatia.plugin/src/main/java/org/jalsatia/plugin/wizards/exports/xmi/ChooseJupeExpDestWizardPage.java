/*
 * Lets the user name the XMI file an export writes, relative to the current project, either by
 * typing or by picking a resource in a tree of that project. Picking a resource writes its
 * project-relative path into the text field. Both the modify listener and the selection handler
 * run checkXMIResource. That check sets the error or warning and the fIsPageComplete flag, which
 * the overridden isPageComplete returns. getDestination turns the text into an absolute path under
 * the project's location and appends ".xmi" when needed. ExportXMIWizard reads that path on
 * finish.
 */
package org.jalsatia.plugin.wizards.exports.xmi;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jalsatia.plugin.dialogs.resourcetree.FileChooseDialog;
import org.jalsatia.plugin.dialogs.resourcetree.FileFilter;

/**
 * Allows user to choose export destination XMI file.
 * 
 */
public class ChooseJupeExpDestWizardPage extends WizardPage {

    private static final String STRING_EMPTY = "";
    private static final String STRING_DOT = ".";
    /**
     * Compared with endsWith, so a name is left alone when its last three characters are these
     * letters.
     */
    private static final String FILE_EXTENSION_XMI = "xmi";

    /**
     * May be null when the wizard found no project; getDestination then returns an empty string.
     */
    private IProject fCurrentProject = null;
    private Text fDestination = null;
    private ViewerFilter fFilter = null;
    /**
     * Written only by checkXMIResource and false until the first check, so Finish starts disabled.
     */
    private boolean fIsPageComplete = false;

    public ChooseJupeExpDestWizardPage(String pageName, IProject currentProject) {
        super(pageName);
        setTitle(Messages.getString("Page_ChooseJupeExpDest.page_title"));
        setDescription(Messages.getString("Page_ChooseJupeExpDest.page_description"));
        fCurrentProject = currentProject;
    }

    private void addLabelText(Composite composite) {

        // A nested two-column composite puts the label and text side by side on one row below the
        // tree.
        Composite lblText = new Composite(composite, SWT.NONE);
        GridLayout lblTextLayout = new GridLayout();
        lblTextLayout.numColumns = 2;
        lblText.setLayout(lblTextLayout);
        GridData lblTextData = new GridData(GridData.FILL_HORIZONTAL);
        lblText.setLayoutData(lblTextData);

        Label label = new Label(lblText, SWT.NONE);
        label.setText(Messages.getString("Page_ChooseJupeExpDest.lbl_export_destination"));

        fDestination = new Text(lblText, SWT.BORDER);
        // a layout data of its own, as a layout keeps sizes in it for the control it belongs to
        fDestination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fDestination.setEditable(true);
        fDestination.setEnabled(true);

        fDestination.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Each edit re-validates and refreshes the wizard buttons through textChanged.
                textChanged();
            }
        });
    }

    private void addTreeViewer(Composite composite) {

        // FILL_BOTH with GRAB_VERTICAL gives the tree all spare height, leaving the label row at
        // its natural height.
        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);

        // Without SWT.MULTI the tree allows only one selected row.
        TreeViewer resourceTree = new TreeViewer(composite, SWT.BORDER);
        resourceTree.getControl().setLayoutData(gridData);
        resourceTree.setLabelProvider(new WorkbenchLabelProvider());
        resourceTree.setContentProvider(new WorkbenchContentProvider());
        resourceTree.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        resourceTree.setInput(root);

        // Passes the XMI extension so the tree is filtered for existing .xmi files in the project.
        setFileFilter(resourceTree, new String[] { FILE_EXTENSION_XMI });

        resourceTree.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent e) {
                doSelectionChanged(e);
            }
        });
    }

    private void checkXMIResource() {
        // Tests the raw text, not the built path, because the built path always has the project
        // prefix and extension.
        String xmiFile = fDestination.getText();

        // Rejects an empty name, one ending in the separator (as a picked folder gives, e.g.
        // "src/") and one ending in a dot ("out."); any other text passes.
        if (xmiFile == null || xmiFile.equals(STRING_EMPTY) || xmiFile.endsWith(File.separator) || xmiFile.endsWith(STRING_DOT)) {
            setErrorMessage(Messages.getString("Page_ChooseJupeExpDest.msg_error_xmi_file_must_be_set"));
            fIsPageComplete = false;
            return;
        }

        // Checks the path getDestination builds, so typing "out" looks for "<project
        // location>/out.xmi".
        boolean xmiFileAlreadyExists = new File(getDestination()).exists();
        if (xmiFileAlreadyExists) {
            // an error an earlier pass left would hide the warning
            setErrorMessage(null);
            setMessage(Messages.getString("Page_ChooseJupeExpDest.wrn_xmi_file_already_exists"), IMessageProvider.WARNING);
            // An existing file still completes the page; the user only sees a warning.
            fIsPageComplete = true;
            return;
        }

        // Clears both an earlier error and an earlier exists-warning.
        setErrorMessage(null);
        setMessage(null);
        fIsPageComplete = true;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout grid = new GridLayout();
        grid.numColumns = 1;
        composite.setLayout(grid);

        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
        composite.setLayoutData(gridData);
        // The tree is added before the label row, so it appears above it in the one-column grid.
        addTreeViewer(composite);
        addLabelText(composite);
        setControl(composite);
    }

    private void doSelectionChanged(SelectionChangedEvent e) {
        // Guards against a null event.
        if (e == null) {
            return;
        }
        
        ISelection selection = e.getSelection();
        if (selection instanceof IStructuredSelection) {
            Object firstElement = ((IStructuredSelection) selection).getFirstElement();
            // Elements that are not resources leave the text as it was, but the check below still
            // runs.
            if (firstElement instanceof IResource) {
                IResource resource = (IResource) firstElement;

                String trailingSeparator = STRING_EMPTY;
                if (resource instanceof IFolder || resource instanceof IProject) {
                    // if we select folder or project then we have to add a
                    // separator at the end
                    trailingSeparator = File.separator;
                }

                // Project-relative, e.g. a file at src/model.xmi gives "src/model.xmi"
                // ("src\model.xmi" on Windows); for the project itself the path is empty, so the
                // text becomes just the separator.
                String xmiFile = resource.getProjectRelativePath().makeRelative().toOSString() + trailingSeparator;
                // setText fires the modify listener, which already runs the same check.
                fDestination.setText(xmiFile);
            }
        }
        
        // Repeats the check; this is the only check that runs when the selection held no resource.
        checkXMIResource();
        // setPageComplete makes the container refresh its buttons, and the container then asks the
        // overridden isPageComplete.
        setPageComplete(isPageComplete());
    }

    public String getDestination() {
        StringBuffer buffer = new StringBuffer();

        // With no project nothing is built and the result is empty.
        if (fCurrentProject != null) {
            String xmiFile = fDestination.getText();
            // The project's location in the file system. For a project at /ws/p and the text
            // "out", the result is "/ws/p/out.xmi"; for the text "out.xmi" it is "/ws/p/out.xmi".
            String root = fCurrentProject.getLocation().toOSString();
            buffer.append(root);
            buffer.append(File.separator);
            buffer.append(xmiFile);
            if (!xmiFile.endsWith(FILE_EXTENSION_XMI)) {
                buffer.append(STRING_DOT);
                buffer.append(FILE_EXTENSION_XMI);
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean isPageComplete() {
        // Returns the flag kept by checkXMIResource, not the state stored by setPageComplete.
        return fIsPageComplete;
    }

    private void setFileFilter(TreeViewer treeViewer, String[] fileExtension) {
        // The filter is scoped to the current project, so only that project's resources are
        // offered.
        fFilter = new FileFilter(fCurrentProject, (List) null, true, fileExtension, FileChooseDialog.SHOW_PROJECT_RESOURCES);
        treeViewer.addFilter(fFilter);
    }

    private void textChanged() {
        // The check must run first, so that the flag passed on is current.
        checkXMIResource();
        setPageComplete(isPageComplete());
    }
}
