package org.jalsatia.editors.classdiagram.actions;

import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;

/**
 * Adds all java source files of a java project to the model and graphic.
 */
public class AddProjectAction extends AbstractAddAction {

    private IJavaProject javaProject;


    /**
     * Only the first selected project is processed, although getProject also accepts several
     * selected elements from the same project.
     */
    public void run(IAction action) {
        // block synchronization to Javacore
        SyncBlock.getInstance().setJavaSourceBlocked(true);
        try {
            javaProject = (IJavaProject)getSelection().getFirstElement();
            IProject project = (IProject)javaProject.getResource();
            try {
                IResource[] members = project.members(); 
                for(IResource resource: members) {
                    // Only top-level project folders that are or hold a source folder of the
                    // classpath are walked; a source folder nested deeper is reached through them.
                    if(resource instanceof IFolder && isSourceFolder(resource)) {
                        addFolder((IFolder)resource) ;    
                    }
                }    
            } catch (CoreException e) {
                throw new JupeExceptionLogOnly(e,"problem while accessing members of project");
            }
        } finally {
            SyncBlock.getInstance().setJavaSourceBlocked(false);
        }
    }
    /**
     * Matches by whole path segments. For source entry /p/src/main/java, the folders /p/src and
     * /p/src/main/java match, but /p/src2 does not.
     */
    private boolean isSourceFolder(IResource resource) {
        IClasspathEntry[] classpathEntries = null;
        IPath folderPath = resource.getFullPath();
        try {
            // The raw classpath is fetched again on every call, once per top-level member.
            classpathEntries = javaProject.getRawClasspath();
        } catch (JavaModelException e) {
            throw new JupeExceptionLogOnly("problems while getting classpath of (java) project");
        }
        for (IClasspathEntry entry: classpathEntries) {    
            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                IPath path = entry.getPath(); 
                if(path.isPrefixOf(folderPath) || folderPath.isPrefixOf(path)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected IProject getProject() {
        IProject workspaceProject = null;
        StructuredSelection selection = getSelection();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            IJavaProject project = (IJavaProject) iter.next();
            if(workspaceProject == null) {
                workspaceProject = project.getResource().getProject();
            } else if(workspaceProject != project.getResource().getProject()) {
                return null;
            }
        }
        return workspaceProject;
    }




}
