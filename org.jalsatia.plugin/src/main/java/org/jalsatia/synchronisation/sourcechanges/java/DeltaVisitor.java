package org.jalsatia.synchronisation.sourcechanges.java;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.synchronisation.SyncBlock;
import org.jalsatia.synchronisation.sourcechanges.IChangeHandler;

/**
 * Passes the changed Java files and packages of the source folders of a JUpe project to its
 * handlers; saveChangedModel then saves the model. Everything else of the delta is skipped.
 */
public class DeltaVisitor implements IResourceDeltaVisitor {

	/** the project whose model a visited change reached, saved once after the whole delta */
	private JupeProject changedProject;

	/**
	 * Returns false for a project with no JUpe project and while the UML2 side writes. This skips
	 * the whole subtree of that resource.
	 */
	public boolean visit(final IResourceDelta delta) {
		IResource resource = delta.getResource();
		// The workspace root belongs to no project. Returning true descends into the projects.
		if (resource.getType() == IResource.ROOT) {
			return true;
		}
		final JupeProject jupeProject = JupePlugin.getDefault().getJupeProject(resource.getProject());
		// changes written by the UML2 side are already in the model
		if (jupeProject == null || SyncBlock.getInstance().isUml2Blocked()) {
			return false;
		}
		final IChangeHandler handler = getHandler(resource, jupeProject);
		if (handler == null) {
			// Projects, source folders, the default package and other files have no handler. Their
			// children are still visited.
			return true;
		}
		// An array lets the anonymous Runnable hand its result back to this method.
		final boolean[] visitChildren = new boolean[1];
		// the model and the open diagrams belong to the UI thread
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// the model changes come from the source, so they must not be written back to it
				SyncBlock.getInstance().setJavaSourceBlocked(true);
				try {
					visitChildren[0] = handle(delta, handler);
					changedProject = jupeProject;
				} finally {
					SyncBlock.getInstance().setJavaSourceBlocked(false);
				}
			}
		});
		// syncExec waits until the runnable has run, so the value is set by now.
		return visitChildren[0];
	}

	/**
	 * Saves the model that the visited changes reached, if any.
	 */
	public void saveChangedModel() {
		if (changedProject != null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// The model belongs to the UI thread, as in visit.
					changedProject.saveUML2Model();
				}
			});
		}
	}

	/**
	 * @return the handler of a compilation unit or named package of a source folder, else null
	 */
	private IChangeHandler getHandler(IResource resource, JupeProject jupeProject) {
		// JavaCore.create gives null for a resource with no Java counterpart, and no handler
		// matches then.
		IJavaElement javaElement = JavaCore.create(resource);
		IChangeHandler handler = null;
		// The default package's folder is the source folder itself, so only named packages get the
		// folder handler.
		if (javaElement instanceof ICompilationUnit) {
			handler = jupeProject.getFileHandler();
		} else if (javaElement instanceof IPackageFragment && !((IPackageFragment) javaElement).isDefaultPackage()) {
			handler = jupeProject.getFolderHandler();
		}
		if (handler == null) {
			return null;
		}
		// Files and folders of library folders are Java elements too. Only those below a source
		// root pass.
		IPackageFragmentRoot root = (IPackageFragmentRoot) javaElement.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		try {
			return root.getKind() == IPackageFragmentRoot.K_SOURCE ? handler : null;
		} catch (JavaModelException e) {
			// the source folder itself is gone
			return null;
		}
	}

	/**
	 * @return true if the children of the delta are to be visited
	 */
	private boolean handle(IResourceDelta delta, IChangeHandler handler) {
		IResource resource = delta.getResource();
		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
			// A move arrives as REMOVED with MOVED_TO at the old place and ADDED with MOVED_FROM
			// at the new one. Renaming first lets the add below find the element under its new
			// name.
			if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
				handler.rename(resource, delta.getMovedFromPath());
			}
			// no force: the element may have been moved or written by the UML2 side
			handler.add(resource, false);
			// The children of an added folder are visited, so its files are added as well.
			return true;
		case IResourceDelta.REMOVED:
			// a moved resource is handled where it was added
			if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
				handler.remove(resource);
			}
			// The children of a removed resource are not visited, so its files get no remove call
			// of their own.
			return false;
		case IResourceDelta.CHANGED:
			// Deltas with only marker or other flag changes reach no handler.
			if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
				handler.change(resource);
			}
			// A folder's CHANGED delta carries the changes of its files, so its children are
			// visited.
			return true;
		default:
			return true;
		}
	}
}
