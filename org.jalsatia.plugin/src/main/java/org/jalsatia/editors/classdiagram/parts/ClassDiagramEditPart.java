package org.jalsatia.editors.classdiagram.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.parts.policies.ContainerEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.XYLayoutEditPolicy;

/**
 * Edit part of the diagram itself: the canvas on which the nodes are placed freely by coordinates.
 * It is no node, so it can neither be deleted nor connected.
 */
public class ClassDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener
{

	protected IFigure createFigure() {
		Figure canvas = new FreeformLayer();
		canvas.setBorder(new MarginBorder(3));
		canvas.setLayoutManager(new FreeformLayout());
		return canvas;
	}

	protected void createEditPolicies() {
		// The root component policy refuses requests to delete the diagram itself.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerEditPolicy());
		// The XY layout policy matches the FreeformLayout of the canvas: nodes keep the
		// coordinates given to them.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicy());
	}

	public void activate() {
		// The guards keep the listener registered at most once and remove it when the part is no
		// longer active.
		if (!isActive()) {
			super.activate();
			((ClassDiagram) getModel()).addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((ClassDiagram) getModel()).removePropertyChangeListener(this);
		}
	}

	protected List getModelChildren() {
		return ((ClassDiagram) getModel()).getChildren();
	}

	/**
	 * Adding or removing a node rebuilds the child edit parts, on the UI thread.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (ClassDiagram.CHILD_ADDED_PROP.equals(prop) || ClassDiagram.CHILD_REMOVED_PROP.equals(prop)) {
			// syncExec blocks the sender until the children are refreshed, so the edit parts match
			// the model when the change returns. From the UI thread it runs at once.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					refreshChildren();
				}
			});
		}
	}
}
