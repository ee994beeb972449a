package org.jalsatia.editors.classdiagram;

import org.eclipse.ui.IEditorPart;

/**
 * Interface that describes the <code>Runnable</code> used to look up an open editor
 * in the workbench.
 */
public interface IEditorRunnable extends Runnable {
	/**
	 * Returns the editor found after searching the workbench.
	 */
	public IEditorPart getEditor ();
}
