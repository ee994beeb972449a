package org.jalsatia.synchronisation;

import org.eclipse.uml2.uml.Type;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.uml2model.UML2ModelFinder;

/**
 * Type lookup shared by the diagram elements.
 */
public class Util {

	/**
	 * Finds the type with the given name: a primitive type, a classifier of the model, or a
	 * classifier of the source, which is then brought into the model. Any other name gives an
	 * unresolved type, which is resolved when a classifier of that name is created.
	 * 
	 * @param absTypeName -
	 *            the dotted name of the type
	 * @param jupeProject -
	 *            the project whose model holds the type
	 * @return the type, never null
	 */
	public static Type findOrCreateType(String absTypeName, JupeProject jupeProject) {
		UML2ModelFinder finder = jupeProject.getModelFinder();
		// Lookup order: primitive type, classifier of the model, classifier of the source, then an
		// unresolved type.
		Type type = finder.findPrimitiveType(absTypeName);
		if (type == null) {
			type = finder.findClassifier(absTypeName);
		}
		if (type == null && jupeProject.getSource().getClassifierFromSource(absTypeName) != null) {
			// the type comes from the source, so it must not be written back to it
			SyncBlock.getInstance().setJavaSourceBlocked(true);
			try {
				// The add by name returns an element list, not the classifier, so the finder is
				// asked again afterwards.
				jupeProject.getFileHandler().add(absTypeName);
			} finally {
				SyncBlock.getInstance().setJavaSourceBlocked(false);
			}
			type = finder.findClassifier(absTypeName);
		}
		if (type == null) {
			// An existing unresolved type is reused, so repeated lookups of one unknown name share
			// one element.
			type = finder.findUnresolvedType(absTypeName);
		}
		if (type == null) {
			type = jupeProject.getModelFactory().createUnresolvedType(absTypeName);
		}
		return type;
	}
}
