package org.jalsatia.source.java;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.source.ISource;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * The Java sources of a project: the compilation units and packages of its source folders.
 */
public class JavaSource implements ISource {

	private static final String JAVA_LANG_STRING = "java.lang.String";

	private IJavaProject javaProject;

	public JavaSource(IProject project) {
		javaProject = JavaCore.create(project);
	}

	/**
	 * @return the {@link IType} of a source folder with the given name, or null
	 */
	public Object getClassifierFromSource(String absoluteName) {
		try {
			// findType searches the whole classpath of the project, libraries included, and gives
			// null for an unknown name.
			IType type = javaProject.findType(absoluteName);
			// types of libraries are no source of the project
			if (type != null && !type.isBinary()) {
				return type;
			}
			return null;
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly(e, "problem while searching type " + absoluteName + " in "
					+ javaProject.getElementName());
		}
	}

	/**
	 * @return the existing {@link IPackageFragment} of a source folder with the given name, or null
	 */
	public Object getPackageFromSource(String absoluteName) {
		try {
			// Source folders are tried in the order getPackageFragmentRoots gives them. A package
			// present in several of them is returned from the first one.
			for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
					IPackageFragment fragment = root.getPackageFragment(absoluteName);
					// getPackageFragment gives a handle whether or not the package is there, so
					// only one that exists is returned.
					if (fragment.exists()) {
						return fragment;
					}
				}
			}
			return null;
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly(e, "problem while searching package " + absoluteName + " in "
					+ javaProject.getElementName());
		}
	}

	/**
	 * Unresolved types keep the name they were typed with, e.g. String, below the hidden package
	 * of unresolved types.
	 */
	public boolean isStringType(String absoluteTypeName) {
		// Removes the unresolved-types prefix once, at the start. That package followed by
		// ".String" becomes "String", and "java.lang.String" stays as it is.
		String name = absoluteTypeName.replaceFirst("^" + UML2ModelRoot.UNRESOLVED_TYPES_PACKAGE + "\\.", "");
		return name.equals(JAVA_LANG_STRING) || name.equals("String");
	}
}
