package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;

/**
 * Command für das Setzen des Werts eines Slots
 * 
 */
public class AttributeValueCommand extends Command
{

	/** neuer wert */
	private String newName;
	/** alter wert */
	private String oldName;
	/** slot*/
	private SlotElement slot;

	/**
	 * @param slotElement
	 * @param name
	 */
	public AttributeValueCommand(SlotElement slotElement, String name)
	{
		slot = slotElement;
		setLabel("change slot value");

		// Null becomes an empty value, so the slot is never set to null.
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
		// Read once on execute and reused by undo after redo. The current value must be non-null.
		oldName = slot.getPropertyValue("Slot.Value")
				.toString();
		slot.setPropertyValue("Slot.Value", newName);
	}

	@Override
	public void undo()
	{
		slot.setPropertyValue("Slot.Value", oldName);
	}

	@Override
	public void redo()
	{
		slot.setPropertyValue("Slot.Value", newName);
	}

}
