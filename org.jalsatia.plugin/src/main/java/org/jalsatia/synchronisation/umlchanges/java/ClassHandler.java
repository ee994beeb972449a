/*
 * Turns UML class events into Java source changes: each new Operation becomes an empty void method
 * with no parameters, added to the Java type found for the inherited classifier, while attribute
 * changes are not synchronised.
 */
package org.jalsatia.synchronisation.umlchanges.java;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.uml2.uml.Operation;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;

public class ClassHandler extends ClassInterfaceHandler
{

	public ClassHandler(JupeProject prj) {
		super(prj);
	}

	protected void handleChange() {

		if (SyncBlock.getInstance().isJavaSourceBlocked())
			return;

		// changes are not synchronised any further here
	}


	protected void createMethod(Operation op)
	{
		IType classType = getTypeFromClassifier(uml2Classifier);

		if (classType == null)
			return;

		// contents for a basic method
		final String contents = "void "+op.getName()+"() {\n\n}";
		try
		{
			// The null sibling puts the method at the end of the type; with force false, a method
			// of the same signature fails and is logged.
			classType.createMethod(contents, null, false, null);
		}
		catch (JavaModelException e)
		{
			throw new JupeExceptionLogOnly("problem while creating method "+op.getName()+" in type "+
					classType.getElementName()+" : "+e.toString());
		}
	}


}
