package org.jalsatia.uml2model;

import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.PrimitiveType;

/**
 * Use to Find elements inside a UML2 model   
 *
 */
public class UML2ModelFinder {
	
	/** The root of the model in which we are searching */
	private UML2ModelRoot modelRoot;
	
	public UML2ModelFinder(UML2ModelRoot root) {
		
		modelRoot = root;
	}
	

	/**
	 * Find a class in the UML2Model according to the absolute name
	 * in parameter
	 * 
	 * @param absoluteName - absolute name of the class we search
	 * @return the class if found, null otherwise
	 */
	public org.eclipse.uml2.uml.Class findClass(String absoluteName) {
		
		// Depth-first search from the model's owned elements. The first class whose absolute name
		// matches is returned, in list order.
		EList eList = modelRoot.getUML2Model().getOwnedElements();
		ListIterator listIterator = eList.listIterator();
		
		return findClassInIterator(listIterator, absoluteName);
	}
	
	
	/**
	 * Find a class in an iterator
	 * 
	 * @param listIterator - iterator in which we search
	 * @param absoluteName - absolute name of the class
	 * @return the class if found, null otherwise
	 */
	private org.eclipse.uml2.uml.Class findClassInIterator(ListIterator listIterator, String absoluteName) {
		
		while(listIterator.hasNext()) {
			
			Object nextElement = listIterator.next();
			
			// Elements that are not NamedElement are skipped together with everything they own.
			if(!(nextElement instanceof NamedElement)) continue;
			
			NamedElement listElement = (NamedElement) nextElement;
			
			if(listElement instanceof org.eclipse.uml2.uml.Class) {
				
				org.eclipse.uml2.uml.Class uml2Class = (org.eclipse.uml2.uml.Class) listElement;
				
				// The absolute name is recomputed for every class visited, so each lookup walks
				// the model without any index.
				if(modelRoot.getAbsoluteName(uml2Class).equals(absoluteName)) {
					
					return uml2Class;
				}
			}
			
			// recursively search in nested elements
			EList eList = listElement.getOwnedElements();
			ListIterator newListIterator = eList.listIterator();

			// Recursion goes into every named element, not only packages, so classes nested in
			// classes or interfaces are found too.
			org.eclipse.uml2.uml.Class nestedClass = findClassInIterator(newListIterator, absoluteName);
			if(nestedClass != null) {
				return nestedClass;
			}
		}
			
		return null;
	}

	/**
	 * Find an interface in the UML2Model according to the absolute name
	 * in parameter
	 * 
	 * @param absoluteName - absolute name of the interface we search
	 * @return the interface if found, null otherwise
	 */
	public Interface findInterface(String absoluteName) {
		
		EList eList = modelRoot.getUML2Model().getOwnedElements();
		ListIterator listIterator = eList.listIterator();
		
		return findInterfaceInIterator(listIterator, absoluteName);
	}
	
	
	/**
	 * Find an interface with the given absolute name in an iterator
	 * 
	 * @param listIterator - iterator in which we search
	 * @param absoluteName - absolute name of the interface
	 * @return the interface if found, null otherwise
	 */
	private Interface findInterfaceInIterator(ListIterator listIterator, String absoluteName) {
		
		while(listIterator.hasNext()) {
			
			Object nextElement = listIterator.next();
			
			if(!(nextElement instanceof NamedElement)) continue;
			
			NamedElement listElement = (NamedElement) nextElement;
			
			if(listElement instanceof Interface) {
				
				Interface uml2Interface = (Interface) listElement;
				
				if(modelRoot.getAbsoluteName(uml2Interface).equals(absoluteName)) {
					
					return uml2Interface;
				}
			}
			
			// recursively search in nested elements
			EList eList = listElement.getOwnedElements();
			ListIterator newListIterator = eList.listIterator();

			// As in findClassInIterator, interfaces nested in any named element are searched.
			Interface nestedInterface = 
				findInterfaceInIterator(newListIterator, absoluteName);
			
			if(nestedInterface != null) {
				return nestedInterface;
			}
		}
			
		return null;
	}

	/**
	 * Find a classifier (this is a class or an interface) in the 
	 * UML2Model according to the absolute name in parameter
	 * 
	 * @param absoluteName	absolute name of the classifier we want
	 * @return the classifier if found, otherwise null
	 */
	public Classifier findClassifier(String absoluteName) {
		
		Classifier classifier = null;
		
		// Classes are searched first, so if a class and an interface share an absolute name, the
		// class is returned.
		classifier = this.findClass(absoluteName);
		
		if(classifier == null) {
			
			classifier = this.findInterface(absoluteName);
		}
		
		return classifier;
	}
	
	/**
	 * Find a package in the UML2Model according to the absolute name
	 * in parameter
	 * 
	 * @param absoluteName - absolute name of the package we search
	 * @return the package if found, null otherwise
	 */
	public org.eclipse.uml2.uml.Package findPackage(String absoluteName) {
		
		EList eList = modelRoot.getUML2Model().getOwnedElements();
		ListIterator listIterator = eList.listIterator();
		
		return findPackageInIterator(listIterator, absoluteName);
	}
	
	/**
	 * Find a package with the given absolute name in an iterator
	 * 
	 * @param listIterator - iterator in which we search
	 * @param absoluteName - absolute name of the package
	 * @return the package if found, null otherwise
	 */
	private org.eclipse.uml2.uml.Package findPackageInIterator(
									ListIterator listIterator, 
									String absoluteName) {
		
		while(listIterator.hasNext()) {
			
			Object nextElement = listIterator.next();
			
			if(!(nextElement instanceof NamedElement)) continue;
			
			NamedElement listElement = (NamedElement) nextElement;
			
			if(listElement instanceof org.eclipse.uml2.uml.Package) {
				
				org.eclipse.uml2.uml.Package uml2Package = 
					(org.eclipse.uml2.uml.Package) listElement;
				
				if(modelRoot.getAbsoluteName(uml2Package).equals(absoluteName)) {
					
					return uml2Package;
				}
			}
			
			// recursively search in nested elements
			EList eList = listElement.getOwnedElements();
			ListIterator newListIterator = eList.listIterator();

			org.eclipse.uml2.uml.Package nestedPackage = 
				findPackageInIterator(newListIterator, absoluteName);
			
			if(nestedPackage != null) {
				return nestedPackage;
			}
		}
			
		return null;
	}
	
	/**
	 * Find a primitive type given its name
	 * 
	 * @param typeName	the name of the primitive type to find
	 * 
	 * @return the found primitive type. Null if there is no
	 * 			primitive type with the given name
	 */
	public Classifier findPrimitiveType(String typeName) {
		
		// The primitive types package must exist; if it is missing, getNestedPackage returns null
		// and the iteration below fails. This literal must stay identical to the one filtered in
		// PackageHandler.
		org.eclipse.uml2.uml.Package primitiveTypesPackage = modelRoot.getUML2Model().getNestedPackage("JupePrimititvesTypesPackage");
		
		Iterator iterator = primitiveTypesPackage.getOwnedElements().iterator();
		while(iterator.hasNext()) {
			
			Element element = (Element) iterator.next();
			
			if(element instanceof PrimitiveType) {
				
				PrimitiveType primitiveType = (PrimitiveType) element;
				
				// Matched by simple name, case-sensitive. The first match in list order is
				// returned.
				if(primitiveType.getName().equals(typeName)) {
					return primitiveType;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Find an unresolved type given its name
	 * 
	 * @param name	the name of the unresolved type to find
	 * 
	 * @return the found unresolved type. Null if there is no
	 * 			unresolved type with the given name
	 */
	public Classifier findUnresolvedType(String name) {
		
		// Rejected up front, since the equals call below would otherwise just find no match.
		if(name == null) throw new IllegalArgumentException("The name cannot be null.");
		
		org.eclipse.uml2.uml.Package unresolvedTypesPackage =
			modelRoot.getUML2Model().getNestedPackage("JupeUnresolvedTypesPackage");
		
		// Same precondition as findPrimitiveType: the unresolved types package must already exist.
		Iterator iterator = unresolvedTypesPackage.getOwnedElements().iterator();
		while(iterator.hasNext()) {
			
			Element element = (Element) iterator.next();
			
			if(element instanceof Classifier) {
				
				String typeName = ((Classifier) element).getName();
				
				// Compared by simple name only, because unresolved types are created directly in
				// this one package.
				if(typeName.equals(name)) {
					return (Classifier) element;
				}
			}
		}
		
		return null;
	}
}
