/*
 * Decides how deleting a diagram element becomes a NodeDeleteCommand, based on the types of the
 * host's model and of its parent edit part's model. Three parent and child pairings are
 * recognised; any other pairing falls back to the GEF superclass.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.commands.NodeDeleteCommand;
import org.jalsatia.editors.classdiagram.model.nodes.AbstractClassInterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;

/** Creates the removal-from-container command for deleted components.
 */
public class ComponentEditPolicy extends org.eclipse.gef.editpolicies.ComponentEditPolicy {

	/** @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse.gef.requests.GroupRequest) */
	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		// The host must have a parent edit part; that parent's model is the container the child is
		// removed from.
		Object parent = getHost().getParent().getModel();
		Object child = getHost().getModel();
		// Nodes at diagram level or inside a package pass the parent cast to NodeModelElement, so
		// ClassDiagram and PackageElement must both be NodeModelElement subtypes for this cast to
		// succeed.
		if ((parent instanceof ClassDiagram || parent instanceof PackageElement) && child instanceof NodeModelElement) {
			return new NodeDeleteCommand((NodeModelElement)child, (NodeModelElement)parent);
		} else if (parent instanceof AbstractClassInterfaceElement && (child instanceof AttributeElement || child instanceof MethodElement)) {
			// Attributes and methods are removed from their owning class or interface element.
			return new NodeDeleteCommand((NodeModelElement)child, (AbstractClassInterfaceElement) parent);
		} else if (parent instanceof ObjectElement && child instanceof SlotElement) {
			// Slots are removed from the object that owns them.
			return new NodeDeleteCommand((NodeModelElement)child, (ObjectElement) parent);
		}
		// Any other pairing, for example a slot whose parent is a package, is left to the
		// superclass.
		return super.createDeleteCommand(deleteRequest);
	}	
}
