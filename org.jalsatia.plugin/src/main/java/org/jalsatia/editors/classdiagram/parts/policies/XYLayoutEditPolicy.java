/*
 * Maps free-form layout requests on a container to the program's node commands. Moving or resizing
 * a node part yields NodeSetConstraintCommand, creating a node yields NodeCreateCommand into the
 * host's container model, and dragging parts in from elsewhere yields NodeAddCommand with bounds
 * recomputed in the host's coordinates. Attributes, methods and slots cannot be dropped in this
 * way, and dependant deletion and the two-argument constraint change yield no command.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.commands.NodeAddCommand;
import org.jalsatia.editors.classdiagram.model.commands.NodeCreateCommand;
import org.jalsatia.editors.classdiagram.model.commands.NodeSetConstraintCommand;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.parts.nodes.AttributeEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.MethodEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.NodeEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.SlotEditPart;

public class XYLayoutEditPolicy extends org.eclipse.gef.editpolicies.XYLayoutEditPolicy {

    /**
     * Stores the given layout in the superclass; the no-argument constructor leaves it unset.
     */
    public XYLayoutEditPolicy(XYLayout layout) {
            super();
            setXyLayout(layout);
    }

	public XYLayoutEditPolicy() {
		super();
	}


	/**
	 * Creates a constraint change command for node edit parts with rectangle
	 * constraints; other cases are left to the superclass.
	 */
	@Override
	protected Command createChangeConstraintCommand(ChangeBoundsRequest req, EditPart nodePart, Object constraint) {
		// Both checks guard the casts: the model is cast to NodeModelElement only for node parts,
		// and the constraint must be a Rectangle for the new bounds.
		if (nodePart instanceof NodeEditPart && constraint instanceof Rectangle) {
			return new NodeSetConstraintCommand((NodeModelElement)nodePart.getModel(), req, (Rectangle) constraint);
		}
		// In GEF the superclass delegates to the two-argument overload below, which returns null.
		return super.createChangeConstraintCommand(req, nodePart, constraint);
	}

	/**
	 * Overriden no op.
	 * 
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#createChangeConstraintCommand(org.eclipse.gef.EditPart,
	 *      java.lang.Object)
	 * @return nothing
	 */
	protected Command createChangeConstraintCommand(EditPart child,
			Object constraint) {
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		// Only NodeModelElement objects from the creation tool are accepted; anything else yields
		// null, so the request contributes no command.
		if (request.getNewObject() instanceof NodeModelElement) {
			NodeModelElement newNode = (NodeModelElement) request.getNewObject();
			// getConstraintFor turns the request's drop location, and its size if one was dragged
			// out, into the layout constraint used as the node's bounds.
			return new NodeCreateCommand(newNode, (IContainerElement) getHost().getModel(), (Rectangle) getConstraintFor(request));
		}
		return null;
	}
		
	
	/**
	 * Builds add commands for the moved edit parts; returns null if any of them
	 * is an attribute, method or slot part.
	 * 
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getAddCommand(org.eclipse.gef.Request)
	 */
	protected Command getAddCommand(Request generic) {
		// The cast assumes every add request reaching this policy is a ChangeBoundsRequest.
		ChangeBoundsRequest request = (ChangeBoundsRequest) generic;
		List editparts = request.getEditParts();
		CompoundCommand res = new CompoundCommand();
		for (Iterator epIt = editparts.iterator(); epIt.hasNext();) {
			GraphicalEditPart part = (GraphicalEditPart) epIt.next();
			// Copies the bounds so the translations below do not alter the figure's own rectangle.
			Rectangle r = part.getFigure().getBounds().getCopy();
			// Goes to absolute coordinates, applies the drag's move and resize, then returns to
			// the host's layout container relative to its origin; assuming no zoom or scrolling, a
			// 100x40 part at absolute (50,50) dragged by (20,10) into a container with origin at
			// absolute (30,30) gets bounds (40,30,100,40).
			part.getFigure().translateToAbsolute(r);
			r = request.getTransformedRectangle(r);
			getLayoutContainer().translateToRelative(r);
			getLayoutContainer().translateFromParent(r);
			r.translate(getLayoutOrigin().getNegated());
			Object constraint = getConstraintFor(r);	///setup node's layout constraint ...(important)
			// Because this returns before anything is added, one such part makes the whole drop
			// yield null, even when the other parts are valid.
			if (part instanceof AttributeEditPart
					|| part instanceof MethodEditPart
					|| part instanceof SlotEditPart) {
				return null;
			}
			
			res.add(createAddCommand(part, constraint));
		}
		// unwrap gives the single command for one part, the compound for several, and an
		// unexecutable command when no parts were given.
		return res.unwrap();
	}

    /**
     * Both the host and child models are cast to NodeModelElement, and the constraint must be the
     * Rectangle computed in getAddCommand.
     */
    protected Command createAddCommand(EditPart child, Object constraint) {
        Object parentModel = getHost().getModel();
        Object childModel = child.getModel();
        return new NodeAddCommand(
                (NodeModelElement)parentModel, (NodeModelElement)childModel, (Rectangle)constraint);
    }

	/**
	 * Overriden no-op: disables deletion of dependant edit parts.
	 * 
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getDeleteDependantCommand(org.eclipse.gef.Request)
	 * @return null
	 */
	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/**
	 * Delegates unchanged; the superclass builds each child's move command through the
	 * three-argument createChangeConstraintCommand above.
	 */
	@Override
	protected Command getMoveChildrenCommand(Request request) {
        return super.getMoveChildrenCommand(request);
    }
}
