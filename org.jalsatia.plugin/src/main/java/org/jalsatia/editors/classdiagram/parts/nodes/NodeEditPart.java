package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.parts.IDiagramEditPart;
import org.jalsatia.editors.classdiagram.parts.policies.ComponentEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.GraphicalNodeEditPolicy;

/**
 * Basic class for the edit parts of the nodes of a diagram (classes, interfaces, packages,
 * objects and comments). Listens on its model element, places its figure by the node's location
 * and size, and ends and starts connections.
 * <p>
 * Implements <code>IDiagramEditPart</code> to refresh figure.
 * 
 */
public abstract class NodeEditPart
	extends AbstractGraphicalEditPart
	implements PropertyChangeListener, IDiagramEditPart, org.eclipse.gef.NodeEditPart
{

	/**
	 * Subclasses create this on the first direct edit and reuse it for later edits.
	 */
	protected DirectEditManager manager;

	private AccessibleEditPart accessibleEditPart;

	/**
	 * One anchor is shared by every connection end on this node. It is built from the figure on
	 * first use.
	 */
	private ConnectionAnchor anchor;

	/**
	 * Called by GEF when the part is put into the viewer. The model listener is tied to that
	 * lifetime.
	 */
	public void activate() {
		// The guard stops a repeated call from registering this part on the model a second time.
		if (!isActive()) {
			super.activate();
			((ModelElement)getModel()).addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		// This mirrors activate, so the listener is removed only once, and only from an active
		// part.
		if (isActive()) {
			super.deactivate();
			((ModelElement)getModel()).removePropertyChangeListener(this);
		}
	}

	/**
	 * Installs deletion from the diagram and the drawing of connections.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeEditPolicy());
	}

	protected abstract NodeModelElement getCastedModel();

	protected abstract AccessibleEditPart createAccessible();

	/**
	 * Built once on first request and cached, so createAccessible is never called again for this
	 * part.
	 */
	protected AccessibleEditPart getAccessibleEditPart() {
		if (accessibleEditPart == null) {
			accessibleEditPart = createAccessible();
		}
		return accessibleEditPart;
	}

	/**
	 * These model objects are the ones GEF turns into child edit parts.
	 */
	protected List getModelChildren() {
		return getCastedModel().getChildren();
	}

	protected List getModelSourceConnections() {
		return getCastedModel().getSourceConnections();
	}

	protected List getModelTargetConnections() {
		return getCastedModel().getTargetConnections();
	}

	/**
	 * Bounds, connections and general changes are shown on the UI thread; syncExec blocks the
	 * caller until that is done.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The name is read before the hop to the UI thread. Names not matched below are ignored.
		final String prop = evt.getPropertyName();
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (NodeModelElement.LOCATION_PROP.equals(prop) || NodeModelElement.SIZE_PROP.equals(prop)) {
					refreshVisuals();
				} else if (NodeModelElement.SOURCE_CONNECTIONS_PROP.equals(prop)) {
					refreshSourceConnections();
				} else if (NodeModelElement.TARGET_CONNECTIONS_PROP.equals(prop)) {
					refreshTargetConnections();
				} else if (ModelElement.GENERAL_CHANGE.equals(prop)) {
					repaintFigure();
				}
			}
		});
	}

	/**
	 * This recurses depth-first through child parts; only children that implement IDiagramEditPart
	 * are repainted.
	 */
	public void repaintAllFigures() {
		repaintFigure();
		// Children that do not implement IDiagramEditPart are skipped, along with their whole
		// subtree.
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof IDiagramEditPart) {
				((IDiagramEditPart)child).repaintAllFigures();
			}
		}
	}

	/**
	 * The model's location and size become this figure's layout constraint in the parent.
	 */
	protected void refreshVisuals() {
		// Example: location (10, 20) with size (100, 50) gives bounds spanning x 10 to 110 and y
		// 20 to 70.
		Rectangle bounds = new Rectangle(getCastedModel().getLocation(), getCastedModel().getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}

	/**
	 * ChopboxAnchor ends the connection where the line toward the figure's center crosses its
	 * bounds.
	 */
	protected ConnectionAnchor getConnectionAnchor() {
		if (anchor == null) {
			anchor = new ChopboxAnchor(getFigure());
		}
		return anchor;
	}

	/**
	 * Existing connections and connections being drawn use the same anchor, at both source and
	 * target.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return getConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getConnectionAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getConnectionAnchor();
	}
}
