/*
 * Shows a package node: a named container whose children sit at free XY positions inside the
 * figure's main area. The model's child list supplies the child edit parts, and the name can be
 * edited in place. Events for an added or removed child are first passed to NodeEditPart. The part
 * then refreshes its children and visuals on the display thread.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.graphics.nodes.PackageFigure;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.ContainerEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.PackageEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.XYLayoutEditPolicy;

public class PackageEditPart extends NodeEditPart { 

	protected IFigure createFigure() {
		PackageElement packageEl = getCastedModel();
    	String name = (String)packageEl.getPropertyValue("Package.Name");
    	
		// The name is passed in at construction and set again by repaintFigure, which property
		// updates reuse.
		figure = new PackageFigure(name);
		repaintFigure();
		
		return figure;
	}
	
	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				e.result = getCastedModel().getPropertyValue("Package.Name").toString();
			}

			public void getName(AccessibleEvent e) {
				e.result = "package";
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#performRequest(Request)
	 */
	public void performRequest(Request req) {
		// Other request types are ignored without calling the superclass.
		if (req.getType() == RequestConstants.REQ_DIRECT_EDIT || req.getType() == RequestConstants.REQ_OPEN) performDirectEdit();
	}
	
	/**
	 * Uses a NodeDirectEditManager for direct editing.
	 */
	private void performDirectEdit() {
		// Built once on the first edit, then reused.
		if (manager == null) {	
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		}
		manager.show();
	}	

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new PackageEditPolicy());
		installEditPolicy("ContainerEditPolicy", new ContainerEditPolicy());
		// getContentPane reads the figure field directly, so the figure must already exist; the
		// cast assumes the main figure's layout manager is an XYLayout.
		installEditPolicy("LayoutEditPolicy", new XYLayoutEditPolicy((XYLayout) getContentPane().getLayoutManager()));
	}
	
	protected PackageElement getCastedModel(){
		return (PackageElement)getModel();
	}
	
	protected List getModelChildren() {
		// The returned list is what GEF compares against when refreshChildren adds or removes
		// child edit parts.
		return ((PackageElement)getModel()).getChildren();
	}
	
	public void propertyChange(final PropertyChangeEvent evt) {
		// Unlike ObjectEditPart, every event reaches the superclass first, including child add and
		// remove events.
		super.propertyChange(evt);
		if( evt.getPropertyName().equals("NodeModelElement.ChildAdded") ||  evt.getPropertyName().equals("NodeModelElement.ChildRemoved")){
			// Blocks until refreshChildren and then refreshVisuals have run on the display thread;
			// children are reconciled before the package redraws.
			Display.getDefault().syncExec(new Runnable(){
				public synchronized void run(){
					PackageEditPart.this.refreshChildren();
					PackageEditPart.this.refreshVisuals();
				}
			});
		} 
	}

	public IFigure getContentPane() { 
		// Child figures go into this inner figure, not the outer package figure, so their XY
		// positions are relative to the main area.
		return ((PackageFigure)figure).getMainFigure();
	}

	public void repaintFigure() {
		PackageFigure packageFigure = (PackageFigure)figure;
		String name = (String)getCastedModel().getPropertyValue("Package.Name");
		packageFigure.setName(name);
	}
	
}
