package org.jalsatia.editors.classdiagram;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Finds an open editor on a file. It is meant to be passed to Display.syncExec so the search runs
 * on the UI thread; the result is read afterwards through getEditor.
 */
public class EditorRunnable implements IEditorRunnable {

	private static final String STRING_EMPTY = ""; //$NON-NLS-1$

	private IEditorPart fEditor = null;
	private IFile fEditorFile = null;
	private Class fEditorKind = null;
	private boolean fActivePerspectiveOnly = false;
	private String fPerspectiveId = STRING_EMPTY;

	/**
	 * Creates a runnable.
	 * 
	 * @param file
	 *            the file to look up the editor
	 * @param kind
	 *            the kind of editor to look for, such as <code>IEditorPart.class</code>. Uses
	 *            <code>IAdaptable</code> to find the editor.
	 * @param activePerspectiveOnly
	 *            <code>true</code> if the currently active perspective should be searched. Otherwise,
	 *            all perspectives are searched.
	 * @param perspectiveId
	 *            a perspective ID or empty. Empty is usually the active perspective.
	 */
	public EditorRunnable (final IFile file, final Class kind,
			final boolean activePerspectiveOnly, final String perspectiveId) {
		fEditorFile = file;
		fEditorKind = kind;
		fActivePerspectiveOnly = activePerspectiveOnly;
		// The perspective ID passed in replaces the empty default, even when it is null.
		fPerspectiveId = perspectiveId;
	}

	/**
	 * Returns the editor found in this run. <code>null</code> if none found.
	 * 
	 * @return IEditorPart
	 */
	public IEditorPart getEditor () {
		return fEditor;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run () {
		// With no file, nothing is searched, and getEditor keeps whatever value the previous run
		// left.
		if (fEditorFile != null) {
			IWorkbenchPage[] pages;
			// The page is looked up even when the full page list below replaces it.
			IWorkbenchPage currentPage = EditorUtil.getPage(fPerspectiveId);
			pages = currentPage == null ? new IWorkbenchPage[0] : new IWorkbenchPage[] { currentPage };
			// When the search is not limited to the active perspective, every page of the window
			// is searched instead of the single page; without a window there is none to search.
			IWorkbenchWindow window = EditorUtil.getWindow(fPerspectiveId);
			if (fActivePerspectiveOnly == false && window != null) {
				pages = window.getPages();
			}
			for (IWorkbenchPage page : pages) {
				fEditor = page
						.findEditor(new FileEditorInput(fEditorFile));
				if (fEditor != null) {
					// A null kind accepts any editor on the file. Otherwise the editor must be an
					// instance of the kind or adapt to it. The cast always succeeds because
					// IEditorPart extends IAdaptable.
					if (fEditorKind == null
							|| fEditorKind.isInstance(fEditor)
							|| ((IAdaptable) fEditor)
									.getAdapter(fEditorKind) != null) {
						return;
					} else {
						// Cleared so that a rejected editor is never reported. If no page yields a
						// match, getEditor returns null.
						fEditor = null;
					}
				}
			}
		}
	}
}
