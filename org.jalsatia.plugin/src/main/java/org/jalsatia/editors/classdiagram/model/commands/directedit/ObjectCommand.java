/*
 * Changes the type and the instance name of an object node together, as one undoable step. Each
 * null argument is replaced by an empty string on its own. For example, passing a type with a null
 * name still sets the instance name to empty.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;

/**
 * Command für das setzen der Beschreibung eines Objektes
 * 
 */
public class ObjectCommand extends Command
{

	/** neuer type */
	private String newType;
	/** alter type */
	private String oldType;
	/** neuer instance name */
	private String newInstanceName;
	/** alter instance name */
	private String oldInstanceName;
	/** object */
	private ObjectElement object;

	/**
	 * @param objectElement
	 * @param newTypeString
	 * @param newName
	 */
	public ObjectCommand(ObjectElement objectElement, String newTypeString, String newName)
	{
		object = objectElement;
		setLabel("set object description");

		// The type is handled separately from the name, so a null in one argument does not affect
		// the other.
		if (newTypeString != null)
		{
			newType = newTypeString;
		}
		else
		{
			newType = "";
		}

		if (newName != null)
		{
			newInstanceName = newName;
		}
		else
		{
			newInstanceName = "";
		}
	}

	@Override
	public void execute()
	{
		// Both old values are saved before either is written, so undo restores the type and name
		// as a pair, exactly as they were before this edit.
		oldType = object.getPropertyValue("Object.Type").toString();
		oldInstanceName = object.getPropertyValue("Object.InstanceName").toString();
		object.setPropertyValue("Object.Type", newType);
		object.setPropertyValue("Object.InstanceName", newInstanceName);
	}

	@Override
	public void undo()
	{
		object.setPropertyValue("Object.Type" , oldType);
		object.setPropertyValue("Object.InstanceName", oldInstanceName);
	}

	@Override
	public void redo()
	{
		object.setPropertyValue("Object.Type", newType);
		object.setPropertyValue("Object.InstanceName", newInstanceName);
	}

}
