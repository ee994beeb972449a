package org.jalsatia.synchronisation.umlchanges.java;

import org.eclipse.uml2.uml.Operation;
import org.jalsatia.plugin.JupeProject;

public class InterfaceHandler extends ClassInterfaceHandler
{

	public InterfaceHandler(JupeProject prj) {
		super(prj);
	}

	protected void handleChange() {
		// changes are not synchronised any further here
	}


	/**
	 * Every new interface method is written as "void name();" with no parameters, whatever the
	 * operation holds.
	 */
	protected void createMethod(Operation op)
	{
		// contents for a method declaration without body
		createMember("void "+op.getName()+"();", true);
	}


}
