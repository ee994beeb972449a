/*
 * Shows an interface box like a class box, but with an italic "<<interface>>" line above the name
 * label that carries the icon, followed by attribute and method compartments. setVisibility swaps
 * the name icon to match the visibility.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.Label;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.jalsatia.plugin.JupePlugin;

/**
 * This class provides visualisation of interface nodes similar to ClassFigure class.
 * Additionally an italic <<interface>> text is shown above the name.
 *
 */
public class InterfaceFigure extends AbstractClassInterfaceFigure 
{
	public InterfaceFigure(String name) 
	{
		super( name );
		
		Label interfaceLabel = new Label("<<interface>>");
		interfaceLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		// Added before nameLabel so the stereotype line comes first in the vertical stack.
		add(interfaceLabel);
		Image icon = JupePlugin.getDefault().getImageRegistry()
			.get("GRAPHICS_INTERFACE");
		nameLabel.setIcon(icon);
	
		add(nameLabel);
		add(attributesFigure);
		add(methodsFigure);
	}

	public void setVisibility(String visibilityString) 
	{
		Image icon;
		// Same exact-match rule as ClassFigure: any string other than the three listed picks the
		// default icon, and null throws.
		if(visibilityString.compareTo("Public") == 0)
		{
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_INTERFACE_PUBL");
		}
		else if(visibilityString.compareTo("Private") == 0)
		{
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_INTERFACE_PRIV");
		}
		else if(visibilityString.compareTo("Protected") == 0)
		{
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_INTERFACE_PROT");
		}
		else
		{
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_INTERFACE_DEF");
		}
	
		nameLabel.setIcon(icon);
	}

}
