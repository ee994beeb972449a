/*
 * Renames a class node through its "Class.Name" property. A null name becomes an empty string, and
 * the former name is kept for undo.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;

/**
 * Command für das setzen des Namens einer Klasse
 * 
 */
public class ClassCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** class*/
	private ClassElement classEl;

	/**
	 * @param classElement
	 * @param name
	 */
	public ClassCommand(ClassElement classElement, String name)
	{
		classEl = classElement;
		setLabel("set name of class");

		if (name != null)
		{
			newName = name;
		}
		else
		{
			newName = "";
		}
	}

	@Override
	public void execute()
	{
		// The name is captured in execute, so undo restores the name the class had just before
		// this command ran, even if it changed after construction.
		oldName = classEl.getPropertyValue("Class.Name")
				.toString();
		classEl.setPropertyValue("Class.Name", newName);
	}

	@Override
	public void undo()
	{
		classEl.setPropertyValue("Class.Name", oldName);
	}

	@Override
	public void redo()
	{
		classEl.setPropertyValue("Class.Name", newName);
	}

}
