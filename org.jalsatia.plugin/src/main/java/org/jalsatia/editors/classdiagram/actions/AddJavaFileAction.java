/*
 * Adds the Java files in the selection to the model and to all open diagrams. Each file goes
 * through the project's file handler, and the returned elements go through addToDiagrams.
 * Java-source synchronisation is blocked during the run. getProject returns the files' common
 * project, or null when they come from different projects, which disables the action.
 */
package org.jalsatia.editors.classdiagram.actions;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.synchronisation.SyncBlock;

/**
 *
 * Performs the action when a java source file is added to the model via
 * the GUI. 
 */
public class AddJavaFileAction extends AbstractAddAction {


    public void run(IAction action) {
        // Blocking is set before any file is handled, and the finally block lifts it even if a
        // handler throws.
        SyncBlock.getInstance().setJavaSourceBlocked(true);
        try {
            for (Iterator iter = getSelection().iterator(); iter.hasNext();) {
                IFile file = (IFile) iter.next();
                // manually added, so ignore all non-class elements
                List<Element> concernedElements = jupeProject.getFileHandler().add(file, false);
                addToDiagrams(concernedElements);
            }
        } finally {
            SyncBlock.getInstance().setJavaSourceBlocked(false);
        }
    }

    /**
     * Projects are compared by reference; for files in projects P, P and Q the third file makes
     * this return null.
     */
    @Override
    protected IProject getProject() {
        IProject project = null;
        StructuredSelection selection = getSelection();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            IFile file = (IFile) iter.next();
            if(project == null) {
                project = file.getProject();
            } else if(project != file.getProject()) {
                return null;
            }
        }
        return project;
    }



   

   
	
}
