package org.jalsatia.plugin.dialogs.resourcetree;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Use it to open an IResource Dialog
 */
public class FileChooseDialog
{

    /**
     * Show-type codes passed on to TreeSelectionChooseDialog and FileFilter; both switch on these
     * exact values, so renumbering one changes which branch of each switch runs.
     */
    public static final int SHOW_WORKSPACE_PROJECTS_ONLY = 1;
    public final static int SHOW_SUBFOLDERS_ONLY = 2;
    public final static int SHOW_PROJECT_SUBFOLDERS_ONLY = 3;
    public final static int SHOW_SUBFOLDERS_RESOURCES = 0;
    public final static int SHOW_WORKSPACE_PROJECT_RESOURCES = 4;
    public final static int SHOW_PROJECT_RESOURCES = 5;
    private static final String STRING_EMPTY = ""; //$NON-NLS-1$
    private String fDialogMessage = STRING_EMPTY;
    private String fDialogTitle = STRING_EMPTY;
    private String[] fFileExtensions = null;
    private boolean fIsFolderSelectable = false;
    private String fNatureId = STRING_EMPTY;
    private IProject fProject = null;
    /**
     * The shell is read once, when the object is built, so a dialog opened later still uses the
     * shell that was active at construction time.
     */
    private Shell fShell = Display.getDefault().getActiveShell();

    /**
     * Constructor
     * 
     * @param dialogTitle The title of the dialog
     * @param dialogMessage the message to show in the dialog
     */
    public FileChooseDialog(String dialogTitle, String dialogMessage)
    {
        super();
        fDialogTitle = dialogTitle;
        fDialogMessage = dialogMessage;
    }

    /**
     * Builds the dialog for one show type from the current field values, so the public open
     * methods must set those fields before calling this.
     */
    private TreeSelectionChooseDialog createTreeSelectionDialog(
            int showType)
    {
        // initiate graphical elements (widgets, view, etc)
        ILabelProvider lp = new WorkbenchLabelProvider();
        ITreeContentProvider cp = new WorkbenchContentProvider();
        /* Ensure that we DO include the IProject level */
        // Get the workspace root handle
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
                .getRoot();
        // Default dialog kept when showType matches no case, so an unknown type behaves like
        // SHOW_WORKSPACE_PROJECT_RESOURCES instead of leaving dlg null.
        TreeSelectionChooseDialog dlg = new TreeSelectionChooseDialog(
                fShell, lp, cp, fProject, fFileExtensions,
                SHOW_WORKSPACE_PROJECT_RESOURCES, fIsFolderSelectable);
        switch (showType)
        {
            case SHOW_PROJECT_RESOURCES:
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions, SHOW_PROJECT_RESOURCES,
                        fIsFolderSelectable);
                break;
            case SHOW_WORKSPACE_PROJECT_RESOURCES:
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions,
                        SHOW_WORKSPACE_PROJECT_RESOURCES,
                        fIsFolderSelectable);
                break;
            case SHOW_WORKSPACE_PROJECTS_ONLY:
                // The project list is narrowed by fNatureId, which openDialogForProjectsOnly sets
                // just before; any other caller gets the value from the last such call, or the
                // empty string.
                cp = new ProjectContentProvider(new String[]
                    {
                            this.fNatureId
                    });
                // Projects are always selectable here, whatever fIsFolderSelectable holds, because
                // a project is the only thing that can be picked.
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions, SHOW_WORKSPACE_PROJECTS_ONLY,
                        true);
                break;
            case SHOW_PROJECT_SUBFOLDERS_ONLY:
                cp = new SubFolderContentProvider();
                // Passes true so that the project and its folders, the only nodes shown in this
                // mode, can be accepted.
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions,
                        SHOW_PROJECT_SUBFOLDERS_ONLY, true);
                break;
            case SHOW_SUBFOLDERS_ONLY:
                cp = new SubFolderContentProvider();
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions, SHOW_SUBFOLDERS_ONLY,
                        true);
                break;
            case SHOW_SUBFOLDERS_RESOURCES:
                dlg = new TreeSelectionChooseDialog(fShell, lp, cp,
                        fProject, fFileExtensions, SHOW_SUBFOLDERS_RESOURCES,
                        fIsFolderSelectable);
                break;
            default:
                break;
        }
        // The input is always the workspace root, even when a project is set; narrowing the view
        // to that project is left to FileFilter.
        dlg.setInput(workspaceRoot);
        dlg.setInitialSelection(workspaceRoot);
        return dlg;
    }

    /**
     * Opens the dialog and returns the selection
     * 
     * @param project the project where the file is searched
     * @return <code>null</code> or the selected resource
     */
    public IResource openDialogForAllResourcesInAProject(
            IProject project)
    {
        // A null extension list makes FileFilter accept files of any extension, and folders are
        // selectable.
        return openDialogForResourcesInAProject(project, null, true);
    }

    /**
     * Opens the dialog and returns the selection
     * 
     * @param currentProject current project
     * @return <code>null</code> or the selected subfolder
     */
    public IResource openDialogForProjectAndSubFoldersInAProject(
            IProject currentProject)
    {
        // The field stays set after this call, so later calls on the same object that do not set
        // fProject reuse this project.
        this.fProject = currentProject;
        return openTreeSelectionDialog(createTreeSelectionDialog(SHOW_PROJECT_SUBFOLDERS_ONLY));
    }

    /**
     * Opens the dialog and returns the selection
     * 
     * @param natureId the project nature ID
     * @return <code>null</code> or the selected project
     */
    public IResource openDialogForProjectsOnly(String natureId)
    {
        // Stored for createTreeSelectionDialog, which reads it when building the
        // ProjectContentProvider.
        this.fNatureId = natureId;
        return openTreeSelectionDialog(createTreeSelectionDialog(SHOW_WORKSPACE_PROJECTS_ONLY));
    }

    /**
     * Opens the dialog and returns the selection
     * 
     * @param project the project where the file is searched
     * @param fileExtensions an array of file extensions
     * @param isFolderSelectable flag, if folder is selectable
     * @return <code>null</code> or the selected resource
     */
    public IResource openDialogForResourcesInAProject(
            IProject project, String[] fileExtensions,
            boolean isFolderSelectable)
    {
        this.fProject = project;
        // These three fields stay set after this call and are reused by later calls on the same
        // object that do not set them.
        this.fFileExtensions = fileExtensions;
        this.fIsFolderSelectable = isFolderSelectable;
        return openTreeSelectionDialog(createTreeSelectionDialog(SHOW_SUBFOLDERS_RESOURCES));
    }

    /**
     * Opens the dialog and returns the selection
     * 
     * @param project the project where the file is searched
     * @return <code>null</code> or the selected subfolder
     */
    public IResource openDialogForSubFoldersInAProject(IProject project)
    {
        this.fProject = project;
        return openTreeSelectionDialog(createTreeSelectionDialog(SHOW_SUBFOLDERS_ONLY));
    }

    private IResource openTreeSelectionDialog(
            TreeSelectionChooseDialog dialog)
    {
        dialog.setTitle(fDialogTitle);
        dialog.setMessage(fDialogMessage);
        // open() blocks until the dialog closes, because TreeSelectionChooseDialog turns on
        // block-on-open.
        int open = dialog.open();
        if (open == Window.OK)
        {
            // Only single selection is allowed, so the first result is the whole selection.
            return (IResource) dialog.getFirstResult();
        }
        // Returned both on cancel and when the dialog is closed any other way than OK.
        return null;
    }
}
