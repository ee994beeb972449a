/*
 * Renames an interface node through its "Interface.Name" property. A null name is stored as an
 * empty string, and the former name is kept so undo can put it back.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;

/**
 * Command für das setzen des Namens eines Interfaces
 * 
 */
public class InterfaceCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** interface */
	private InterfaceElement interfaceEl;

	/**
	 * @param interfaceElement
	 * @param name
	 */
	public InterfaceCommand(InterfaceElement interfaceElement, String name)
	{
		interfaceEl = interfaceElement;
		setLabel("set name of interface");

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
		// Reading the old name at execute time ties undo to the state just before the change, not
		// to the state when the command was built.
		oldName = interfaceEl.getPropertyValue("Interface.Name")
				.toString();
		interfaceEl.setPropertyValue("Interface.Name", newName);
	}

	@Override
	public void undo()
	{
		interfaceEl.setPropertyValue("Interface.Name", oldName);
	}

	@Override
	public void redo()
	{
		interfaceEl.setPropertyValue("Interface.Name", newName);
	}

}
