package org.jalsatia.synchronisation.umlchanges.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;

/**
 * Handler for packages changes
 *
 */
public class PackageHandler extends JavaContainerHandler {
	
	/** The uml2 package on which the changes are made */
	private org.eclipse.uml2.uml.Package uml2Package;
	
	public PackageHandler(JupeProject jupeProject) {
		super(jupeProject);
	}

	@Override
	public void notifyChanged(Notification msg) {
		
		// This handler is attached only to packages (see UML2ModelFactory). Any other target is
		// rejected before the notification or target is recorded.
		if( !(getTarget() instanceof org.eclipse.uml2.uml.Package) ) {
			
			throw new IllegalArgumentException(
					"wrong target type: " +
					getTarget().getClass().getSimpleName()
			);
		}

		// Stored before dispatch because handleAdd and handleRemove read the notification from
		// this field rather than taking it as an argument.
		super.msg = msg;
		
		uml2Package = (org.eclipse.uml2.uml.Package) getTarget();

		// With no workspace project there is nowhere to mirror the change, so the notification is
		// dropped after the target has been recorded.
		if(workspaceProject == null) return;
		
		handle(msg.getEventType());
	}
	
	
	/**
	 * Create a package in java based on the given uml2 package
	 *  
	 * @param newPackage	the newly created uml2 package
	 */
	protected void createPackage(org.eclipse.uml2.uml.Package newPackage) {
		
		String absoluteName = getModelRoot().getAbsoluteName(newPackage);
		
		try {
			getSourceFolder().createPackageFragment(absoluteName, false, null);
		} catch (JavaModelException ex) {
			
			// JDT failures are not passed on as JavaModelException. They are wrapped with the
			// package and project name and only logged.
			throw new JupeExceptionLogOnly(
					"problem while creating package " 
					+ absoluteName + " in " 
					+ workspaceProject.getName() + " : " 
					+ ex.toString());
		}
	}

	@Override
	protected void handleAdd() {
		
		// While SyncBlock blocks Java source changes, model additions are not mirrored to Java at
		// all.
		if(SyncBlock.getInstance().isJavaSourceBlocked()) return;
		
		Object newValue = msg.getNewValue();
		
		if(newValue instanceof NamedElement) {
			
			NamedElement namedElement = (NamedElement) newValue;
			if(namedElement.getName() != null) {
				// The two internal packages holding primitive and unresolved types have no Java
				// counterpart. These literals must match, letter for letter, the names looked up
				// in UML2ModelFinder and UML2ModelFactory.
				if(	namedElement.getName().equals("JupePrimititvesTypesPackage") ||
					namedElement.getName().equals("JupeUnresolvedTypesPackage")	) {
					
					return;
				}
			}
		}
		
		if(	newValue instanceof org.eclipse.uml2.uml.Class ||
			newValue instanceof Interface) {
			
			createClassOrInterface((Classifier) newValue);
			
		} else if(newValue instanceof org.eclipse.uml2.uml.Package) {
			
			createPackage( (org.eclipse.uml2.uml.Package)newValue );
			
		} else if(newValue instanceof Dependency) {
			
			JupePlugin.getDefault().println("PackageHandler: dependency added - ignored");
		
		} else if(newValue instanceof InstanceSpecification) {
			
			JupePlugin.getDefault().println("PackageHandler: object added - ignored");
		
		} else if(newValue instanceof Comment) {
			
			// nop
		
        } else {
			
			// Any other added element is only logged through JupeExceptionLogOnly, and nothing is
			// created.
			throw new JupeExceptionLogOnly("unexpected type added: " + newValue.getClass().getName());
		}
	}

	/**
	 * Create a class or interface in java based on the given classifier.
	 * 
	 * @param uml2Classifier	the classifier to create in java
	 */
	protected void createClassOrInterface(Classifier uml2Classifier) {
		
		// let us determine the package in which the class to create is
		IPackageFragment packageFragment = 
			getPackage( getModelRoot().getAbsoluteName(uml2Package) );

		// The Java type goes into the package this handler watches, so the classifier is taken to
		// be owned directly by it. Anything that is not a Class becomes an interface; callers pass
		// only a Class or an Interface.
		if(uml2Classifier instanceof org.eclipse.uml2.uml.Class) {
			
			// For a class named Foo the unit body is "public class Foo {\n\n}".
			createType(	packageFragment, 
						uml2Classifier.getName(), 
						"public class " + uml2Classifier.getName() + " {\n\n}");
		} else {
		
			createType(	packageFragment, 
						uml2Classifier.getName(), 
						"public interface " + uml2Classifier.getName() + " {\n\n}");
		}

	}

	@Override
	protected void handleRemove() {
		
		if(SyncBlock.getInstance().isJavaSourceBlocked()) return;
		
		Object oldValue = msg.getOldValue();

		// Removed comments, objects and other elements are ignored without logging, unlike in
		// handleAdd.
		// An element moved to another owner still has one: its Java source is moved, not removed.
		if( oldValue instanceof org.eclipse.uml2.uml.Class ||
			oldValue instanceof Interface ) {
			
			if(((Classifier) oldValue).getOwner() != null)
				moveClassOrInterface((Classifier) oldValue);
			else
				removeClassOrInterface((Classifier) oldValue);
			
		} else if(oldValue instanceof org.eclipse.uml2.uml.Package) {
			
			if(((org.eclipse.uml2.uml.Package) oldValue).getOwner() != null)
				movePackage((org.eclipse.uml2.uml.Package) oldValue);
			else
				removePackage((org.eclipse.uml2.uml.Package) oldValue);
			
		} else if(oldValue instanceof Dependency) {
			
			JupePlugin.getDefault().println("PackageHandler: dependency removed");
		}
	}

	/**
	 * Remove the Java package corresponding to the given
	 * uml2 package 
	 * 
	 * @param uml2PackageToDelete	the uml2 package to be destroyed
	 */
	protected void removePackage(org.eclipse.uml2.uml.Package uml2PackageToDelete) {
		
		// we first have to remove all packages inside this package
		Iterator iter = uml2PackageToDelete.getOwnedElements().iterator();
		// Nested packages are removed depth-first, so each child's Java package goes before its
		// parent's.
		while(iter.hasNext()) {
			Element e = (Element) iter.next();
			if(e instanceof org.eclipse.uml2.uml.Package) {
				removePackage( (org.eclipse.uml2.uml.Package) e );
			}
		}
		
		// Built from the watching package's absolute name plus the removed package's name, which
		// (detached from its owner) runs from the removed package down. With target a.b removing c, this
		// yields a.b.c; at the model root just c.
		String parentName = getModelRoot().getAbsoluteName(uml2Package);
		String absoluteName = (parentName.length() == 0 ? "" : parentName + ".") + 
							  getModelRoot().getAbsoluteName(uml2PackageToDelete);
		
		remove(getPackage(absoluteName));
	}

	/**
	 * Remove the Java class or interface corresponding to the given
	 * classifier
	 * 
	 * @param classifier	the uml2 classifier to be removed
	 */
	protected void removeClassOrInterface(Classifier classifier) {
		
		// let us determine the package in which the class to delete is
		IPackageFragment packageFragment = 
			getPackage( getModelRoot().getAbsoluteName(uml2Package) );

		IType type = getType(packageFragment, classifier.getName());
		
		// If no matching Java type is found, nothing is deleted. Otherwise the whole compilation
		// unit is removed, not just the type.
		if(type != null)
			remove(type.getCompilationUnit());
	}

	/**
	 * Move the compilation unit of a classifier that another package owns now into the Java
	 * package of that owner; JDT makes its package declaration follow.
	 * 
	 * @param classifier	the uml2 classifier moved out of this package
	 */
	protected void moveClassOrInterface(Classifier classifier) {
		
		IType type = getType(getPackage( getModelRoot().getAbsoluteName(uml2Package) ), classifier.getName());
		String newPackageName = getModelRoot().getAbsoluteName( (NamedElement) classifier.getOwner() );
		
		try {
			if(type != null)
				type.getCompilationUnit().move(getSourceFolder().createPackageFragment(newPackageName, true, null),
						null, null, false, null);
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while moving " + classifier.getName() + " to package '"
					+ newPackageName + "' : " + ex.toString());
		}
	}

	/**
	 * Move the Java package of a package that another package owns now, with its compilation
	 * units and sub-packages, to its new absolute name
	 * 
	 * @param movedPackage	the uml2 package moved out of this package
	 */
	protected void movePackage(org.eclipse.uml2.uml.Package movedPackage) {
		
		String parentName = getModelRoot().getAbsoluteName(uml2Package);
		String oldName = (parentName.length() == 0 ? "" : parentName + ".") + movedPackage.getName();
		String newName = getModelRoot().getAbsoluteName(movedPackage);
		
		try {
			List<String> names = new ArrayList<String>();
			for(IJavaElement javaPackage : getSourceFolder().getChildren()) {
				if(javaPackage.getElementName().equals(oldName) || javaPackage.getElementName().startsWith(oldName + "."))
					names.add(javaPackage.getElementName());
			}
			// sub-packages first, so that each leaves its old folder empty and JDT removes it
			Collections.sort(names, Collections.reverseOrder());
			for(String name : names)
				getPackage(name).rename(newName + name.substring(oldName.length()), false, null);
			// JDT also removes the folders the move left empty; the package of this handler stays
			if(parentName.length() > 0)
				getSourceFolder().createPackageFragment(parentName, true, null);
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while moving package " + oldName + " to " + newName
					+ " : " + ex.toString());
		}
	}

	@Override
	protected void handleChange() {
		
		if(SyncBlock.getInstance().isJavaSourceBlocked()) return;
		
	}
	
}
