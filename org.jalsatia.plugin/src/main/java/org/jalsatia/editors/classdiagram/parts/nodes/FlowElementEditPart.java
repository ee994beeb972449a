/*
 * Base for edit parts of elements that sit inside a container, such as attribute rows. While
 * active it listens to its model and, on a general change, repaints the figure, updates its bounds
 * and refreshes children on the UI thread. It also caches the accessibility object, holds the
 * direct-edit manager that subclasses create on demand, and places the figure by giving its parent
 * a layout constraint built from the model's location and size.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.parts.IDiagramEditPart;
import org.jalsatia.editors.classdiagram.parts.policies.ComponentEditPolicy;

/**
 * Basic class for all FlowElementEditPart. Installs the general edit policies
 * for flowelements and implements listener-functions to listen on model
 * elements.
 * <p>
 * A FlowElement is a figure/modelelement that is a part of a container.
 * <p>
 * Implements <code>IDiagramEditPart</code> to refresh figure.
 * 
 */
public abstract class FlowElementEditPart
	extends AbstractGraphicalEditPart
	implements PropertyChangeListener, IDiagramEditPart 
{
	
	/**
	 * Left null until a subclass opens its first direct edit, then reused.
	 */
	protected DirectEditManager manager;
	
	private AccessibleEditPart accessibleEditPart;
	
    protected abstract IFigure createFigure();

    protected abstract AccessibleEditPart createAccessible();

	protected AccessibleEditPart getAccessibleEditPart() {
		// Built on the first request from the subclass's createAccessible and returned unchanged
		// after that.
		if (accessibleEditPart == null) {
			accessibleEditPart = createAccessible();
		}
		return accessibleEditPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.EditPart#activate()
	 */	
	public void activate() {
		// Checking isActive first stops a repeated activate from registering this part as a
		// listener a second time.
		if (!isActive()) {
		  super.activate();
	      ((ModelElement)getModel()).addPropertyChangeListener(this);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */	
	public void deactivate(){
		if (isActive()) {
			super.deactivate();
			((ModelElement)getModel()).removePropertyChangeListener(this);
		}
	}

	protected void createEditPolicies() {
		// install ComponentEditPolicy for all needed requests 
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new ComponentEditPolicy());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("ModelElement.GeneralChange".equals(evt.getPropertyName())){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					repaintFigure();
					refreshVisuals();
					refreshChildren();
				}
			});		
		}
	}

	public void repaintAllFigures(){
		repaintFigure();
		// Children that do not implement IDiagramEditPart are skipped, so the recursion only
		// descends through diagram parts.
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof IDiagramEditPart){
				((IDiagramEditPart)child).repaintAllFigures();
                }
			}
	}
	
	protected abstract NodeModelElement getCastedModel();

	protected void refreshVisuals() {
        if (getCastedModel() != null) {
            // For example, location (10, 20) and size (100, 40) give the constraint x=10, y=20,
            // width=100, height=40 on the parent.
            Rectangle bounds = new Rectangle(getCastedModel().getLocation(),
                getCastedModel().getSize());
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this,
            getFigure(), bounds);
        }
    }
}
