/*
 * Renames a package node through its "Package.Name" property and puts the former name back on
 * undo; a null name becomes an empty string.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;

/**
 * Command für das setzen des Namens eines Packages
 * 
 */
public class PackageCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** package */
	private PackageElement packageEl;

	/**
	 * @param packageElement
	 *            package
	 * @param name
	 *            name
	 */
	public PackageCommand(PackageElement packageElement, String name)
	{
		packageEl = packageElement;
		setLabel("set package name");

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
		// The name is saved during execute, so undo restores the package name from just before
		// this command ran, and redo leaves that saved value untouched.
		oldName = packageEl.getPropertyValue("Package.Name")
				.toString();
		packageEl.setPropertyValue("Package.Name", newName);
	}

	@Override
	public void undo()
	{
		packageEl.setPropertyValue("Package.Name", oldName);
	}

	@Override
	public void redo()
	{
		packageEl.setPropertyValue("Package.Name", newName);
	}

}
