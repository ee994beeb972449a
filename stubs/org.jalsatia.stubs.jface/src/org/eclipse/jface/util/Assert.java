/*
 * Stand-in: org.eclipse.jface.util.Assert is gone from today's JFace, but the GEF 3.2 jar still calls
 * it (ActionRegistry, GraphicalViewerImpl, PaletteViewerProvider, ToolEntry, ZoomManager, ...).
 * Only the four methods GEF calls; they hand on to org.eclipse.core.runtime.Assert.
 */
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		// Failures throw core runtime's AssertionFailedException instead.
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
