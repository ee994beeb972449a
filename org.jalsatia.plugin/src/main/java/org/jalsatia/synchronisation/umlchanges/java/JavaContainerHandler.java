package org.jalsatia.synchronisation.umlchanges.java;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ISourceManipulation;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.umlchanges.AbstractContainerHandler;

/**
 * Handler for UML2 containers whose changes are written to the Java sources of the project
 */
public abstract class JavaContainerHandler extends AbstractContainerHandler {

	protected JavaContainerHandler(JupeProject jupeProject) {
		super(jupeProject);
	}

	/**
	 * @return the first source folder of the project
	 */
	protected IPackageFragmentRoot getSourceFolder() {
		try {
			// Only the first source folder in classpath order is used, so packages and types in
			// any other source folder are never found here.
			for (IPackageFragmentRoot root : JavaCore.create(workspaceProject).getPackageFragmentRoots()) {
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE)
					return root;
			}
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly(ex, "problem while reading the source folders of " + workspaceProject.getName());
		}
		// A project without a source folder makes every package and type lookup fail with a
		// log-only exception.
		throw new JupeExceptionLogOnly("no source folder in " + workspaceProject.getName());
	}

	/**
	 * @param absoluteName	dotted name of the package, "" for the default package
	 * @return the package of that name in the source folder (it may not exist)
	 */
	protected IPackageFragment getPackage(String absoluteName) {
		return getSourceFolder().getPackageFragment(absoluteName);
	}

	/**
	 * Create a compilation unit holding a type, and its package if that is missing
	 */
	protected void createType(IPackageFragment packageFragment, String typeName, String contents) {
		try {
			// The missing package is created with force, parent folders included, before the unit
			// goes in.
			if (!packageFragment.exists())
				getSourceFolder().createPackageFragment(packageFragment.getElementName(), true, null);
			// With force false, an existing unit of that name makes JDT throw, and that is only
			// logged.
			ICompilationUnit unit = packageFragment.createCompilationUnit(typeName + ".java", contents, false, null);
			// contents holds no package line, so the declaration is added here; a unit in the
			// default package gets none.
			if (!packageFragment.isDefaultPackage())
				unit.createPackageDeclaration(packageFragment.getElementName(), null);
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while creating type " + typeName + " in "
					+ workspaceProject.getName() + " : " + ex.toString());
		}
	}

	/**
	 * @return the type declared in the compilation unit of its name, or null if there is none
	 */
	protected IType getType(IPackageFragment packageFragment, String typeName) {
		// Only the unit named after the type is searched: Foo is looked for in Foo.java, not in
		// another unit of the package.
		IType type = packageFragment.getCompilationUnit(typeName + ".java").getType(typeName);
		return type.exists() ? type : null;
	}

	/**
	 * Delete a compilation unit or a package, if it still exists
	 */
	protected void remove(ISourceManipulation element) {
		// Elements that no longer exist are skipped, so removing one twice does nothing.
		if (!((IJavaElement) element).exists())
			return;
		try {
			element.delete(true, null);
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while removing " + ((IJavaElement) element).getElementName()
					+ " in " + workspaceProject.getName() + " : " + ex.toString());
		}
	}
}
