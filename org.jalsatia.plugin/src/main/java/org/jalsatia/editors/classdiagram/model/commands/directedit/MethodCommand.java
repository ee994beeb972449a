package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;

/**
 * Command für das Ändern einer Methode
 * 
 */
public class MethodCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** alter rückgabewert*/
	private String oldReturnType;
	/** neuer rückgabewert*/
	private String newReturnType;
	/** alte parameter*/
	private String oldParameters;
	/** neue parameter*/
	private String newParameters;
	/** methode */
	private MethodElement method;

	/**
	 * @param methodElement
	 * @param name
	 */
	public MethodCommand(MethodElement methodElement, String name)
	{
		method = methodElement;
		setLabel("change method");

		// Only a null input clears all three parts; a non-null one is parsed by checkString.
		if (name != null)
		{
			checkString(name);
		}
		else
		{
			newName = "";
			newReturnType = "";
			newParameters = "";
		}
	}

	/**
	 * Zerlegt einen String der Form "name(parameter) : rückgabetyp {query}" wie im Diagramm und
	 * übernimmt die Teile als neue Werte.
	 * 
	 * @param checkString
	 * @return true, wenn der String vollständig zerlegt werden konnte
	 */
	private boolean checkString(String checkString)
	{
		// For example, "foo(int a):void" gives name "foo", parameters "int a" and return type
		// "void", while "foo():void" gives empty parameters.
		String[] splitFirstBracket = checkString.split("\\(");
		if (splitFirstBracket.length < 2)
		{
			return false;
		}

		String name = splitFirstBracket[0].trim();

		String[] splitSecondBracket = splitFirstBracket[1].split("\\)");

		// split drops a trailing empty part, so "foo(a)" stops here.
		if (splitSecondBracket.length < 2)
		{
			return false;
		}

		String parameters = splitSecondBracket[0];

		String[] splitDoublePoint = splitSecondBracket[1].split(":");

		if (splitDoublePoint.length < 2)
		{
			return false;
		}

		String returntype = splitDoublePoint[1].split("\\{")[0].trim();

		// The three values are assigned together, and only when every step matched.
		this.newName = name;
		this.newParameters = parameters;
		this.newReturnType = returntype;

		return true;
	}

	/**
	 * Ein String, der sich nicht zerlegen ließ, ändert nichts.
	 */
	@Override
	public boolean canExecute()
	{
		return newName != null;
	}

	@Override
	public void execute()
	{
		// All three old values are read before any is changed, so undo restores a consistent
		// method.
		oldName = method.getPropertyValue("Method.Name")
				.toString();
		oldReturnType = method
				.getPropertyValue("Method.ReturnType").toString();
		oldParameters = method.getPropertyValue("Method.Parameters")
				.toString();

		method.setPropertyValue("Method.Name", newName);
		method.setPropertyValue("Method.ReturnType", newReturnType);
		method.setPropertyValue("Method.Parameters", newParameters);
	}

	@Override
	public void undo()
	{
		method.setPropertyValue("Method.Name", oldName);
		method.setPropertyValue("Method.ReturnType", oldReturnType);
		method.setPropertyValue("Method.Parameters", oldParameters);
	}

	@Override
	public void redo()
	{
		method.setPropertyValue("Method.Name", newName);
		method.setPropertyValue("Method.ReturnType", newReturnType);
		method.setPropertyValue("Method.Parameters", newParameters);
	}

}
