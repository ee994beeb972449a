/*
 * Connects two class or interface nodes as a generalization and holds the UML2 Generalization it
 * stands for. It defines no editable properties: reads give null, writes and resets do nothing,
 * and every property counts as set.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.jalsatia.editors.classdiagram.model.nodes.AbstractClassInterfaceElement;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

public class GeneralizationElement extends ConnectionElement
{

    private Generalization uml2Generalization;

    public GeneralizationElement()
    {
    }

    /**
     * Both ends are typed as class or interface elements, narrower than the superclass's node
     * type.
     */
    public GeneralizationElement(AbstractClassInterfaceElement source, AbstractClassInterfaceElement target)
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

    /**
     * A null argument unbinds; a non-Generalization throws, and a second binding while one is held
     * raises a log-only exception.
     */
    public void setUML2Element(Element uml2Element)
    {
        super.setUML2Element(uml2Element);

        if (uml2Element == null)
        {
            this.uml2Generalization = null;
        }
        else if (!(uml2Element instanceof Generalization))
        {
            throw new IllegalArgumentException();
        }
        else if (this.uml2Generalization == null)
        {
            this.uml2Generalization = (Generalization) uml2Element;
        }
        else
        {
            throw new JupeExceptionLogOnly("referenced object already exists");
        }

    }

    public Element getUML2Element()
    {
        return this.uml2Generalization;
    }

}
