/*
 * Lets the user select one or more .jupe diagrams of the current project in a multi-select tree,
 * for the XMI export. Each selection change rebuilds fJupeFiles from the selected files ending in
 * jupe. Any other selected element, or an empty selection, marks the page incomplete and sets an
 * error. isPageComplete clears the error when the page is complete. ExportXMIWizard reads the set
 * through getJupeDiagrams when it finishes.
 */
package org.jalsatia.plugin.wizards.exports.xmi;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jalsatia.plugin.dialogs.resourcetree.FileChooseDialog;
import org.jalsatia.plugin.dialogs.resourcetree.FileFilter;

/**
 * Allows to choose one or more Jupe diagram to export to XMI file.
 * 
 */
public class ChooseJupeFilesWizardPage extends WizardPage {

    /**
     * Compared exactly, without a dot, against each file's extension.
     */
    private static final String FILE_EXTENSION_JUPE = "jupe";

    private IProject fCurrentProject = null;
    private ViewerFilter fFilter = null;
    /**
     * False until the first selection, so the wizard cannot advance before something is chosen.
     */
    private boolean fIsPageComplete = false;
    /**
     * A set, so a file is held once; getJupeDiagrams hands out this same instance.
     */
    private Collection<IFile> fJupeFiles = new HashSet<IFile>();

    public ChooseJupeFilesWizardPage(String pageName, IProject currentProject) {
        super(pageName);
        setTitle(Messages.getString("Page_ChooseJupeFiles.page_title"));
        setDescription(Messages.getString("Page_ChooseJupeFiles.page_description"));
        fCurrentProject = currentProject;
    }

    private void addTreeViewer(Composite composite) {

        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);

        // SWT.MULTI lets several diagrams be selected at once.
        TreeViewer resourceTree = new TreeViewer(composite, SWT.MULTI | SWT.BORDER);
        resourceTree.getControl().setLayoutData(gridData);
        resourceTree.setLabelProvider(new WorkbenchLabelProvider());
        resourceTree.setContentProvider(new WorkbenchContentProvider());
        resourceTree.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        resourceTree.setInput(root);
        // The tree is limited to the current project's resources, filtered by the jupe extension.
        setFileFilter(resourceTree, new String[] { FILE_EXTENSION_JUPE });

        resourceTree.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent e) {
                doSelectionChanged(e);
            }
        });
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout grid = new GridLayout();
        grid.numColumns = 1;
        composite.setLayout(grid);

        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
        composite.setLayoutData(gridData);
        addTreeViewer(composite);
        setControl(composite);
    }

    private void doSelectionChanged(SelectionChangedEvent e) {

        // Guards against a null event.
        if (e == null) {
            return;
        }
        
        ISelection selection = e.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            Object firstElement = sel.getFirstElement();
            // Starts out complete; any wrong element below turns this back to false.
            fIsPageComplete = true;
            // only keep the diagrams of the current selection
            fJupeFiles.clear();
            // An empty selection has no first element and goes to the no-file branch.
            if (firstElement != null) {

                Iterator iter = sel.iterator();
                while (iter.hasNext()) {
                    // The cast needs every element to be an IResource, as children of the
                    // workspace root are.
                    IResource resource = (IResource) iter.next();
                    if (resource instanceof IFile) {
                        IFile file = (IFile) resource;
                        // The comparison is case-sensitive, so "Model.JUPE" counts as a wrong
                        // selection.
                        if (file.getFileExtension().equals(FILE_EXTENSION_JUPE)) {
                            fJupeFiles.add(file);
                        }
                        else {
                            // The loop continues, so in a mixed selection such as a.jupe plus a
                            // folder, a.jupe is still kept in fJupeFiles while the page stays
                            // incomplete.
                            fIsPageComplete = false;
                            // at least one selection is wrong
                            setErrorMessage(Messages.getString("Page_ChooseJupeFiles.msg_error_no_jupe_file_selected"));
                        }
                    }
                    else {
                        // Folders and projects are not diagrams and make the selection wrong.
                        setErrorMessage(Messages.getString("Page_ChooseJupeFiles.msg_error_no_jupe_file_selected"));
                        fIsPageComplete = false;
                    }
                }
            }
            else {
                fIsPageComplete = false;
                setErrorMessage(Messages.getString("Page_ChooseJupeFiles.msg_error_no_file_selected"));
            }
        }
        // Makes the container refresh its buttons, which in turn calls the overridden
        // isPageComplete.
        setPageComplete(isPageComplete());
    }

    @Override
    public boolean isPageComplete() {
        // Clearing the error here, not in the selection handler, removes a stale message once a
        // later selection is valid; an incomplete page keeps its error.
        if (fIsPageComplete) {
            setErrorMessage(null);
        }
        return fIsPageComplete;
    }

    private void setFileFilter(TreeViewer treeViewer, String[] fileExtension) {
        // Limits the tree to the current project's resources.
        fFilter = new FileFilter(fCurrentProject, (List) null, false, fileExtension, FileChooseDialog.SHOW_PROJECT_RESOURCES);
        treeViewer.addFilter(fFilter);
    }

    /**
     * Get all selected jupe file diagram.
     * 
     * @return the selected diagram files
     */
    public Collection<IFile> getJupeDiagrams() {
        // Returns the live set, not a copy, so its contents follow later selection changes.
        return fJupeFiles;
    }

}
