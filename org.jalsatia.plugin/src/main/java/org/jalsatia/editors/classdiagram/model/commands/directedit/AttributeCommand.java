/*
 * Renames an attribute node through its property interface and keeps the previous name for undo; a
 * null new name is stored as an empty string.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;

/**
 * Command für das Ändern des Namens eines Attributs
 * 
 */
public class AttributeCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** attribut */
	private AttributeElement attribute;

	/**
	 * @param attributeElement
	 * @param name
	 */
	public AttributeCommand(AttributeElement attributeElement, String name)
	{
		attribute = attributeElement;
		setLabel("change attribute");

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
		// The old name is read when the command runs, not in the constructor, so undo restores the
		// name the attribute had at that moment.
		oldName = attribute.getPropertyValue("Attribute.Name")
				.toString();
		attribute.setPropertyValue("Attribute.Name", newName);
	}

	@Override
	public void undo()
	{
		attribute.setPropertyValue("Attribute.Name", oldName);
	}

	@Override
	public void redo()
	{
		attribute.setPropertyValue("Attribute.Name", newName);
	}

}
