package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.nodes.AbstractClassInterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;

/**
 * Command für das Erzeugen eines Attributs oder einer Methode in einer Klasse oder Schnittstelle
 * (mit der Sichtbarkeit aus der Palette) und eines Slots in einem Objekt.
 * 
 */
public class FlowElementCreateCommand extends NodeCreateCommand
{

	/** das neue Element */
	private NodeModelElement newElement;
	/** der Container */
	private IContainerElement container;
	/** Sichtbarkeit: 0 public, 1 protected, 2 private, null ohne */
	private Integer visibility;

	/**
	 * @param newNodeModelElement
	 * @param containerElement
	 * @param visibilityString
	 *            IConstants.PUBLIC_STR, PROTECTED_STR oder PRIVATE_STR; sonst bleibt die Sichtbarkeit
	 */
	public FlowElementCreateCommand(NodeModelElement newNodeModelElement, IContainerElement containerElement,
			Object visibilityString)
	{
		// An empty rectangle places the node at 0,0 and keeps its own size, because
		// NodeCreateCommand applies only a positive width and height.
		super(newNodeModelElement, containerElement, new Rectangle());
		this.newElement = newNodeModelElement;
		this.container = containerElement;
		// The palette strings map to the combo indices 0, 1 and 2. Any other value leaves
		// visibility null.
		if (IConstants.PUBLIC_STR.equals(visibilityString))
			visibility = 0;
		else if (IConstants.PROTECTED_STR.equals(visibilityString))
			visibility = 1;
		else if (IConstants.PRIVATE_STR.equals(visibilityString))
			visibility = 2;
		setLabel("add new element");
	}

	@Override
	public boolean canExecute()
	{
		// This replaces NodeCreateCommand's check, which refuses attributes, methods and slots.
		return (container instanceof AbstractClassInterfaceElement
				&& (newElement instanceof AttributeElement || newElement instanceof MethodElement))
				|| (container instanceof ObjectElement && newElement instanceof SlotElement);
	}

	@Override
	public void redo()
	{
		super.redo();
		// Visibility is set after the node is placed, on every redo. Slots get no visibility.
		if (visibility == null)
			return;
		if (newElement instanceof AttributeElement)
			newElement.setPropertyValue(AttributeElement.VISIBILITY_PROP, visibility);
		else if (newElement instanceof MethodElement)
			newElement.setPropertyValue(MethodElement.VISIBILITY_PROP, visibility);
	}
}
