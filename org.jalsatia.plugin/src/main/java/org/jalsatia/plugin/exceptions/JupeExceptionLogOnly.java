package org.jalsatia.plugin.exceptions;

/**
 * An error that is only written to the log.
 */
public class JupeExceptionLogOnly extends JupeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message -
	 *            the message
	 */
	public JupeExceptionLogOnly(String message) {
		// The severity is always an error and there is no cause. Nothing is shown to the user; the
		// base constructor only logs it.
		super(SEVERITY_ERROR, null, message);
	}

	/**
	 * @param cause -
	 *            the cause
	 * @param message -
	 *            the message
	 */
	public JupeExceptionLogOnly(Throwable cause, String message) {
		super(SEVERITY_ERROR, cause, message);
	}
}
