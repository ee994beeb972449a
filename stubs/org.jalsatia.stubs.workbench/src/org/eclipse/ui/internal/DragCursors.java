/*
 * Stand-in: the internal Eclipse 3.x class org.eclipse.ui.internal.DragCursors is gone from today's
 * workbench, but GEF 3.2's FlyoutPaletteComposite calls getCursor(int) while the palette is dragged
 * to the left (1) or right (2) side of the editor. Answers with SWT's system cursors.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class DragCursors {

	public static Cursor getCursor(int type) {
		// Every other type gets CURSOR_NO.
		int id = type == 1 ? SWT.CURSOR_SIZEW : type == 2 ? SWT.CURSOR_SIZEE : SWT.CURSOR_NO;
		return Display.getCurrent().getSystemCursor(id);
	}
}
