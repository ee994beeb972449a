/*
 * Sets the value of a slot node through its property interface and restores the previous value on
 * undo; a null value is stored as an empty string.
 */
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
	private String newValue;
	/** alter wert */
	private String oldValue;
	/** slot*/
	private SlotElement slot;

	/**
	 * @param slotElement
	 * @param value
	 */
	public AttributeValueCommand(SlotElement slotElement, String value)
	{
		slot = slotElement;
		setLabel("change slot value");

		if (value != null)
		{
			newValue = value;
		}
		else
		{
			newValue = "";
		}
	}

	@Override
	public void execute()
	{
		// The value is read here rather than at construction, so undo returns to the value current
		// when the command ran; redo reuses the saved value without reading it again.
		oldValue = slot.getPropertyValue("Slot.Value")
				.toString();
		slot.setPropertyValue("Slot.Value", newValue);
	}

	@Override
	public void undo()
	{
		slot.setPropertyValue("Slot.Value", oldValue);
	}

	@Override
	public void redo()
	{
		slot.setPropertyValue("Slot.Value", newValue);
	}

}
