package org.jalsatia.plugin.exceptions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * An error that is logged and shown to the user in a dialog.
 */
public class JupeExceptionWithPopUp extends JupeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param severity -
	 *            the severity, e.g. SEVERITY_ERROR
	 * @param message -
	 *            the message
	 */
	public JupeExceptionWithPopUp(int severity, String message) {
		// Without a cause, the dialog shows the message alone.
		this(severity, null, message);
	}

	/**
	 * @param severity -
	 *            the severity, e.g. SEVERITY_ERROR
	 * @param cause -
	 *            the cause
	 * @param message -
	 *            the message
	 */
	public JupeExceptionWithPopUp(int severity, Throwable cause, String message) {
		super(severity, cause, message);
		// may be thrown off the UI thread (e.g. by the builder)
		final String text = cause == null ? message : message + "\n" + cause.getMessage();
		// asyncExec queues the dialog on the UI thread and returns at once, so the exception is
		// thrown before the dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The dialog has no parent shell, so it is not tied to any open window.
				MessageDialog.openError(null, "Class Diagrams", text);
			}
		});
	}
}
