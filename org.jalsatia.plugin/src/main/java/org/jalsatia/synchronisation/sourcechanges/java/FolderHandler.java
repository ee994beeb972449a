package org.jalsatia.synchronisation.sourcechanges.java;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.sourcechanges.IChangeHandler;

/**
 * Brings the Java packages (the package folders of the source folders) into the UML2 model.
 */
public class FolderHandler extends AbstractHandler implements IChangeHandler {

	public FolderHandler(JupeProject jupeProject) {
		super(jupeProject);
	}

	/**
	 * Finds or creates every package of the dotted name, e.g. a, a.b and a.b.c for a.b.c.
	 */
	public List<Element> add(String absoluteName) {
		// The list handed back is the inherited concernedElements field itself, so the next call
		// on this handler clears and refills what an earlier caller got.
		concernedElements.clear();
		org.eclipse.uml2.uml.Package parent = getModelRoot().getUML2Model();
		// For "a.b.c" the segments are a, b and c; existing nested packages are reused and only
		// missing ones are created, so the list ends with the package for the last segment.
		for (String segment : absoluteName.split("\\.")) {
			org.eclipse.uml2.uml.Package uml2Package = parent.getNestedPackage(segment);
			if (uml2Package == null) {
				uml2Package = factory.createPackageInPackage(parent, segment);
			}
			concernedElements.add(uml2Package);
			parent = uml2Package;
		}
		return concernedElements;
	}

	public List<Element> add(IResource resource) {
		return add(resource, true);
	}

	/**
	 * Source folders, the default package and folders that are no Java package give no element.
	 */
	public List<Element> add(IResource resource, boolean forceCreate) {
		concernedElements.clear();
		String absoluteName = getPackageName(resource);
		if (absoluteName == null) {
			return concernedElements;
		}
		// With forceCreate an existing package is an error; without it, add reuses existing
		// packages and creates only the missing ones.
		if (forceCreate && getModelFinder().findPackage(absoluteName) != null) {
			throw new JupeExceptionLogOnly("Trying to create element that already exists: " + absoluteName);
		}
		return add(absoluteName);
	}

	public void remove(IResource resource) {
		String absoluteName = getPackageName(resource);
		if (absoluteName == null) {
			return;
		}
		org.eclipse.uml2.uml.Package uml2Package = getModelFinder().findPackage(absoluteName);
		if (uml2Package != null) {
			factory.destroyElement(uml2Package);
		}
	}

	/**
	 * packages have no content of their own
	 */
	public void change(IResource resource) {
	}

	/**
	 * Renames the package or moves it, with its content, to its new parent package.
	 */
	public void rename(IResource resource, IPath oldPath) {
		String oldAbsoluteName = getOldAbsoluteName(oldPath, resource);
		String newAbsoluteName = getPackageName(resource);
		if (oldAbsoluteName == null || newAbsoluteName == null) {
			return;
		}
		org.eclipse.uml2.uml.Package uml2Package = getModelFinder().findPackage(oldAbsoluteName);
		if (uml2Package == null) {
			return;
		}
		// For "a.b.c" lastDot is 3, so the parent "a.b" is found or created and the package is
		// renamed "c"; without a dot lastDot is -1, the model root is the parent and the whole
		// name is kept.
		int lastDot = newAbsoluteName.lastIndexOf('.');
		org.eclipse.uml2.uml.Package newParent = getModelRoot().getUML2Model();
		if (lastDot > 0) {
			add(newAbsoluteName.substring(0, lastDot));
			// The last element added is the deepest package of the parent path, which is the new
			// owner.
			newParent = (org.eclipse.uml2.uml.Package) concernedElements.getLast();
		}
		// Adding to the containment list of the new parent takes the package, with its content,
		// out of its old owner.
		newParent.getPackagedElements().add(uml2Package);
		uml2Package.setName(newAbsoluteName.substring(lastDot + 1));
	}

	/**
	 * @return the name of the Java package of the folder, or null if it is none
	 */
	private String getPackageName(IResource resource) {
		// JavaCore.create gives null for resources that are no Java element, and null fails the
		// instanceof test, so such folders give null.
		IJavaElement javaElement = JavaCore.create(resource);
		if (javaElement instanceof IPackageFragment && !((IPackageFragment) javaElement).isDefaultPackage()) {
			return javaElement.getElementName();
		}
		return null;
	}
}
