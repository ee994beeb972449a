/*
 * Adds every Java file of the selected packages to the model and to all open diagrams. Java-source
 * synchronisation is blocked while this runs. A named package is handed to addFolder through its
 * resource folder, so its subpackage folders are walked too. The default package is handled only
 * through its own compilation units, without recursion. getProject returns the packages' common
 * project, or null when they come from different projects.
 */
package org.jalsatia.editors.classdiagram.actions;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;

public class AddPackageAction extends AbstractAddAction {


    public void run(IAction action) {
        // block synchronisation to Javacore
        SyncBlock.getInstance().setJavaSourceBlocked(true);
        // The finally block lifts the synchronisation block even when a package fails part way.
        try {
            for (Iterator iter = getSelection().iterator(); iter.hasNext();) {
                IPackageFragment fragment = (IPackageFragment)iter.next();
                // add all compilation units of the package
                if (fragment.isDefaultPackage()) {
                    // unsorted compilation units of the source root folder will
                    // be added to default package
                    addDefaultPackage(fragment);
                } else {
                    // Because addFolder recurses, selecting package a.b also adds the files of
                    // a.b.c and deeper packages.
                    addFolder((IFolder)fragment.getResource());
                }
            }
        } finally {
            SyncBlock.getInstance().setJavaSourceBlocked(false);
        }
    }
    /**
     * Only the compilation units directly in the default package are added. Its folder is the
     * source root, so walking it would pull in every other package.
     */
    private void addDefaultPackage(IPackageFragment fragment) {
        ICompilationUnit[] compilationUnits;
        try {
            compilationUnits = fragment.getCompilationUnits();
        } catch (JavaModelException e1) {
            // A failure aborts the remaining selection; run's finally still unblocks
            // synchronisation.
            throw new JupeExceptionLogOnly(
                    "problem while accessing default package: " + e1.getMessage() + e1.getStackTrace());
        }
        // add all compilation units in package folder (without
        // subfolders
        for (ICompilationUnit unit : compilationUnits) {
            IResource res = unit.getResource();
            // only java source files
            if (res instanceof IFile && res.getName().endsWith(".java")) {
                List<Element> concernedElements = jupeProject.getFileHandler().
                    add(res, false);
                addToDiagrams(concernedElements);
            }
        }
    }
    /**
     * Takes each package's project through its underlying resource and returns null as soon as two
     * differ.
     */
    @Override
    protected IProject getProject() {
        IProject project = null;
        StructuredSelection selection = getSelection();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            IPackageFragment pkgFragment = (IPackageFragment) iter.next();
            if(project == null) {
                project = pkgFragment.getResource().getProject();
            } else if(project != pkgFragment.getResource().getProject()) {
                return null;
            }
        }
        return project;
    }
    
    
   

   
	
}
