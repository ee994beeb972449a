/*
 * Wraps a UML2 Dependency as a diagram connection whose one editable property is its caption,
 * stored as the dependency's name. The property sheet shows the caption as a combo box and
 * exchanges it as an Integer index; the two translateCaption methods convert between that index
 * and the name. The dependency must be bound through setUML2Element before any property method
 * runs, since each of them reads or writes it.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

public class DependencyElement extends ConnectionElement
{

    public static final String CAPTION_PROP = "DependencyElement.Caption";

    /**
     * Set once by setUML2Element; null until bound and after binding null.
     */
    private Dependency uml2Dependency;

    public DependencyElement()
    {
        
    }

    public DependencyElement(NodeModelElement source, NodeModelElement target)
    {
        super(source, target);
    }

    public Object getPropertyValue(Object propertyId)
    {
        if (!(propertyId instanceof String))
        {
            throw new IllegalArgumentException();
        }
        else if (DependencyElement.CAPTION_PROP.equals(propertyId))
        {
            // A missing name is shown as the first, empty caption; for example a name of "trace"
            // yields Integer 9.
            String name = this.uml2Dependency.getName();
            if (name == null)
            {
                return new Integer(DependencyElement.translateCaption(""));
            }
            else
            {
                return new Integer(DependencyElement.translateCaption(name));
            }
        }
        else
        {
            throw new IllegalArgumentException("unknown property: " + propertyId.toString());
        }

    }

    @Override
    protected void initializeDescriptors()
    {
        super.initializeDescriptors();

        // The superclass leaves an empty array, so the caption descriptor becomes the only entry.
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(this.descriptors));
        // Label order must match translateCaption, because the combo box reports the chosen
        // position: position 4 is stored as "instantiate".
        ComboBoxPropertyDescriptor captionDescriptor = new ComboBoxPropertyDescriptor(DependencyElement.CAPTION_PROP,
                                                                              "Caption",
                                                                              new String[] { "", "call",
                                                                                      "create", "derive",
                                                                                      "instantiate", "permit",
                                                                                      "realize", "refine",
                                                                                      "substitute", "trace", "use" });
        descList.add(captionDescriptor);
        // Passing the zero-length array makes toArray allocate a new array sized to the list, here
        // one element.
        this.descriptors = descList.toArray(this.descriptors);
    }

    public boolean isPropertySet(Object id)
    {
        return true;
    }

    public void resetPropertyValue(Object propertyId)
    {
        // Resetting stores the empty name, which reads back as caption index 0; any other id
        // throws.
        if (DependencyElement.CAPTION_PROP.equals(propertyId))
        {
            this.uml2Dependency.setName("");
        }
        else
        {
            throw new IllegalArgumentException();
        }

    }

    public void setPropertyValue(Object propertyId, Object value)
    {

        if (!(propertyId instanceof String))
        {
            throw new IllegalArgumentException();
        }
        else if (propertyId.equals(DependencyElement.CAPTION_PROP))
        {
            if (!(value instanceof Integer))
            {
                throw new IllegalArgumentException("value has to be Integer, but is " + value.toString());
            }
            else
            {
                // For example index 2 stores the name "create"; an index outside 0 to 10 throws
                // from translateCaption.
                int captionIndex = ((Integer) value).intValue();
                this.uml2Dependency.setName(DependencyElement.translateCaption(captionIndex));
            }
        }

    }

    /**
     * The superclass registers the adapter first; then null unbinds, a non-Dependency is rejected,
     * and a second Dependency while one is bound raises a log-only exception instead of replacing
     * it.
     */
    public void setUML2Element(Element uml2Element)
    {
        super.setUML2Element(uml2Element);

        if (uml2Element == null)
        {
            this.uml2Dependency = null;
        }
        else if (!(uml2Element instanceof Dependency))
        {
            throw new IllegalArgumentException();
        }
        else if (this.uml2Dependency == null)
        {
            this.uml2Dependency = (Dependency) uml2Element;
        }
        else
        {
            throw new JupeExceptionLogOnly("referenced object already exists");
        }

    }

    public Element getUML2Element()
    {
        return this.uml2Dependency;
    }

    /**
     * Maps a combo box index to its caption name; 0 to 10 follow the descriptor's label order and
     * any other index throws.
     */
    public static String translateCaption(int captionIndex)
    {
        switch (captionIndex)
        {
            case 0:
            {
                return "";
            }
            case 1:
            {
                return "call";
            }
            case 2:
            {
                return "create";
            }
            case 3:
            {
                return "derive";
            }
            case 4:
            {
                return "instantiate";
            }
            case 5:
            {
                return "permit";
            }
            case 6:
            {
                return "realize";
            }
            case 7:
            {
                return "refine";
            }
            case 8:
            {
                return "substitute";
            }
            case 9:
            {
                return "trace";
            }
            case 10:
            {
                return "use";
            }
            default:
            {
                throw new IllegalArgumentException("unexpected value: " + captionIndex);
            }

        }
    }

    /**
     * Inverse of the index mapping, comparing names exactly and case sensitively, so "Use" is not
     * found and throws; a null name would fail on equals, so getPropertyValue substitutes the
     * empty string first.
     */
    public static int translateCaption(String name)
    {
        if (name.equals(""))
        {
            return 0;
        }

        if (name.equals("call"))
        {
            return 1;
        }

        if (name.equals("create"))
        {
            return 2;
        }

        if (name.equals("derive"))
        {
            return 3;
        }

        if (name.equals("instantiate"))
        {
            return 4;
        }

        if (name.equals("permit"))
        {
            return 5;
        }

        if (name.equals("realize"))
        {
            return 6;
        }

        if (name.equals("refine"))
        {
            return 7;
        }

        if (name.equals("substitute"))
        {
            return 8;
        }

        if (name.equals("trace"))
        {
            return 9;
        }

        if (name.equals("use"))
        {
            return 10;
        }

        throw new IllegalArgumentException("unexpected value: " + name);

    }

}
