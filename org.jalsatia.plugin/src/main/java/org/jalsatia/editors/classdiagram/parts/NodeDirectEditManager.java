package org.jalsatia.editors.classdiagram.parts;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;

/**
 * Direct edit of the text of a diagram element in a text cell editor. The editor starts with the
 * text in the form the element's direct-edit command reads back: the name, the comment text (on
 * several lines), "name(parameters) : type" of a method, "type : instance" of an object and the
 * value of a slot.
 */
public class NodeDirectEditManager extends DirectEditManager
{
	public NodeDirectEditManager(GraphicalEditPart source, NodeCellEditorLocator locator) {
		super(source, TextCellEditor.class, locator);
	}

	/**
	 * Only comments get a multi-line, wrapping text, so line breaks can be typed only in a
	 * comment. Every other element is edited on a single line.
	 */
	protected CellEditor createCellEditorOn(Composite composite) {
		if (getEditPart().getModel() instanceof CommentElement) {
			return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
		}
		return new TextCellEditor(composite, SWT.SINGLE);
	}

	protected void initCellEditor() {
		// TextCellEditor accepts only a non-null String as its value, so getText must not return
		// null. The font is taken from the figure so the edit text matches the label it covers.
		getCellEditor().setValue(getText((ModelElement) getEditPart().getModel()));
		getCellEditor().getControl().setFont(getEditPart().getFigure().getFont());
	}

	/**
	 * Each branch builds the text that the element's direct-edit command reads back. String
	 * concatenation turns a null property into "null". For example, name "add", parameters "int a"
	 * and return type "int" give "add(int a) : int". Object type "Order" and instance "o1" give
	 * "Order : o1".
	 */
	private static String getText(ModelElement model) {
		if (model instanceof MethodElement) {
			return model.getPropertyValue("Method.Name") + "(" + model.getPropertyValue("Method.Parameters") + ") : "
					+ model.getPropertyValue("Method.ReturnType");
		} else if (model instanceof ObjectElement) {
			return model.getPropertyValue("Object.Type") + " : " + model.getPropertyValue("Object.InstanceName");
		} else if (model instanceof ClassElement) {
			return (String) model.getPropertyValue("Class.Name");
		} else if (model instanceof InterfaceElement) {
			return (String) model.getPropertyValue("Interface.Name");
		} else if (model instanceof PackageElement) {
			return (String) model.getPropertyValue("Package.Name");
		} else if (model instanceof CommentElement) {
			return (String) model.getPropertyValue("Comment.Text");
		} else if (model instanceof AttributeElement) {
			return (String) model.getPropertyValue("Attribute.Name");
		}
		// Any element not matched above is read as a slot. The cast throws if Slot.Value is not a
		// String.
		return (String) model.getPropertyValue("Slot.Value");
	}
}
