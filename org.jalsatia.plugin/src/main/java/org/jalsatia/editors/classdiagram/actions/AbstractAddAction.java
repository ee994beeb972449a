/*
 * Base for the workbench actions that add Java sources of one project to every class diagram
 * currently open in that project. selectionChanged stores the selection, asks the subclass for the
 * single project behind it, and resolves the project's JupeProject and its open diagrams. The
 * action is enabled only when all of those exist and the project has no build errors. Subclasses'
 * run methods then use the jupeProject and openedDiagrams captured there, so selectionChanged with
 * a non-null action must come before run. addFolder and addToDiagrams turn folders and files into
 * UML2 elements and place them in each open diagram.
 */
package org.jalsatia.editors.classdiagram.actions;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.plugin.JupeBuilder;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

/**
 * Superclass for the actions, which are used to add java source files to the
 * class diagram.
 * 
 */
public abstract class AbstractAddAction implements IObjectActionDelegate {

    /**
     * Captured in selectionChanged; addToDiagrams adds every new element to each diagram in this
     * set.
     */
    protected Set<ClassDiagram> openedDiagrams;
    protected JupeProject jupeProject;
    private ISelection selection;
    private IProject project;


    public void setActivePart(IAction action, IWorkbenchPart targetPart) {}


    /**
     * The checks run in order and the first failing one disables the action and returns, so fields
     * set by earlier steps keep their new values.
     */
    public void selectionChanged(IAction action, ISelection newSelection) {
        selection = newSelection;
        if (!(newSelection instanceof StructuredSelection)) {
            // Rejects any non-structured selection, which lets getSelection cast without further
            // checks.
            throw new JupeExceptionLogOnly("selection is of unexpected type: "
                    + newSelection.getClass().toString());
        }
        if (action != null) {
            // Subclasses return null when the selection spans more than one project, which
            // disables the action here.
            project = getProject();
            if (project == null) {
                action.setEnabled(false);
                return;
            }
            jupeProject = JupePlugin.getDefault().getJupeProject(project);
            if (jupeProject == null) {
                action.setEnabled(false);
                return;
            }
            openedDiagrams = jupeProject.getOpenedDiagrams();
            if (openedDiagrams.isEmpty()) {
                // no open tabs, so no diagrams to add element/s to
                action.setEnabled(false);
                return;
            }
            // Build errors are checked last, after the diagrams are known, so a project with
            // errors cannot receive elements even with diagrams open.
            if (JupeBuilder.hasBuildErrors(project)) {
                action.setEnabled(false);
                return;
            }
            action.setEnabled(true);
        }
    }


    
    protected StructuredSelection getSelection() {
        return (StructuredSelection)selection;
    }
    /**
     * Depth-first walk: the folder itself goes to the folder handler only when JavaCore.create
     * gives a Java element for it, then each subfolder is walked the same way and each .java file
     * goes to the file handler; other files are skipped.
     */
    protected void addFolder(IFolder folder) {
        if(JavaCore.create(folder) != null) {
            List<Element> concernedElements = jupeProject.getFolderHandler().add(folder, false);
            addToDiagrams(concernedElements);
        }    
        IResource[] members;
        try {
            members = folder.members();
        } catch (CoreException e) {
            // A CoreException ends the whole walk, including any folders not yet visited.
            throw new JupeExceptionLogOnly(e, "problem while accessing members of package folder");
        }
        for(IResource resource: members) {
            if(resource instanceof IFolder) {
                addFolder((IFolder)resource);            
            } else if(resource instanceof IFile && resource.getName().endsWith(".java")) {
                List<Element> concernedElements = jupeProject.getFileHandler().add(resource, false);
                addToDiagrams(concernedElements);
            }
        }

    }
    protected abstract IProject getProject(); 
    /**
     * Each element is added under its UML2 owner; with 3 elements and 2 open diagrams this makes 6
     * addToDiagram calls and marks 2 editors dirty.
     */
    protected void addToDiagrams(List<Element> elements) {
        for (ClassDiagram d : openedDiagrams) {
            for(Element e : elements) {
                d.addToDiagram(e.getOwner(), e);
            }
            // An empty element list leaves the diagram and its editor's dirty state unchanged.
            if(!elements.isEmpty()) {
                // set the contents dirty (must be saved)
                ClassDiagramEditor editor = JupePlugin.getDefault().getEditorForDiagram(d);
                editor.setDirty(true);
 
            }
        }
    }
 
}
