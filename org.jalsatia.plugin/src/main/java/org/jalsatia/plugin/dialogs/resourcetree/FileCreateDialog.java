package org.jalsatia.plugin.dialogs.resourcetree;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Use it to create file
 */
public final class FileCreateDialog
{

    private static final String STRING_EMPTY = ""; //$NON-NLS-1$

    private ITreeContentProvider cp = new WorkbenchContentProvider();
    private String fDialogMessage = STRING_EMPTY;
    private String fDialogTitle = STRING_EMPTY;
    private ILabelProvider lp = new WorkbenchLabelProvider();

    /**
     * Constructor
     * 
     * @param dialogTitle The title of the dialog
     * @param dialogMessage the message to show in the dialog
     */
    public FileCreateDialog(String dialogTitle, String dialogMessage)
    {
        super();
        fDialogTitle = dialogTitle;
        fDialogMessage = dialogMessage;
    }

    /**
     * Opens the dialog box
     * 
     * @param shell the SWT shell
     * @param project the project where the file's created
     * @param fileExtension file extension
     * @return <code>null</code> or the selected resource
     */
    public IResource createFileAnywhereInProject(Shell shell,
            IProject project, String[] fileExtension)
    {
        return createDialog(shell, project, fileExtension, FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES);
    }

    private IResource createDialog(Shell shell, IProject project,
            String[] fileExtension, int showType)
    {
        // Ensure that we DO include the IProject level
        TreeSelectionCreateDialag dlg = new TreeSelectionCreateDialag(
                shell, lp, cp, project, fileExtension, showType);
        // As in FileChooseDialog, the tree is rooted at the workspace root, so that the
        // project itself is shown and can be selected.
        dlg.setInput(project.getParent());
        dlg.setInitialSelection(project);
        dlg.setTitle(fDialogTitle);
        dlg.setMessage(fDialogMessage);
        int open = dlg.open();
        if (open == Window.OK)
        {
            return (IResource) dlg.getFirstResult();
        }
        return null;
    }

    /**
     * Opens the dialog box
     * 
     * @param shell the SWT shell
     * @param project the project where the file's created
     * @param fileExtension file extension
     * @return <code>null</code> or the selected resource
     */
    public IResource createFileIntoFolderInProject(Shell shell,
            IProject project, String[] fileExtension)
    {
        return createDialog(shell, project, fileExtension, FileChooseDialog.SHOW_SUBFOLDERS_ONLY);
    }
}
