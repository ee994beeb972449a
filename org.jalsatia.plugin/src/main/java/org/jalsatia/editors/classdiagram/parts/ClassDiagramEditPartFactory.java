/*
 * Maps each diagram model object to a new edit part by testing its runtime class, then attaches
 * the model to the part. GEF calls it for the diagram root and again for every child and
 * connection that the parts report, so each model kind that appears in a diagram needs a branch
 * here. Generalizations and interface realizations share one part class, and any unmatched object
 * ends in a thrown JupeExceptionLogOnly instead of a null part.
 */
package org.jalsatia.editors.classdiagram.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.connections.CommentConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.DependencyElement;
import org.jalsatia.editors.classdiagram.model.connections.GeneralizationElement;
import org.jalsatia.editors.classdiagram.model.connections.InterfaceRealizationElement;
import org.jalsatia.editors.classdiagram.model.connections.RelationElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.editors.classdiagram.parts.connections.CommentConnectionEditPart;
import org.jalsatia.editors.classdiagram.parts.connections.DependencyEditPart;
import org.jalsatia.editors.classdiagram.parts.connections.HierarchicEditPart;
import org.jalsatia.editors.classdiagram.parts.connections.RelationEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.AttributeEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.ClassEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.CommentEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.InterfaceEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.MethodEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.ObjectEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.PackageEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.SlotEditPart;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

/**
 * Makes the edit part for each element of the diagram model.
 */
public class ClassDiagramEditPartFactory implements EditPartFactory
{

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		// The first matching branch wins, so if one model class ever extends another, the subclass
		// must be tested before its superclass.
		if (model instanceof ClassDiagram) {
			part = new ClassDiagramEditPart();
		} else if (model instanceof ClassElement) {
			part = new ClassEditPart();
		} else if (model instanceof InterfaceElement) {
			part = new InterfaceEditPart();
		} else if (model instanceof PackageElement) {
			part = new PackageEditPart();
		} else if (model instanceof ObjectElement) {
			part = new ObjectEditPart();
		} else if (model instanceof CommentElement) {
			part = new CommentEditPart();
		} else if (model instanceof AttributeElement) {
			part = new AttributeEditPart();
		} else if (model instanceof MethodElement) {
			part = new MethodEditPart();
		} else if (model instanceof SlotElement) {
			part = new SlotEditPart();
		} else if (model instanceof RelationElement) {
			part = new RelationEditPart();
		} else if (model instanceof GeneralizationElement || model instanceof InterfaceRealizationElement) {
			part = new HierarchicEditPart();
		} else if (model instanceof DependencyElement) {
			part = new DependencyEditPart();
		} else if (model instanceof CommentConnectionElement) {
			part = new CommentConnectionEditPart();
		} else {
			// An unknown model fails here instead of yielding null, so a model class without a
			// branch is caught the first time it is to be shown.
			throw new JupeExceptionLogOnly("no edit part for " + model);
		}
		// No branch sets the model, so it is attached once here; parts read it back through
		// getModel() when they list their children and register as listeners.
		part.setModel(model);
		return part;
	}
}
