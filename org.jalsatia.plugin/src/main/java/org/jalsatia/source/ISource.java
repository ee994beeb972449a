package org.jalsatia.source;

/**
 * The source code side of a project, independent of the language.
 */
public interface ISource {

	/**
	 * @param absoluteName -
	 *            the dotted name of a class or interface
	 * @return the classifier of the source, or null if there is none
	 */
	Object getClassifierFromSource(String absoluteName);

	/**
	 * @param absoluteName -
	 *            the dotted name of a package
	 * @return the package of the source, or null if there is none
	 */
	Object getPackageFromSource(String absoluteName);

	/**
	 * @param absoluteTypeName -
	 *            the dotted name of a type
	 * @return true, if the type is the language's string type
	 */
	boolean isStringType(String absoluteTypeName);
}
