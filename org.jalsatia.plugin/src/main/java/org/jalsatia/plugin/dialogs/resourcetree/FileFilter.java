package org.jalsatia.plugin.dialogs.resourcetree;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter to ensure that only the workspace root, IProject, IFolder or IFile
 * with one of the given extensions are displayed, depending on the show type
 */
public class FileFilter extends ViewerFilter
{

    private static final String STRING_EMPTY = ""; //$NON-NLS-1$
    /**
     * Null means nothing is excluded; isFileExcluded checks for this.
     */
    private List<IFile> fExcludes = null;
    private String[] fFileExtensions = null;
    private boolean fShowEmptyFolders = true;
    private int fShowType = FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES;
    private IProject fProject;

    /**
     * Constructor
     * 
     * @param project project
     * @param excludedFiles files to exclude from list
     * @param showEmptyFolders flag show empty folders
     * @param fileExtensions file extensions to show
     * @param showType specified {@link FileChooseDialog}.SHOW_* constant
     */
    public FileFilter(IProject project, IFile[] excludedFiles,
            boolean showEmptyFolders, String[] fileExtensions,
            int showType)
    {
        super();
        this.fProject = project;
        if (excludedFiles != null)
        {
            // A null array leaves fExcludes null, which means no file is excluded.
            this.fExcludes = Arrays.asList(excludedFiles);
        }
        this.fShowEmptyFolders = showEmptyFolders;
        this.fFileExtensions = fileExtensions;
        this.fShowType = showType;
    }

    /**
     * Constructor
     * 
     * @param project project
     * @param excludedFiles files to exclude from list
     * @param showEmptyFolders flag show empty folders
     * @param fileExtensions file extensions to show
     * @param showType specified {@link FileChooseDialog}.SHOW_* constant
     */
    public FileFilter(IProject project, List<IFile> excludedFiles,
            boolean showEmptyFolders, String[] fileExtensions,
            int showType)
    {
        super();
        this.fProject = project;
        this.fExcludes = excludedFiles;
        this.fShowEmptyFolders = showEmptyFolders;
        this.fFileExtensions = fileExtensions;
        this.fShowType = showType;
    }

    private boolean isFileExcluded(IFile fileToCheck)
    {
        if (fExcludes != null)
        {
            if (fExcludes.contains(fileToCheck))
                return true;
        }
        return false;
    }

    /**
     * Accepts any extension when the list is null or the extension is empty. With a list, matching
     * ignores case: "XML" matches "xml".
     */
    private boolean isFileExtension(String extension)
    {
        if (fFileExtensions != null && !STRING_EMPTY.equals(extension))
        {
            for (String element : fFileExtensions)
            {
                if (extension.equalsIgnoreCase(element))
                    return true;
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Files without an extension, such as "Makefile", are always rejected, even when no extension
     * list is set.
     */
    private boolean hasAcceptedExtension(IPath path)
    {
        String ext = path.getFileExtension();
        if (ext != null && ext.length() != 0)
        {
            return isFileExtension(ext);
        }
        return false;
    }

    /**
     * Element types that no branch of the current show type handles fall through to the final
     * return false and are hidden.
     */
    @Override
    public boolean select(Viewer viewer, Object parent, Object element)
    {
        switch (fShowType)
        {
            // This branch keeps every project, while SHOW_PROJECT_RESOURCES keeps only fProject.
            case FileChooseDialog.SHOW_WORKSPACE_PROJECT_RESOURCES:
                // The workspace root is always kept
                if (element instanceof IWorkspaceRoot)
                {
                    return true;
                }
                // The projects must still be included
                if (element instanceof IProject)
                {
                    return true;
                }
                // The folders need to be filtered if empty
                if (element instanceof IFolder)
                {
                    // Directly return if folders must be kept
                    if (fShowEmptyFolders)
                    {
                        return true;
                    }
                    // A folder with no visible descendant is hidden. The recursive select call
                    // walks the whole subtree, so deep trees make filtering slower.
                    try
                    {
                        IFolder container = ((IFolder) element);
                        // Get the members
                        IResource[] resources = container.members();
                        // If we have at least one shown file or folder, keep it
                        for (IResource resource : resources)
                        {
                            if (select(viewer, container, resource))
                            {
                                return true;
                            }
                        }
                    }
                    catch (CoreException e)
                    {
                        // When the members cannot be read, the folder falls through and is hidden,
                        // since a folder is never an IFile.
                        e.printStackTrace();
                    }
                } // IFiles may be filtered through extensions
                if (element instanceof IFile)
                {
                    // First check the file
                    if (isFileExcluded((IFile) element))
                        return false;
                    // secondly exclude file because of the path
                    // extension
                    IPath path = ((IFile) element).getFullPath();
                    return hasAcceptedExtension(path);
                }
                break;
            case FileChooseDialog.SHOW_WORKSPACE_PROJECTS_ONLY:
                // The workspace root is always kept
                if (element instanceof IWorkspaceRoot)
                {
                    return true;
                }
                // All projects are kept
                if (element instanceof IProject)
                {
                    return true;
                }
                break;
            case FileChooseDialog.SHOW_SUBFOLDERS_ONLY:
                // The only project affected is the project passed as
                // attribute
                if (element instanceof IProject)
                {
                    // Compared with equals, so other projects are hidden, and a null fProject
                    // hides every project.
                    if (element.equals(fProject))
                    {
                        return true;
                    }
                }
                // All folders are kept
                if (element instanceof IFolder)
                {
                    // Files are never kept in this mode, so only the project and its folders
                    // appear.
                    return true;
                }
                break;
            case FileChooseDialog.SHOW_PROJECT_SUBFOLDERS_ONLY:
                // The only project affected is the project passed as
                // attribute
                if (element instanceof IProject)
                {
                    if (element.equals(fProject))
                    {
                        return true;
                    }
                }
                // All folders are kept
                if (element instanceof IFolder)
                {
                    return true;
                }
                break;
            case FileChooseDialog.SHOW_PROJECT_RESOURCES:
                // The only project affected is the project passed as
                // attribute
                if (element instanceof IProject)
                {
                    if (element.equals(fProject))
                    {
                        return true;
                    }
                }
                // The folders need to be filtered if empty
                if (element instanceof IFolder)
                {
                    // Directly return if folders must be kept
                    if (fShowEmptyFolders)
                    {
                        return true;
                    }
                    try
                    {
                        IFolder container = ((IFolder) element);
                        // Get the members
                        IResource[] resources = container.members();
                        // If we have at least one shown file or folder, keep it
                        for (IResource resource : resources)
                        {
                            if (select(viewer, container, resource))
                            {
                                return true;
                            }
                        }
                    }
                    catch (CoreException e)
                    {
                        e.printStackTrace();
                    }
                } // IFiles may be filtered through extensions
                if (element instanceof IFile)
                {
                    // First check the file
                    if (isFileExcluded((IFile) element))
                        return false;
                    // secondly exclude file because of the path
                    // extension
                    IPath path = ((IFile) element).getFullPath();
                    return hasAcceptedExtension(path);
                }
                break;
            // There is no IWorkspaceRoot branch here; the root is the viewer input and is not
            // filtered itself.
            case FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES:
                // The projects must still be included
                if (element instanceof IProject)
                {
                    return true;
                }
                // The folders need to be filtered if empty
                if (element instanceof IFolder)
                {
                    // Directly return if folders must be kept
                    if (fShowEmptyFolders)
                    {
                        return true;
                    }
                    try
                    {
                        IFolder container = ((IFolder) element);
                        // Get the members
                        IResource[] resources = container.members();
                        // If we have at least one shown file or folder, keep it
                        for (IResource resource : resources)
                        {
                            if (select(viewer, container, resource))
                            {
                                return true;
                            }
                        }
                    }
                    catch (CoreException e)
                    {
                        e.printStackTrace();
                    }
                } // IFiles may be filtered through extensions
                if (element instanceof IFile)
                {
                    // First check the file
                    if (isFileExcluded((IFile) element))
                        return false;
                    // secondly exclude file because of the path
                    // extension
                    IPath path = ((IFile) element).getFullPath();
                    return hasAcceptedExtension(path);
                }
                break;
            default:
                break;
        }
        // Reached for every show type when nothing above matched.
        return false;
    }
}
