package org.jalsatia.editors.classdiagram;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The utility class contains methods for finding workbench windows, pages and open editors.
 */
public final class EditorUtil {
	/**
	 * Constructor.
	 */
	private EditorUtil () {
	};

	/**
	 * Get the open editor with the given input on the currently active window
	 * page or any other window's page.
	 * 
	 * @param file
	 *            to return the opened editor for.
	 * @param kind
	 *            the kind of editor to look for, such as <code>IEditorPart.class</code>. Uses
	 *            <code>IAdaptable</code> to find the editor.
	 * @param activePerspectiveOnly
	 *            <code>true</code> if looking only for the active <code>IWorkbenchPage</code>.
	 *            <code>false</code> if looking at all workbench pages.
	 * @param perspectiveId
	 *            the perspective to look at or empty for the current perspective.
	 * @return the open editor for the given input.
	 */
	public static IEditorPart getOpenEditor (IFile file,
			Class kind, boolean activePerspectiveOnly,
			String perspectiveId) {
		IEditorRunnable r = new EditorRunnable(file, kind,
				activePerspectiveOnly, perspectiveId);
		// syncExec blocks until the runnable has finished on the UI thread, so the editor read on
		// the next line is the completed result. When called from the UI thread, the runnable runs
		// directly.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		return r.getEditor();
	}

	/**
	 * Answer the page currently being shown.
	 * 
	 * @return current page being shown
	 * @param perspectiveId
	 *            perspective id
	 */
	public static IWorkbenchPage getPage (String perspectiveId) {
		IWorkbenchWindow window = getWindow(perspectiveId);
		// The active page is always preferred. Only when there is none is a page chosen by
		// perspective ID. If nothing matches, or there is no window, null is returned.
		if (null == window) {
			return null;
		}
		IWorkbenchPage page = window.getActivePage();
		if (null == page) {
			IWorkbenchPage[] pages = window.getPages();
			for (IWorkbenchPage jPage : pages) {
				// Takes the first page whose perspective ID equals the argument. Later matches are
				// ignored.
				if (jPage.getPerspective().getId().equals(perspectiveId)) {
					return jPage;
				}
			}
		}
		return page;
	}

	/**
	 * Answer the window currently being shown.
	 * 
	 * @return current window being shown or null if none.
	 * @param perspectiveId
	 *            perspective id
	 */
	protected static IWorkbenchWindow getWindow (String perspectiveId) {
		IWorkbench wb = PlatformUI.getWorkbench();
		// The active window is preferred. Without one, the result is the first window holding a
		// page with the given perspective, or null if none has one.
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		if (null == win) {
			// No active window: pick the first window having a page
			// with the given perspective.
			IWorkbenchWindow[] windows = wb.getWorkbenchWindows();
			for (IWorkbenchWindow jWindow : windows) {
				IWorkbenchPage[] pages = jWindow.getPages();
				for (IWorkbenchPage jPage : pages) {
					if (jPage.getPerspective().getId().equals(perspectiveId)) {
						return jWindow;
					}
				}
			}
		}
		return win;
	}
}
