package org.jalsatia.uml2model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.synchronisation.umlchanges.RemoveAdapter;
import org.jalsatia.synchronisation.umlchanges.java.ClassHandler;
import org.jalsatia.synchronisation.umlchanges.java.InterfaceHandler;
import org.jalsatia.synchronisation.umlchanges.java.PackageHandler;

/**
 * Factory used create uml2 elements inside a uml2 model
 */
public class UML2ModelFactory {

	private UML2ModelRoot root;
	private JupeProject jupeProject;
	
	public UML2ModelFactory(UML2ModelRoot root, JupeProject jupeProject) {
		
		this.root = root;
		this.jupeProject = jupeProject;
	}
	
	/**
	 * Create a package under the UML2Model 
	 * 
	 * @param packageName	name of the package to create
	 * 
	 * @return newy created package
	 */
	public org.eclipse.uml2.uml.Package createPackage(String packageName) {

		org.eclipse.uml2.uml.Package pkg = root.getUML2Model().createNestedPackage(packageName);

		// Attached after createNestedPackage returns, so the new package's own creation is
		// reported to its owner's adapters, not to this handler. Only later additions and removals
		// inside it reach PackageHandler.
		pkg.eAdapters().add( new PackageHandler(jupeProject) );

		// Every element this factory creates is entered in the root's ID hash.
		root.addToIDHash(pkg);

		return pkg;
	}
	
	/**
	 * Attach to the elements below the given one the handlers the create methods attach, as to a
	 * model loaded from its file. The hidden packages and what they hold are left out.
	 * 
	 * @param owner			the element whose contents get the handlers
	 * @param jupeProject	the project the handlers synchronise
	 */
	static void attachHandlers(Element owner, JupeProject jupeProject) {
		
		for(Element element : owner.getOwnedElements()) {
			
			if(element instanceof org.eclipse.uml2.uml.Package) {
				String name = ((org.eclipse.uml2.uml.Package) element).getName();
				if(UML2ModelRoot.PRIMITIVE_TYPES_PACKAGE.equals(name) || UML2ModelRoot.UNRESOLVED_TYPES_PACKAGE.equals(name))
					continue;
				element.eAdapters().add(new PackageHandler(jupeProject));
			} else if(element instanceof org.eclipse.uml2.uml.Class) {
				element.eAdapters().add(new ClassHandler(jupeProject));
			} else if(element instanceof Interface) {
				element.eAdapters().add(new InterfaceHandler(jupeProject));
			} else if(element instanceof Generalization || element instanceof InterfaceRealization) {
				element.eAdapters().add(new RemoveAdapter());
			}
			attachHandlers(element, jupeProject);
		}
	}
	
	/**
	 * Create a package under another package
	 * 
	 * @param uml2Package - the package under which the new package will be created
	 * @param packageName - name of the package to create
	 * 
	 * @return newy created package
	 */
	public org.eclipse.uml2.uml.Package createPackageInPackage(
											org.eclipse.uml2.uml.Package uml2Package, 
											String packageName) {
		
		org.eclipse.uml2.uml.Package pkg = 
			uml2Package.createNestedPackage(packageName);
		
		pkg.eAdapters().add(new PackageHandler(jupeProject));
		
		root.addToIDHash(pkg);
		
		return pkg;
	}

	/**
	 * Create a class under the UML2Model 
	 * 
	 * @param className	name of the class to create
	 * 
	 * @return newy created class
	 */
	public org.eclipse.uml2.uml.Class createClass(String className) {

		org.eclipse.uml2.uml.Class uml2Class = 
			root.getUML2Model().createOwnedClass(className, false);

		root.addToIDHash(uml2Class);
		uml2Class.eAdapters().add(new ClassHandler(jupeProject));
		
		// The plain name is registered here. The package variants register the absolute name,
		// which is also what destroyElement unregisters.
		root.registerTypeName(className);

		return uml2Class;
	}

	/**
	 * Create a class under the given package
	 * 
	 * @param uml2Package	the package under which the class should be created
	 * @param className		name of the class to create
	 * 
	 * @return newy created class
	 */
	public org.eclipse.uml2.uml.Class createClassInPackage(
											org.eclipse.uml2.uml.Package uml2Package, 
											String className) {

		org.eclipse.uml2.uml.Class uml2Class = uml2Package.createOwnedClass(className, false);

		uml2Class.eAdapters().add(new ClassHandler(jupeProject));

		root.addToIDHash(uml2Class);
		
		// Registered under the absolute name, the same form destroyElement computes when it
		// unregisters the type.
		root.registerTypeName(root.getAbsoluteName(uml2Class));
		
		return uml2Class;
	}
	
	/**
	 * Create an unresolved type (currently a class under the 
	 * "JupeUnresolvedTypesPackage" package)
	 * 		 
	 * @param typeName		the name of the unresolved type
	 * 
	 * @return the created unresolved type
	 */
	public Classifier createUnresolvedType(String typeName) {

		// unresolved types are always created as classes
		org.eclipse.uml2.uml.Class uml2Class = 
				getUnresolvedTypesPackage().createOwnedClass(typeName, false);

		root.addToIDHash(uml2Class);

		return uml2Class;
	}

	/**
	 * Create an interface under the UML2Model 
	 * 
	 * @param interfaceName	name of the interface to create
	 * 
	 * @return newy created interface
	 */
	public Interface createInterface(String interfaceName) {

		Interface uml2Interface = 
			root.getUML2Model().createOwnedInterface(interfaceName);

		uml2Interface.eAdapters().add(new InterfaceHandler(jupeProject));

		root.addToIDHash(uml2Interface);

		root.registerTypeName(root.getAbsoluteName(uml2Interface));
		
		return uml2Interface;
	}

	/**
	 * Create an interface under the given package
	 * 
	 * @param uml2Package	the package under which the interface should be created
	 * @param interfaceName	name of the interface to create
	 * 
	 * @return newy created interface
	 */
	public Interface createInterfaceInPackage(
							org.eclipse.uml2.uml.Package uml2Package, 
							String interfaceName) {

		Interface uml2Interface = uml2Package.createOwnedInterface(interfaceName);
		
		uml2Interface.eAdapters().add(new InterfaceHandler(jupeProject));
		
		root.addToIDHash(uml2Interface);
		
		root.registerTypeName(root.getAbsoluteName(uml2Interface));
		
		return uml2Interface;
	}

	/**
	 * Retrieve the package in which unresolved types are being put.
	 * 
	 * @return the unresolved type package, null if it doesn't exist
	 */
	private org.eclipse.uml2.uml.Package getUnresolvedTypesPackage() {
		
		return root.getUML2Model().getNestedPackage("JupeUnresolvedTypesPackage");
		
	}

	/**
	 * Create an object under the UML2Model 
	 * 
	 * @return newy created object
	 */
	public InstanceSpecification createObject() {
		
		Model model = root.getUML2Model();
		
		InstanceSpecification uml2Object = (InstanceSpecification) 
							model.createPackagedElement("object", UMLPackage.Literals.INSTANCE_SPECIFICATION);
		
		root.addToIDHash(uml2Object);
		
		return uml2Object;
	}
	
	/**
	 * Create an object under the given package
	 * 
	 * @param uml2Package	the package under which the object should be created	
	 * 
	 * @return newy created object
	 */
	public InstanceSpecification createObjectInPackage(
									org.eclipse.uml2.uml.Package uml2Package) {
		
		InstanceSpecification uml2Object = (InstanceSpecification) 
							uml2Package.createPackagedElement("object",  
								 UMLPackage.Literals.INSTANCE_SPECIFICATION);
		
		root.addToIDHash(uml2Object);
		
		return uml2Object;
	}
	
	
	/**
	 * Create a slot in an object.
	 * 
	 * @param uml2Object	the object
	 * 
	 * @return the newly created slot
	 */
	public Slot createSlotInObject(InstanceSpecification uml2Object) {
		
		// The slot gets no defining feature here; that is left to the caller.
		Slot uml2Slot = uml2Object.createSlot();
		
		root.addToIDHash(uml2Slot);
		
		return uml2Slot;
	}

	/**
	 * Create an int attribute in a class.
	 * 
	 * @param uml2Class		the class in which the attribute should be created
	 * @param attributeName	name of the attribute
	 *  
	 * @return newy created attribute
	 */
	public Property createAttributeInClass(
									org.eclipse.uml2.uml.Class uml2Class, 
									String attributeName) {
		
		// The primitive types package must exist, because findPrimitiveType reads it without a
		// null check. If "int" is not found, the attribute is created untyped.
		Type intType = jupeProject.getModelFinder().findPrimitiveType("int");
		
		Property attribute = uml2Class.createOwnedAttribute(attributeName, intType);
		
		// The default value 0 is set even if the type lookup returned null.
		attribute.setIntegerDefaultValue(0);
		
		root.addToIDHash(attribute);
		
		return attribute;
	}

	/**
	 * Create an int attribute in an interface.
	 * 
	 * @param uml2Interface	the interface in which the attribute should be created
	 * @param attributeName	name of the attribute
	 *  
	 * @return newy created attribute
	 */
	public Property createAttributeInInterface(
									Interface uml2Interface, 
									String attributeName) {
		
		// we first create it without a type, the type is set afterwards
		Property attribute = uml2Interface.createOwnedAttribute(attributeName, null );
		
		// Registered before its type is set, unlike in createAttributeInClass.
		root.addToIDHash(attribute);
		
		// add the type
		Type intType = jupeProject.getModelFinder().findPrimitiveType("int");
		
		attribute.setType(intType);
		attribute.setIntegerDefaultValue(0);
		
		return attribute;
	}

	/**
	 * Create a method in a class.
	 * 
	 * @param uml2Class		the class in which the method should be created
	 * @param methodName	name of the method
	 *  
	 * @return newy created method
	 */
	public Operation createMethodInClass(
									org.eclipse.uml2.uml.Class uml2Class, 
									String methodName) {
		
		// Created with no parameters and no return type. Parameters are added afterwards with
		// createParameterInMethod.
		Operation uml2Method = 
			uml2Class.createOwnedOperation(methodName, null, null);

		root.addToIDHash(uml2Method);
		
		return uml2Method;
	}

	/**
	 * Create a method in an interface.
	 * 
	 * @param uml2Interface		the interface in which the method should be created
	 * @param methodName	name of the method
	 *  
	 * @return newy created method
	 */
	public Operation createMethodInInterface(
									Interface uml2Interface, 
									String methodName) {
		
		Operation uml2Method = 
			uml2Interface.createOwnedOperation(methodName, null, null);

		root.addToIDHash(uml2Method);
		
		return uml2Method;
	}

	/**
	 * Create a parameter in a method.
	 * 
	 * @param method		the method in which the parameter should be created
	 * @param parameterName	name of the parameter
	 *  
	 * @return newy created parameter
	 */
	public Parameter createParameterInMethod(
										Operation method,
										String parameterName) {
		
		// The parameter is untyped, so a type has to be set separately.
		Parameter uml2Parameter = method.createOwnedParameter(parameterName, null);
		
		root.addToIDHash(uml2Parameter);
		
		return uml2Parameter;
	}

	/**
	 * Create a comment in a named element
	 * 
	 * @param element		the named element in which a comment should be added
	 *  
	 * @return newy created comment
	 */
	public Comment createComment(NamedElement element) {
		
		Comment comment = element.createOwnedComment();
		
		root.addToIDHash(comment);

		return comment;
	}
	
	/**
	 * Create a simple association between two uml2 classes.
	 * 
	 * @param start		the class at the start
	 * @param end		the class at the end
	 *  
	 * @return newy created association
	 */
	public Association createAssociation(
									Classifier start, 
									Classifier end) {
		
		// notifications are turned off during the creation, 
		// then turned back on
		root.getUML2Model().eSetDeliver(false);
		
		// Built detached from the model, so creating its ends notifies none of the model's
		// adapters.
		Association uml2Association = UMLFactory.eINSTANCE.createAssociation();
		
		Property firstEnd = uml2Association.createOwnedEnd(null, start);
		uml2Association.createOwnedEnd(null, end);
		// Only the first end, typed by start, carries the aggregation kind. The three association
		// methods differ only in this literal.
		firstEnd.setAggregation(AggregationKind.NONE_LITERAL);
		
		// This is the step that would notify the model's adapters. eSetDeliver acts on the model
		// object alone.
		root.getUML2Model().getPackagedElements().add(uml2Association);
		
		root.getUML2Model().eSetDeliver(true);
		
		root.addToIDHash(uml2Association);
		
		return uml2Association;
	}
	
	/**
	 * Create an aggregation relationship between two uml2 classes.
	 * 
	 * @param start		the class at the start
	 * @param end		the class at the end
	 *  
	 * @return newy created association
	 */
	public Association createAggregation(
			Classifier start, 
			Classifier end) {

		// notifications are turned off during the creation, 
		// then turned back on
		root.getUML2Model().eSetDeliver(false);
	
		Association uml2Association = UMLFactory.eINSTANCE.createAssociation();
		
		Property firstEnd = uml2Association.createOwnedEnd(null, start);
		uml2Association.createOwnedEnd(null, end);
		firstEnd.setAggregation(AggregationKind.SHARED_LITERAL);
		
		root.getUML2Model().getPackagedElements().add(uml2Association);
		
		root.getUML2Model().eSetDeliver(true);

		root.addToIDHash(uml2Association);
		
		return uml2Association;
	}
	
	/**
	 * Create an composition relationship between two uml2 classes.
	 * 
	 * @param start		the class at the start
	 * @param end		the class at the end
	 *  
	 * @return newy created association
	 */
	public Association createComposition(
			Classifier start, 
			Classifier end) {
	
		// notifications are turned off during the creation, 
		// then turned back on
		root.getUML2Model().eSetDeliver(false);
		
		Association uml2Association = UMLFactory.eINSTANCE.createAssociation();

		Property firstEnd = uml2Association.createOwnedEnd(null, start);
		uml2Association.createOwnedEnd(null, end);
		firstEnd.setAggregation(AggregationKind.COMPOSITE_LITERAL);
		
		root.getUML2Model().getPackagedElements().add(uml2Association);

		root.getUML2Model().eSetDeliver(true);
		
		root.addToIDHash(uml2Association);

		return uml2Association;
	}
	
	/**
	 * Create an generalization relationship between two uml2 classes.
	 * 
	 * @param specificClass - the specific class
	 * @param generalClass  - the general class
	 * 
	 * @return newy created generalization
	 */
	public Generalization createGeneralization(
										org.eclipse.uml2.uml.Class specificClass, 
										org.eclipse.uml2.uml.Class generalClass) {
		
		Generalization uml2Generalization = 
			specificClass.createGeneralization(generalClass);
			
		// Relationships get a RemoveAdapter rather than a synchronisation handler, and no type
		// name is registered for them.
		uml2Generalization.eAdapters().add(new RemoveAdapter());
		
		root.addToIDHash(uml2Generalization);
			
		return uml2Generalization;
	}
	
	/**
	 * Create an generalization relationship between two uml2 interfaces.
	 * 
	 * @param specificInterface - the specific interface
	 * @param generalInterface  - the general interface
	 * 
	 * @return newy created generalization
	 */
	public Generalization createGeneralization(
										Interface specificInterface, 
										Interface generalInterface) {
		
		Generalization uml2Generalization = 
			specificInterface.createGeneralization(generalInterface);
		
		uml2Generalization.eAdapters().add(new RemoveAdapter());
		
		root.addToIDHash(uml2Generalization);

		return uml2Generalization;
	}
	
	/**
	 * Create an interface realization relationship between a class and 
	 * and interface.
	 * 
	 * @param uml2Class		the uml2 class
	 * @param uml2Interface	the uml2 interface which is being realized
	 * 
	 * @return newy created interface realization
	 */
	public InterfaceRealization createInterfaceRealization(
											org.eclipse.uml2.uml.Class uml2Class, 
											Interface uml2Interface) {
		
		InterfaceRealization uml2InterfaceRealization = 
			uml2Class.createInterfaceRealization(null, uml2Interface);
		
		uml2InterfaceRealization.eAdapters().add(new RemoveAdapter());
		
		root.addToIDHash(uml2InterfaceRealization);
		
		return uml2InterfaceRealization;
	}

	
	/**
	 * Create an dependency between two uml2 elements 
	 * 
	 * @param client 	 - the class which depends on the supplier	
	 * @param supplier	 - the supplier. This can be an interface or a class
	 * @return newly created depedency
	 */
	public Dependency createDependency(NamedElement client, NamedElement supplier) {
		
		// notifications are turned off during the creation
		root.getUML2Model().eSetDeliver(false);
		
		// Delivery is off on the model object only. If the dependency lands in a nested package,
		// that package's own adapters, such as PackageHandler, are still notified.
		Dependency uml2Dependency = client.createDependency(supplier);
		
				
		root.getUML2Model().eSetDeliver(true);		// turn the notify back on 

		root.addToIDHash(uml2Dependency);
		
		return uml2Dependency;
	}
	
	/**
	 * Destroy a UML2 element contained in the model.<br>
	 * 
	 * The names of the types it holds (the element itself if it is a type,
	 * or all the types nested in it if it is a package) are unregistered
	 * before the destruction.
	 * 
	 * @param elementToDestroy	the element to destroy
	 */
	public void destroyElement(Element elementToDestroy) {
		
		String absoluteName = null;
		
		// unregister the type names before destroying
		if(elementToDestroy instanceof Type) {
		
			// Names are unregistered before destroy() detaches the element from the model.
			absoluteName = root.getAbsoluteName( (Type) elementToDestroy );
			
			root.unregisterTypeName(absoluteName);
			
		} else if(elementToDestroy instanceof org.eclipse.uml2.uml.Package) {
			
			org.eclipse.uml2.uml.Package pkg = 
				(org.eclipse.uml2.uml.Package) elementToDestroy;
			
			for(Type type : getAllOwnedTypes(pkg)) {
				
				absoluteName = root.getAbsoluteName( type );
			
				root.unregisterTypeName(absoluteName);
			}
		}
		
		// Elements that are neither types nor packages are destroyed without touching the
		// type-name registry.
		elementToDestroy.destroy();
	}
	
	
	/**
	 * Return all the types owned directly or indirectly
	 * (through nested packages) by a package
	 * 
	 * @param pkg	the package in which we search all the nested types
	 * @return set of all types which belong to this package (directly
	 * 	or indirectly	)
	 */

	private Set<Type> getAllOwnedTypes(org.eclipse.uml2.uml.Package pkg) {
		
		// A set, so a type reached twice is kept once.
		Set<Type> types = new HashSet<Type>();

		Iterator iter = pkg.getOwnedTypes().iterator();
		while(iter.hasNext()) {
			
			Type type = (Type) iter.next();
			
			types.add(type);
		}

		// Only nested packages are recursed into, so types owned by other types are not collected.
		iter = pkg.getOwnedMembers().iterator();
		while(iter.hasNext()) {
			
			Element member = (Element) iter.next();
			
			if(member instanceof org.eclipse.uml2.uml.Package) {
				types.addAll( getAllOwnedTypes((org.eclipse.uml2.uml.Package)member));
			}
		}
		
		return types;
	}

}
