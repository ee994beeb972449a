/*
 * Wraps a UML2 package as a diagram node and shows two properties, its simple name and its dotted
 * absolute name, and lets new class, interface, package, comment and object nodes be placed inside
 * it. setUML2Element binds the wrapped package once and registers this node as an adapter on it.
 * assimilate is the entry point for adding a child. It suspends notifications, creates the
 * matching UML2 element in this package through the project's model factory, binds the child node
 * to that element, adds it as a child and then resumes notifications. Generated names are numbered
 * and redrawn until neither the UML2 model nor the project source already holds that absolute
 * name.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.Util;
import org.jalsatia.editors.classdiagram.model.validators.PackageNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.source.ISource;
import org.jalsatia.uml2model.UML2ModelFinder;

public class PackageElement extends NodeModelElement implements IContainerElement {

	public static final String NAME_PROP = "Package.Name";
	public static final String ABS_NAME_PROP = "Package.AbsoluteName";

	private org.eclipse.uml2.uml.Package uml2Package;

	public PackageElement() {

	}
	
	public PackageElement(org.eclipse.uml2.uml.Package umlPackage) {
		setUML2Element(umlPackage);
	}
	
	/**
	 * Appends the relative name to this package's absolute name, so "a.b" and "Class3" give
	 * "a.b.Class3", then asks the project source whether a classifier already exists under that
	 * name.
	 */
	private boolean classifierNameExistsInSource(String relativeName) {
		String rootName = (String) getPropertyValue(ABS_NAME_PROP);
		
		String absoluteName = rootName + "." + relativeName;
		
		ISource source = getJupeProject().getSource();
		
		if(source.getClassifierFromSource(absoluteName) != null)
			return true;
		
		return false;
	}
	
	/**
	 * Works like classifierNameExistsInSource but checks packages, so a generated package name
	 * does not match one already in the source.
	 */
	private boolean packageNameExistsInSource(String relativeName) {
		String rootName = (String) getPropertyValue(ABS_NAME_PROP);
		
		String absoluteName = rootName + "." + relativeName;
		
		ISource source = getJupeProject().getSource();
		
		if(source.getPackageFromSource(absoluteName) != null)
			return true;
		
		return false;
	}
	
	/**
	 * Property ids must be Strings, and any other id type throws IllegalArgumentException. Ids
	 * other than the two package ids go to the superclass.
	 */
	public Object getPropertyValue(Object propertyId) {
		if(!(propertyId instanceof String))
			throw new IllegalArgumentException();
		String id = (String)propertyId;

		if(id.equals(NAME_PROP)) {
			return uml2Package.getName();
		}
		else if(id.equals(ABS_NAME_PROP)) {
			return findAbsoluteName();
		}
		else {
			return super.getPropertyValue(propertyId);
		}
	}

	/**
	 * Walks up the nesting packages and prepends each name until it reaches the enclosing Model,
	 * whose own name is left out. A package "c" inside "b" inside "a" inside the model gives
	 * "a.b.c". The loop only stops at a Model, so it requires the package to sit under one.
	 */
	private String findAbsoluteName() {
		String absoluteName = uml2Package.getName();
		org.eclipse.uml2.uml.Package parent = uml2Package.getNestingPackage();
		while(!(parent instanceof Model)) {
			absoluteName = parent.getName() + "." + absoluteName;
			parent = parent.getNestingPackage();
		}
		return absoluteName;
	}

	protected void initializeDescriptors() {
		super.initializeDescriptors();
		// Copies the superclass descriptors into a list that can grow, so the name descriptor can
		// be appended. Only the name is editable, and the absolute name gets no descriptor.
		List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));
		PropertyDescriptor nameDescriptor = new TextPropertyDescriptor(NAME_PROP, "Name");
		nameDescriptor.setValidator(new PackageNameValidator());
		nameDescriptor.setCategory("Element");
		descList.add(nameDescriptor);
		
		// The list is one longer than the old array, so toArray allocates a new array rather than
		// filling the old one.
		descriptors = descList.toArray(descriptors);
	}

	/**
	 * Draws numbers from Util until "Class<n>" is free both in the UML2 model under this package
	 * and in the source. Each rejected candidate uses up a number.
	 */
	private String getNewClassName() {
		UML2ModelFinder finder = getJupeProject().getModelFinder();
		String absPackageName = findAbsoluteName();
		String name = "Class" + Util.getNewClassNumber();
		while((finder.findClass(absPackageName + "." + name) != null) || (classifierNameExistsInSource(name))){
			name = "Class" + Util.getNewClassNumber();
		}
		return name;
	}
	
	private String getNewInterfaceName() {
		UML2ModelFinder finder = getJupeProject().getModelFinder();
		String absPackageName = findAbsoluteName();
		String name = "Interface" + Util.getNewInterfaceNumber();
		while((finder.findInterface(absPackageName + "." + name) != null) || (classifierNameExistsInSource(name))){
			name = "Interface" + Util.getNewInterfaceNumber();
		}
		return name;
	}
	
	private String getNewPackageName() {
		UML2ModelFinder finder = getJupeProject().getModelFinder();
		String absPackageName = findAbsoluteName();
		String newName = "package" + Util.getNewPackageNumber();
		while((finder.findPackage(absPackageName + "." + newName) != null) || (packageNameExistsInSource(newName))) {
			newName = "package" + Util.getNewPackageNumber();
		}
		return newName;
	}

	public boolean isPropertySet(Object propertyId) {
		return super.isPropertySet(propertyId);
	}

	/**
	 * The name has no default, so a reset request for it is ignored.
	 */
	public void resetPropertyValue(Object propertyId) {
		if(propertyId.equals(NAME_PROP))
			return;
		super.resetPropertyValue(propertyId);
	}

	public void setPropertyValue(Object propertyId, Object value) {
		
		if(!(propertyId instanceof String))
			throw new IllegalArgumentException();
		String id = (String)propertyId;

		if(id.equals(NAME_PROP)) {
			uml2Package.setName((String)value);
		}
		else {
			super.setPropertyValue(propertyId, value);
		}
	}

	/**
	 * The class is created under a fresh unique name before the node is bound to it, so the new
	 * child never starts with a name that clashes in this package.
	 */
	private boolean assimilateClass(ClassElement classElement) {
		org.eclipse.uml2.uml.Class uml2Class = getJupeProject().getModelFactory().createClassInPackage(
				uml2Package, getNewClassName());
		classElement.setUML2Element(uml2Class);
		return addChild(classElement);
	}
	
	private boolean assimilateInterface(InterfaceElement interfaceElement) {
		Interface uml2interface = getJupeProject().getModelFactory().createInterfaceInPackage(
				uml2Package, getNewInterfaceName());
		interfaceElement.setUML2Element(uml2interface);
		return addChild(interfaceElement);
	}
	
	private boolean assimilatePackage(PackageElement packageElement) {
		org.eclipse.uml2.uml.Package newUml2package = getJupeProject().getModelFactory().createPackageInPackage(uml2Package, 
				this.getNewPackageName());
		packageElement.setUML2Element(newUml2package);
		return addChild(packageElement);
	}
	
	/**
	 * The superclass is called first, even for null. Null unbinds the node. A second non-null
	 * element throws JupeExceptionLogOnly, because a node binds only one package. The contains
	 * check keeps the adapter from being registered twice.
	 */
	public void setUML2Element(Element uml2Element) {
		super.setUML2Element(uml2Element);
		if(uml2Element == null) {
			uml2Package = null;
			return;
		}

		if (uml2Package != null) throw new JupeExceptionLogOnly("referenced object already exists");

		if (!(uml2Element instanceof org.eclipse.uml2.uml.Package)) 
			throw new IllegalArgumentException(uml2Element.toString());

		uml2Package = (org.eclipse.uml2.uml.Package)uml2Element;

		if(!uml2Package.eAdapters().contains(this))
				uml2Package.eAdapters().add(this);
	}
	
	public Element getUML2Element() {
		return uml2Package;
	}
	
	/**
	 * Notifications stay suspended while the child's UML2 element is created and added. They are
	 * resumed on both the normal path and the rejecting path.
	 */
	public boolean assimilate(NodeModelElement modelElement) {
		ignoreNotifications();
		boolean ret;
		if(modelElement instanceof ClassElement)
			ret = assimilateClass((ClassElement)modelElement);
		else if(modelElement instanceof InterfaceElement)
			ret = assimilateInterface((InterfaceElement)modelElement);
		else if(modelElement instanceof PackageElement)
			ret = assimilatePackage((PackageElement)modelElement);
		else if(modelElement instanceof CommentElement)
			ret = assimilateComment((CommentElement)modelElement);
		else if(modelElement instanceof ObjectElement)
			ret = assimilateObject((ObjectElement)modelElement);
		else {
			// Resumed before throwing, so an unsupported node type does not leave notifications
			// suspended.
			handleNotifications();
			throw new IllegalArgumentException(modelElement.toString());
		}
		handleNotifications();
		return ret;
	}

	private boolean assimilateComment(CommentElement commentElement) {
		Comment uml2comment = getJupeProject().getModelFactory().createComment(uml2Package);
		commentElement.setUML2Element(uml2comment);
		return addChild(commentElement);
	}

	/**
	 * Each new object gets its own freshly named class as its classifier. Delivery is switched off
	 * while that classifier is linked, so adapters see no notification for the half-built
	 * instance, and it is switched back on before the node binds.
	 */
	private boolean assimilateObject(ObjectElement objectElement) {
		InstanceSpecification uml2object = getJupeProject().getModelFactory().createObjectInPackage(uml2Package);
		uml2object.eSetDeliver(false);
		org.eclipse.uml2.uml.Class uml2Class = getJupeProject().getModelFactory().createClassInPackage(
				uml2Package, getNewClassName());
		uml2object.getClassifiers().add(uml2Class);
		uml2object.eSetDeliver(true);
		objectElement.setUML2Element(uml2object);
		return addChild(objectElement);
	}
}
