package org.jalsatia.plugin.exceptions;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jalsatia.plugin.JupePlugin;

/**
 * Base of the plugin's unchecked exceptions: each one writes its message to the
 * plugin's log when it is created.
 */
public class JupeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * severity of an error, as IStatus.ERROR
	 */
	public static final int SEVERITY_ERROR = IStatus.ERROR;

	/**
	 * the severity of this exception
	 */
	private final int severity;

	/**
	 * @param severity -
	 *            the severity, e.g. SEVERITY_ERROR
	 * @param cause -
	 *            the cause, may be null
	 * @param message -
	 *            the message
	 */
	public JupeException(int severity, Throwable cause, String message) {
		// The cause may be null. The base class keeps both the message and the cause for
		// getMessage and getCause.
		super(message, cause);
		this.severity = severity;
		// Runs after severity is assigned because log reads it. Every construction logs, even if
		// the exception is never thrown.
		log();
	}

	/**
	 * @return the severity of this exception
	 */
	public int getSeverity() {
		return severity;
	}

	/*
	 * writes the message to the plugin's log and the JUpe log
	 */
	private void log() {
		JupePlugin plugin = JupePlugin.getDefault();
		// Without a running plugin, nothing is printed or logged, and the exception is still
		// created.
		if (plugin != null) {
			plugin.println(getMessage());
			plugin.getLog().log(new Status(severity, plugin.getID(), getMessage(), getCause()));
		}
	}
}
