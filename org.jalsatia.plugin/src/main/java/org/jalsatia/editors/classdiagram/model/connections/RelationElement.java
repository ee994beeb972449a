/*
 * Maps seven Properties view entries onto a UML2 Association. Reads take member end 0 for the
 * start and end 1 for the end and turn multiplicities into text; writes parse that text back and
 * then fire GENERAL_CHANGE themselves. The association is set once through setUML2Element and must
 * be cleared with null before another can be set. initializeDescriptors appends the relation
 * entries to the superclass descriptors.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.LiteralUnlimitedNatural;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.editors.classdiagram.model.BooleanPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.validators.MultiplicityValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

/**
 * Association, aggregation or composition between two nodes, on a UML2 association whose first
 * member end belongs to the source and whose second belongs to the end point. The kind is the
 * aggregation of the first end (0 association, 1 aggregation, 2 composition), directed means the
 * second end is navigable, and the multiplicities and their descriptions (role names) are those
 * of the two ends.
 */
public class RelationElement extends ConnectionElement
{
    /**
     * These ids are shared by the descriptors and by get and setPropertyValue;
     * ConnectionCreateCommand reads TYPE_PROP as an Integer.
     */
    public static final String TYPE_PROP = "Connection.RelationType";
    public static final String DIRECTED_PROP = "Connection.RelationDirected";
    public static final String CAPTION_PROP = "Connection.RelationCaption";
    public static final String START_MULT_PROP = "Connection.RelationStartMult";
    public static final String END_MULT_PROP = "Connection.RelationEndMult";
    public static final String START_MULT_DESC_PROP = "Connection.RelationStartMultDesc";
    public static final String END_MULT_DESC_PROP = "Connection.RelationEndMultDesc";

    /**
     * Null until setUML2Element receives an association; every relation property reads or writes
     * through it.
     */
    private Association uml2Association;

    public RelationElement()
    {
    }

    public RelationElement(NodeModelElement source, NodeModelElement target)
    {
        super(source, target);
    }

    private Property getEnd(int index)
    {
        // Expects the association to have at least two member ends.
        return this.uml2Association.getMemberEnds().get(index);
    }

    public Object getPropertyValue(Object propertyId)
    {
        if (TYPE_PROP.equals(propertyId))
        {
            // The AggregationKind values none, shared and composite are 0, 1 and 2, which is the
            // order of the Type combo, so the value is the combo index.
            return new Integer(getEnd(0).getAggregation().getValue());
        }
        else if (DIRECTED_PROP.equals(propertyId))
        {
            // A navigable end gives 1 and any other gives 0, the same encoding that
            // setPropertyValue reads back.
            return new Integer(getEnd(1).isNavigable() ? 1 : 0);
        }
        else if (CAPTION_PROP.equals(propertyId))
        {
            return textOf(this.uml2Association.getName());
        }
        else if (START_MULT_PROP.equals(propertyId) || END_MULT_PROP.equals(propertyId))
        {
            Property end = getEnd(START_MULT_PROP.equals(propertyId) ? 0 : 1);
            int lower = end.getLower();
            int upper = end.getUpper();
            // An unlimited upper bound becomes "*" for lower 0 and, for example, "1..*" for lower
            // 1.
            if (upper == LiteralUnlimitedNatural.UNLIMITED)
            {
                return lower == 0 ? "*" : lower + "..*";
            }
            // Equal bounds give a single number, such as "1" for 1 and 1; otherwise the text is a
            // range such as "0..1".
            return lower == upper ? Integer.toString(lower) : lower + ".." + upper;
        }
        else if (START_MULT_DESC_PROP.equals(propertyId))
        {
            return textOf(getEnd(0).getName());
        }
        else if (END_MULT_DESC_PROP.equals(propertyId))
        {
            return textOf(getEnd(1).getName());
        }
        return super.getPropertyValue(propertyId);
    }

    private static String textOf(String text)
    {
        return text == null ? "" : text;
    }

    /**
     * Changes of the ends do not reach the adapter on the association, so every change is
     * announced here.
     */
    public void setPropertyValue(Object propertyId, Object value)
    {
        if (TYPE_PROP.equals(propertyId))
        {
            // AggregationKind.get turns the combo index back into the kind, using the same 0 to 2
            // order as the read.
            getEnd(0).setAggregation(AggregationKind.get(((Integer) value).intValue()));
        }
        else if (DIRECTED_PROP.equals(propertyId))
        {
            getEnd(1).setIsNavigable(((Integer) value).intValue() == 1);
        }
        else if (CAPTION_PROP.equals(propertyId))
        {
            this.uml2Association.setName((String) value);
        }
        else if (START_MULT_PROP.equals(propertyId) || END_MULT_PROP.equals(propertyId))
        {
            Property end = getEnd(START_MULT_PROP.equals(propertyId) ? 0 : 1);
            // Empty text means exactly 1 and a lone "*" means 0..*, so both reach the parser in
            // range form.
            String multiplicity = value.equals("") ? "1" : value.equals("*") ? "0..*" : (String) value;
            // Splitting on ".." turns "2..5" into 2 and 5; "3" yields one part, which serves as
            // both lower and upper bound.
            String[] bounds = multiplicity.split("\\.\\.");
            String upper = bounds[bounds.length - 1];
            end.setLower(Integer.parseInt(bounds[0]));
            // For example, "1..*" gives lower 1 and an unlimited upper bound; text that is not a
            // number makes parseInt throw before the event is fired.
            end.setUpper(upper.equals("*") ? LiteralUnlimitedNatural.UNLIMITED : Integer.parseInt(upper));
        }
        else if (START_MULT_DESC_PROP.equals(propertyId))
        {
            getEnd(0).setName((String) value);
        }
        else if (END_MULT_DESC_PROP.equals(propertyId))
        {
            getEnd(1).setName((String) value);
        }
        else
        {
            // Returning here leaves any event for other properties to the superclass.
            super.setPropertyValue(propertyId, value);
            return;
        }
        // The property id is passed as the new value, so listeners can tell which relation
        // property changed.
        firePropertyChange(GENERAL_CHANGE, null, propertyId);
    }

    public boolean isPropertySet(Object propertyId)
    {
        return true;
    }

    @Override
    protected void initializeDescriptors()
    {
        super.initializeDescriptors();
        // Arrays.asList gives a fixed-size list, so it is copied into a LinkedList that can take
        // the appended entries.
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(this.descriptors));
        PropertyDescriptor startMult = new TextPropertyDescriptor(START_MULT_PROP, "Start Multiplicity");
        PropertyDescriptor endMult = new TextPropertyDescriptor(END_MULT_PROP, "End Multiplicity");
        startMult.setValidator(new MultiplicityValidator());
        endMult.setValidator(new MultiplicityValidator());
        // The labels must stay in AggregationKind order, because the chosen index is stored
        // directly as the aggregation.
        descList.add(new ComboBoxPropertyDescriptor(TYPE_PROP, "Type",
                                                    new String[] { "Association", "Aggregation", "Composition" }));
        descList.add(new BooleanPropertyDescriptor(DIRECTED_PROP, "Directed"));
        descList.add(new TextPropertyDescriptor(CAPTION_PROP, "Caption"));
        descList.add(startMult);
        descList.add(new TextPropertyDescriptor(START_MULT_DESC_PROP, "Start Description"));
        descList.add(endMult);
        descList.add(new TextPropertyDescriptor(END_MULT_DESC_PROP, "End Description"));
        // The list is longer than the superclass array, so toArray allocates a new array of the
        // full length.
        this.descriptors = descList.toArray(this.descriptors);
    }

    public void setUML2Element(Element uml2Element)
    {
        super.setUML2Element(uml2Element);

        if (uml2Element == null)
        {
            // Null releases the association, as ConnectionCreateCommand.undo does, so that a later
            // redo can set a new one.
            this.uml2Association = null;
        }
        else if (!(uml2Element instanceof Association))
        {
            throw new IllegalArgumentException();
        }
        else if (this.uml2Association == null)
        {
            this.uml2Association = (Association) uml2Element;
        }
        else
        {
            // A second association is refused while one is still held; it must be cleared with
            // null first.
            throw new JupeExceptionLogOnly("referenced object already exists");
        }
    }

    public Element getUML2Element()
    {
        return this.uml2Association;
    }
}
