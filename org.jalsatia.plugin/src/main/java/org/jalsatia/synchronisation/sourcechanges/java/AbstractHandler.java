package org.jalsatia.synchronisation.sourcechanges.java;

import java.util.LinkedList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.uml2model.UML2ModelFactory;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Common part of the handlers that bring Java source changes into the UML2 model.
 */
public abstract class AbstractHandler {

	protected JupeProject jupeProject;

	protected UML2ModelFactory factory;

	/** the model elements found or created by the last call */
	protected LinkedList<Element> concernedElements = new LinkedList<Element>();

	protected AbstractHandler(JupeProject jupeProject) {
		this.jupeProject = jupeProject;
		this.factory = jupeProject.getModelFactory();
	}

	protected UML2ModelFinder getModelFinder() {
		return jupeProject.getModelFinder();
	}

	protected UML2ModelRoot getModelRoot() {
		return jupeProject.getModelRoot();
	}

	/**
	 * @param oldPath -
	 *            the former workspace path of a file or package folder
	 * @param newResource -
	 *            the resource at its new place
	 * @return the dotted name the old path had in its source folder, e.g. a.b.Foo for
	 *         /project/src/a/b/Foo.java, or null if it was in no source folder of the project
	 */
	protected String getOldAbsoluteName(IPath oldPath, IResource newResource) {
		try {
			// The resource has already moved, so the old path is matched against the source
			// folders of the project it is in now. A path from another project matches none and
			// gives null.
			for (IPackageFragmentRoot root : JavaCore.create(newResource.getProject()).getPackageFragmentRoots()) {
				// isPrefixOf compares whole segments, so a root /p/src does not match an old path
				// under /p/src2.
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE && root.getPath().isPrefixOf(oldPath)) {
					// Example: root /p/src has 2 segments, so /p/src/a/b/Foo.java gives a/b/Foo
					// and then a.b.Foo. A package folder /p/src/a/b has no extension and gives
					// a.b.
					return oldPath.removeFirstSegments(root.getPath().segmentCount()).removeFileExtension()
							.toString().replace('/', '.');
				}
			}
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly(e, "problem while accessing source folders of "
					+ newResource.getProject().getName());
		}
		return null;
	}
}
