/*
 * Base for diagram nodes that hold attributes and methods as children. The getters filter the
 * child list by element type. assimilate adopts a new AttributeElement or MethodElement: it
 * creates the child's UML2 peer through the project's model factory, binds it and adds the child.
 * The peer goes inside this element's UML2 Class or Interface, chosen by whether this is a
 * ClassElement or an InterfaceElement, under a generated name that no current child already uses.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.Util;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

/**
 * This class is a baseclass for all classes that support Methods and Attributes.
 */
public abstract class AbstractClassInterfaceElement extends NodeModelElement implements
		IContainerElement {

	/**
	 * corresponds to a set of MethodElement
	 * and to the methods collection of the "peer" uml2 class
	 */
	public static final String METHODS_PROP = "ClassInterface.Methods";

	/**
	 * corresponds to a set of AttributeElement
	 * and to the attr collection of the "peer" uml2 class
	 */
	public static final String ATTRIBUTES_PROP = "ClassInterface.Attributes";

	/** @return Set&lt;AttributeElement&gt; */
	public Set<AttributeElement> getAttributes() {
		// Builds a new set on each call from the current children, so changing the returned set
		// leaves the children unchanged; an element with no attribute children yields an empty
		// set.
		Set<AttributeElement> attributes = new HashSet<AttributeElement>();
		for (ModelElement element : getChildren()) {
			if (element instanceof AttributeElement) {
				attributes.add((AttributeElement) element);
			}
		}
		return attributes;
	}

	/** @return Set&lt;MethodElement&gt; */
	public Set<MethodElement> getMethods() {
		// Same filtering as getAttributes, keeping only MethodElement children.
		Set<MethodElement> methods = new HashSet<MethodElement>();
		for (ModelElement element : getChildren()) {
			if (element instanceof MethodElement) {
				methods.add((MethodElement) element);
			}
		}
		return methods;
	}

	/**
	 * The property overrides in this class only delegate to NodeModelElement; this class
	 * contributes no property handling of its own.
	 */
	@Override
	public Object getPropertyValue(Object propertyId) {
		return super.getPropertyValue(propertyId);
	}

	@Override
	protected void initializeDescriptors() {
		super.initializeDescriptors();
	}

	@Override
	public boolean isPropertySet(Object propertyId) {
		return super.isPropertySet(propertyId);
	}

	@Override
	public void resetPropertyValue(Object propertyId) {
		super.resetPropertyValue(propertyId);
	}

	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		super.setPropertyValue(propertyId, value);
	}

	public boolean assimilate(NodeModelElement modelElement) {
		// Notifications are held back while the peer is created and the child added, and are
		// released in one step by handleNotifications.
		ignoreNotifications();
		boolean ret;
		if (modelElement instanceof AttributeElement) {
			ret = assimilateAttribute((AttributeElement) modelElement);
		} else if (modelElement instanceof MethodElement) {
			ret = assimilateMethod((MethodElement) modelElement);
		} else {
			// Notifications are resumed before any other node type is rejected, so the element is
			// not left muted when the IllegalArgumentException propagates.
			handleNotifications();
			throw new IllegalArgumentException(modelElement.toString());
		}
		handleNotifications();
		return ret;
	}

	private boolean assimilateAttribute(AttributeElement attributeElement) {
		org.eclipse.uml2.uml.Element uml2Attribute = null;
		if (this instanceof ClassElement) {
			uml2Attribute = getJupeProject().getModelFactory().createAttributeInClass(
					(org.eclipse.uml2.uml.Class) getUML2Element(), getNewAttributeName());
		} else if (this instanceof InterfaceElement) {
			uml2Attribute = getJupeProject().getModelFactory().createAttributeInInterface(
					(org.eclipse.uml2.uml.Interface) getUML2Element(), getNewAttributeName());
		} else {
			throw new JupeExceptionLogOnly("parent type could not be detected");
		}
		// The peer is bound before addChild, so the child already has its UML2 element when it
		// joins the children.
		attributeElement.setUML2Element(uml2Attribute);
		return addChild(attributeElement);
	}

	private boolean assimilateMethod(MethodElement methodElement) {
		org.eclipse.uml2.uml.Element uml2Method = null;
		if (this instanceof ClassElement) {
			uml2Method = getJupeProject().getModelFactory().createMethodInClass(
					(org.eclipse.uml2.uml.Class) this.getUML2Element(), getNewMethodName());
		} else if (this instanceof InterfaceElement) {
			uml2Method = getJupeProject().getModelFactory().createMethodInInterface(
					(org.eclipse.uml2.uml.Interface) getUML2Element(), getNewMethodName());
		} else {
			throw new JupeExceptionLogOnly("parent type could not be detected");
		}
		methodElement.setUML2Element(uml2Method);
		return addChild(methodElement);
	}

	/** @return attributeName */
	private String getNewAttributeName() {
		// Draws numbers from Util until no child attribute carries the name; e.g. if attribute4
		// exists and the next number drawn is 4, another is drawn, and the loop ends once
		// findAttribute returns null.
		String name = "attribute" + Util.getNewAttributeNumber();
		while (findAttribute(name) != null) {
			name = "attribute" + Util.getNewAttributeNumber();
		};
		return name;
	}

	public AttributeElement findAttribute(String name) {
		// Searches the children for an AttributeElement with this name through
		// Util.findInIterator; a null result is what ends the naming loop in getNewAttributeName.
		ListIterator<NodeModelElement> iterator = this.getChildren().listIterator();
		return (AttributeElement) Util.findInIterator(AttributeElement.class, iterator, name);
	}

	/** @return methodName */
	private String getNewMethodName() {
		// Same retry loop as getNewAttributeName, checked against method children.
		String name = "method" + Util.getNewMethodNumber();
		while (findMethod(name) != null) {
			name = "method" + Util.getNewMethodNumber();
		}
		return name;
	}

	public MethodElement findMethod(String name) {
		// Same search as findAttribute, restricted to MethodElement children.
		ListIterator<NodeModelElement> iterator = this.getChildren().listIterator();
		return (MethodElement) Util.findInIterator(MethodElement.class, iterator, name);
	}
}
