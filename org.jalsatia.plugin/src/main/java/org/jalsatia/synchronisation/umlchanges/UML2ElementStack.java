package org.jalsatia.synchronisation.umlchanges;

import java.util.Stack;

import org.eclipse.uml2.uml.Element;

/**
 * this is to store information about UML2 objects which may be relevant later.
 * in each case take care not to leave old objects in the stack!
 */
public final class UML2ElementStack extends Stack
{

	private static final long serialVersionUID = 8371270556289909979L;
	/**
	 * This is the single shared stack; the lazy initialisation is unsynchronised, and
	 * UML2ElementStack itself is never instantiated.
	 */
	private static Stack<Element> theInstance = null;

	private UML2ElementStack()
	{
		// nothing
	}


	/**
	 * Callers must pop what they push, since the stack lives as long as the class does.
	 */
	public static Stack<Element> getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new Stack<Element>();
		}
		return theInstance;
	}



}
