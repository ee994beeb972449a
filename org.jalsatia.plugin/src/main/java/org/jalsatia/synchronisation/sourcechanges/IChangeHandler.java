package org.jalsatia.synchronisation.sourcechanges;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.uml2.uml.Element;

/**
 * Brings the changes of one kind of source resource into the UML2 model.
 */
public interface IChangeHandler {

	/**
	 * finds or creates the model element of the given name
	 * 
	 * @return the elements concerned, outermost package first
	 */
	List<Element> add(String absoluteName);

	/**
	 * same as add(resource, true)
	 */
	List<Element> add(IResource resource);

	/**
	 * @param forceCreate -
	 *            if true, an element that already exists in the model is an error
	 * @return the elements concerned, outermost package first
	 */
	List<Element> add(IResource resource, boolean forceCreate);

	/**
	 * DeltaVisitor calls this only for removals that are not moves. A moved resource arrives
	 * through rename and add instead.
	 */
	void remove(IResource resource);

	/**
	 * DeltaVisitor calls this only for deltas carrying the CONTENT flag.
	 */
	void change(IResource resource);

	/**
	 * @param oldPath -
	 *            the workspace path the resource had before it was renamed or moved
	 */
	void rename(IResource resource, IPath oldPath);
}
