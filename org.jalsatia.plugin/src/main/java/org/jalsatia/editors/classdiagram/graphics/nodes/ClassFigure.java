/*
 * Shows a class box whose name label carries an icon from the plugin image registry. The icon is
 * chosen by visibility and the name font by whether the class is abstract. Children go in as name,
 * attributes, then methods, top to bottom.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.jalsatia.plugin.JupePlugin;

/**
 * A class is a normal box showing its name with an icon (according by visibility)
 *
 */
public class ClassFigure extends AbstractClassInterfaceFigure 
{
	public ClassFigure(String name) 
	{
		super( name );

		Image icon = JupePlugin.getDefault().getImageRegistry()
			.get("GRAPHICS_CLASS");
		nameLabel.setIcon(icon);

		add(nameLabel);
		add(attributesFigure);
		add(methodsFigure);
		
	}

	/**
	 * An abstract class is normally shown in italic.
	 */
	public void setAbstract(boolean isAbstract) 
	{
		// Only the font changes, and a later setAbstract(false) restores the registry's default
		// font.
		if(isAbstract)
		{
			nameLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		}
		else
		{
			nameLabel.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
		}
	}

	public void setVisibility(String visibilityString) 
	{
		Image icon;
		// The match is exact and case-sensitive, so "public" or any unknown string falls to the
		// default icon, and null throws.
		if(visibilityString.compareTo("Public") == 0)
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_CLASS_PUBL");
		else if(visibilityString.compareTo("Private") == 0)
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_CLASS_PRIV");
		else if(visibilityString.compareTo("Protected") == 0)
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_CLASS_PROT");
		else
			icon = JupePlugin.getDefault().getImageRegistry()
				.get("GRAPHICS_CLASS_DEF");
	
		nameLabel.setIcon(icon);
		
		if(nameLabel == null)
			add(nameLabel);		
	}

}
