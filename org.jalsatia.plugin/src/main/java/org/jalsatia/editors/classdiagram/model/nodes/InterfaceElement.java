/*
 * Wraps one UML2 Interface as a diagram node and exposes its name, absolute name and visibility to
 * the property sheet, in the same way ClassElement handles classes, but without the abstract and
 * detail properties. setUML2Element binds the interface once and registers this object as an EMF
 * adapter, and the property methods read and write that bound interface. Writing the absolute name
 * is silently ignored here, whereas ClassElement throws. Unhandled ids are passed to the
 * superclass.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.VisibilityPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.validators.ClassInterfaceNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Model-element to manage an UML2-Interface
 */
public class InterfaceElement extends AbstractClassInterfaceElement implements IConstants {

    public static final String NAME_PROP = "Interface.Name";
    public static final String ABSOLUTE_NAME_PROP = "Interface.AbsoluteName";
    public static final String VISIBILITY_PROP = "Interface.Visibility";

    /*
     * UML2-Interface
     */
    private Interface uml2Interface;

    /**
     * Constructor with UML2 interface
     *
     * @param umlInterface the UML2-Interface to connect with this Element
     */
    public InterfaceElement(Interface umlInterface) {
        super();
        // Binding goes through setUML2Element, so the adapter is registered here too.
        setUML2Element(umlInterface);
    }

    /**
     * Constructor
     */
    public InterfaceElement() {
        super();
    }

    /**
     * Set a new UML2-Element to be managed
     *
     * @param uml2Element the new Element to be managed
     */
    public void setUML2Element(Element uml2Element) {
        // The superclass is told of the element before this class checks its type.
        super.setUML2Element(uml2Element);
        if (uml2Element == null) {
            uml2Interface = null;
            return;
        }
        // Rebinding requires passing null first; otherwise a second non-null element throws.
        if (uml2Interface != null) {
            throw new JupeExceptionLogOnly("referenced object already exists");
        } else if (uml2Element instanceof Interface) {
            uml2Interface = (Interface) uml2Element;
            if (!uml2Interface.eAdapters().contains(this)) {
                uml2Interface.eAdapters().add(this);
            }
        } else {
            // Elements that are not Interfaces are rejected, with their toString as the message.
            throw new IllegalArgumentException(uml2Element.toString());
        }

    }

    /**
     * @inheritDoc
     */
    public Element getUML2Element() {
        return uml2Interface;
    }

    /**
     * @inheritDoc
     */
    public Object getPropertyValue(Object propertyId) {

        if (!(propertyId instanceof String)) {
            throw new IllegalArgumentException();
        }

        if (propertyId.equals(NAME_PROP)) {
            return uml2Interface.getName();
        } else if (propertyId.equals(ABSOLUTE_NAME_PROP)) {
            // On the diagram the absolute name is the simple name. Under a package "p" an
            // interface "I" gives "p.I".
            if (getParent() instanceof ClassDiagram) {
                return uml2Interface.getName();
            } else if (getParent() instanceof PackageElement) {
                String absolutePackageName =
                        (String) ((PackageElement) getParent()).getPropertyValue("Package.AbsoluteName");
                return absolutePackageName + "." + uml2Interface.getName();
            } else {
                // Parents that are neither a diagram nor a package throw.
                throw new JupeExceptionLogOnly("found InterfaceElement whose parent is either ClassDiagram nor PackageElement");
            }
        } else if (propertyId.equals(VISIBILITY_PROP)) {
            int visibility = uml2Interface.getVisibility().getValue();
            // The sheet index swaps private and protected; this must stay the inverse of
            // setPropertyValue.
            // Unknown kinds throw here, whereas ClassElement passes them on to the superclass.
            switch (visibility) {

                case VisibilityKind.PUBLIC:
                    return new Integer(0);

                case VisibilityKind.PRIVATE:
                    return new Integer(2);

                case VisibilityKind.PROTECTED:
                    return new Integer(1);

                default:
                    throw new JupeExceptionLogOnly("unexpected visibility kind: " + visibility);
            }
        }
        return super.getPropertyValue(propertyId);
    }

    /**
     * @inheritDoc
     */
    protected void initializeDescriptors() {
        super.initializeDescriptors();
        // The descriptor array is copied into a list so the two new descriptors can be appended
        // after the superclass ones.
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));

        PropertyDescriptor nameDescriptor =
                new TextPropertyDescriptor(NAME_PROP, "Name");
        nameDescriptor.setValidator(new ClassInterfaceNameValidator());

        PropertyDescriptor visibilityDescriptor =
                new VisibilityPropertyDescriptor(VISIBILITY_PROP);

        nameDescriptor.setCategory("Element");
        visibilityDescriptor.setCategory("Element");
        descList.add(nameDescriptor);
        descList.add(visibilityDescriptor);

        // The old array is too short for the extra entries, so toArray allocates a new one.
        descriptors = descList.toArray(descriptors);
    }

    /**
     * @inheritDoc
     */
    public boolean isPropertySet(Object id) {
        // all Properties are set
        return true;
    }

    /**
     * @inheritDoc
     */
    public void resetPropertyValue(Object propertyId) {
        // The id is compared without a String check. The name has no default, and
        // ABSOLUTE_NAME_PROP is not handled here, so it goes to the superclass reset.
        if (propertyId.equals(NAME_PROP)) {
            // nothing
        } else if (propertyId.equals(VISIBILITY_PROP)) {
            // Reset makes the interface public, which is sheet index 0.
            uml2Interface.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
        } else {
            super.resetPropertyValue(propertyId);
        }

    }

    /**
     * @inheritDoc
     */
    public void setPropertyValue(Object propertyId, Object value) {
        if (!(propertyId instanceof String)) {
            throw new IllegalArgumentException();
        }

        if (propertyId.equals(NAME_PROP)) {

            if (!(value instanceof String)) {
                // A non-String name is rejected before the model is touched.
                throw new IllegalArgumentException();
            }

            uml2Interface.setName((String) value);

            UML2ModelRoot modelRoot = getUML2ModelRoot();
            // Registers the renamed interface's absolute name with the model root. The previous
            // name is not removed here.
            modelRoot.registerTypeName(modelRoot.getAbsoluteName(uml2Interface));
        } else if (propertyId.equals(ABSOLUTE_NAME_PROP)) {
            // do nothing
        } else if (propertyId.equals(VISIBILITY_PROP)) {
            // A non-Integer visibility throws, and a null value throws NullPointerException from
            // toString.
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException(value.toString());
            }
            // Sheet 2 is private, sheet 1 protected and 0 public. Other values change nothing.
            // At most one of these checks can match, because each compares against a different
            // constant.
            if (((Integer) value).intValue() == 2) {
                uml2Interface.setVisibility(VisibilityKind.get(VisibilityKind.PRIVATE));
            }
            if (((Integer) value).intValue() == 1) {
                uml2Interface.setVisibility(VisibilityKind.get(VisibilityKind.PROTECTED));
            }
            if (((Integer) value).intValue() == 0) {
                uml2Interface.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
            }
        } else {
            super.setPropertyValue(propertyId, value);
        }
    }
}
