/*
 * Connects a class node to an interface node as an interface realization, keeping the UML2
 * InterfaceRealization that backs it. The property sheet gets nothing to edit: values read as
 * null, writes and resets are ignored, and every property reports as set.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

public class InterfaceRealizationElement extends ConnectionElement
{

    private InterfaceRealization uml2InterfaceRealization;

    public InterfaceRealizationElement()
    {
        super();
    }

    /**
     * The parameter types force the class as source and the interface as end point, matching the
     * direction of a realization.
     */
    public InterfaceRealizationElement(ClassElement source, InterfaceElement target)
    {
        super(source, target);
    }

    public Object getPropertyValue(Object propertyId)
    {
        return null;
    }

    public boolean isPropertySet(Object propertyId)
    {
        return true;
    }

    public void resetPropertyValue(Object propertyId)
    {
    }

    public void setPropertyValue(Object propertyId, Object value)
    {
    }

    public Element getUML2Element()
    {
        return this.uml2InterfaceRealization;
    }

    /**
     * After the superclass adapter registration, null unbinds, any other element type throws, and
     * a second InterfaceRealization is refused with a log-only exception.
     */
    public void setUML2Element(Element uml2Element)
    {
        super.setUML2Element(uml2Element);

        if (uml2Element == null)
        {
            this.uml2InterfaceRealization = null;
        }
        else if (!(uml2Element instanceof InterfaceRealization))
        {
            throw new IllegalArgumentException();
        }
        else if (this.uml2InterfaceRealization == null)
        {
            this.uml2InterfaceRealization = (InterfaceRealization) uml2Element;
        }
        else
        {
            throw new JupeExceptionLogOnly("referenced object already exists");
        }

    }

}
