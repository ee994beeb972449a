/*
 * Wraps one UML2 Class as a class-diagram node and exposes its name, absolute name, visibility,
 * abstract flag and a detail level to the Eclipse property sheet. setUML2Element binds the class
 * once and adds this object to the class's EMF adapter list; the get, set and reset methods then
 * read and write that bound class, so a class must be bound before any UML-backed property is
 * used. The detail level is kept only in the details field, not in the UML2 model. Property ids
 * not handled here are passed on to the superclass.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.model.BooleanPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.VisibilityPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.validators.ClassInterfaceNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Model element that manages an UML2-Class
 */
public class ClassElement extends AbstractClassInterfaceElement implements IConstants {

    public static final String NAME_PROP = "Class.Name";
    public static final String ABSOLUTE_NAME_PROP = "Class.AbsoluteName";
    public static final String VISIBILITY_PROP = "Class.Visibility";
    public static final String ABSTRACT_PROP = "Class.Abstract";
    public static final String DETAIL_PROP = "Class.Detail";

    private org.eclipse.uml2.uml.Class uml2Class;
    /**
     * Index chosen in the "Details" combo box, in the order of its labels: 0 show all, 1 hide
     * methods, 2 hide attributes, 3 hide all. Starts at 0 and is reset to 0.
     */
    private int details = 0;

    /**
     * Constructor
     */
    public ClassElement() {
        super();
    }

    /**
     * Constructor with UML2-class
     *
     * @param umlClass the UML2-class to connect with
     */
    public ClassElement(Class umlClass) {
        super();
        // Binding goes through setUML2Element, so this element is also registered as an adapter on
        // the class.
        setUML2Element(umlClass);
    }

    /**
     * Changes the UML2-class that is managed by this Element.
     *
     * @param newUML2Element the new UML2-class to be managed.
     */
    public void setUML2Element(Element newUML2Element) {

        // The superclass is given the new element before the checks below run, so it sees the
        // element even when one of them throws.
        super.setUML2Element(newUML2Element);

        // Passing null unbinds the element, which is the only way to allow a later, different
        // binding.
        if (newUML2Element == null) {
            uml2Class = null;
            return;
        }

        // A class can be bound only once: a second non-null element throws unless null was passed
        // in between.
        if (uml2Class != null) {
            throw new JupeExceptionLogOnly("referenced object already exists");
        } else if (newUML2Element instanceof Class) {
            uml2Class = (Class) newUML2Element;
            // The contains check keeps this object from being added twice, so it is not notified
            // twice for one change.
            if (!uml2Class.eAdapters().contains(this)) {
                uml2Class.eAdapters().add(this);
            }
        } else {
            // Any element that is not a Class is rejected, with the element's toString as the
            // message.
            throw new IllegalArgumentException(newUML2Element.toString());
        }

    }

    /**
     * @inheritDoc
     */
    public void setPropertyValue(Object propertyId, Object value) {

        // Ids must be Strings because the dispatch below compares them against the String
        // constants.
        if (!(propertyId instanceof String)) {
            throw new IllegalArgumentException();
        }

        if (propertyId.equals(NAME_PROP)) {
            if (!(value instanceof String)) {
                // A null value fails here with a NullPointerException from toString rather than
                // with IllegalArgumentException.
                throw new IllegalArgumentException(value.toString());
            }
            uml2Class.setName((String) value);

            // After the rename, the new absolute name is registered with the model root. Nothing
            // here removes the previous name.
            UML2ModelRoot modelRoot = getUML2ModelRoot();
            modelRoot.registerTypeName(modelRoot.getAbsoluteName(uml2Class));
        } else if (propertyId.equals(ABSOLUTE_NAME_PROP)) {
            // The absolute name is derived from the parent chain in getPropertyValue, so it cannot
            // be written.
            throw new JupeExceptionLogOnly("absolute name property is read-only and cannot be set");
        } else if (propertyId.equals(ABSTRACT_PROP)) {
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException(value.toString());
            }
            Integer i = (Integer) value;
            // Sheet index 0 means not abstract and 1 means abstract, matching getPropertyValue.
            // Any other integer leaves the flag unchanged.
            if (i == 0) {
                uml2Class.setIsAbstract(false);
            } else if (i == 1) {
                uml2Class.setIsAbstract(true);
            }
        } else if (propertyId.equals(VISIBILITY_PROP)) {
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException(value.toString());
            }
            Integer i = (Integer) value;
            // The sheet index is 0 public, 1 protected and 2 private, unlike the VisibilityKind
            // value. getPropertyValue applies the same mapping in reverse, so the two must be
            // changed together. Other values are ignored.
            if (i == 2) {
                uml2Class.setVisibility(VisibilityKind.get(VisibilityKind.PRIVATE));
            } else if (i == 1) {
                uml2Class.setVisibility(VisibilityKind.get(VisibilityKind.PROTECTED));
            } else if (i == 0) {
                uml2Class.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
            }
        } else if (propertyId.equals(DETAIL_PROP)) {
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException(value.toString());
            }
            // Stored as given, with no check that it lies within the four combo entries.
            details = ((Integer) value).intValue();
        } else {
            super.setPropertyValue(propertyId, value);
        }
    }

    /**
     * @inheritDoc
     */
    public Object getPropertyValue(Object propertyId) {

        if (!(propertyId instanceof String)) {
            throw new IllegalArgumentException();
        }

        if (propertyId.equals(NAME_PROP)) {
            return uml2Class.getName();
        } else if (propertyId.equals(ABSOLUTE_NAME_PROP)) {
            // The absolute name depends on the parent. Directly on the diagram it is the simple
            // name. Inside a package whose absolute name is "a.b", a class "C" gives "a.b.C".
            if (getParent() instanceof ClassDiagram) {
                return uml2Class.getName();
            } else if (getParent() instanceof PackageElement) {
                String absolutePackageName =
                        (String) ((PackageElement) getParent()).getPropertyValue("Package.AbsoluteName");
                return absolutePackageName + "." + uml2Class.getName();
            } else {
                // Any other kind of parent throws.
                throw new JupeExceptionLogOnly(
                        "found ClassElement whose parent is either ClassDiagram nor PackageElement, but " +
                                getParent().getClass());
            }
        } else if (propertyId.equals(ABSTRACT_PROP)) {
            if (uml2Class.isAbstract()) {
                return new Integer(1);
            } else {
                return new Integer(0);
            }
        } else if (propertyId.equals(VISIBILITY_PROP)) {
            // Maps the VisibilityKind back to the sheet index. A kind outside these three cases
            // leaves the switch and the id falls through to the superclass lookup below.
            int visibility = uml2Class.getVisibility().getValue();
            switch (visibility) {

                case VisibilityKind.PUBLIC:
                    return new Integer(0);

                case VisibilityKind.PRIVATE:
                    return new Integer(2);

                case VisibilityKind.PROTECTED:
                    return new Integer(1);
            }

        } else if (propertyId.equals(DETAIL_PROP)) {
            return new Integer(details);
        }
        return super.getPropertyValue(propertyId);
    }

    /**
     * @inheritDoc
     */
    protected void initializeDescriptors() {

        // The superclass fills descriptors first; this class's entries are appended after them.
        super.initializeDescriptors();

        /*
         * convert to LinkedList in order to be possible to use methods add/remove
         */
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));

        PropertyDescriptor nameDescriptor = new TextPropertyDescriptor(NAME_PROP, "Name");
        nameDescriptor.setValidator(new ClassInterfaceNameValidator());

        PropertyDescriptor visibilityDescriptor =
                new VisibilityPropertyDescriptor(VISIBILITY_PROP);

        PropertyDescriptor abstractDescriptor =
                new BooleanPropertyDescriptor(ABSTRACT_PROP, "Abstract");

        PropertyDescriptor detailDescriptor =
                new ComboBoxPropertyDescriptor(DETAIL_PROP, "Details",
                                               new String[]{"show all", "hide methods", "hide attributes", "hide all"});


        nameDescriptor.setCategory("Element");
        visibilityDescriptor.setCategory("Element");
        abstractDescriptor.setCategory("Element");
        detailDescriptor.setCategory("Element");

        descList.add(nameDescriptor);
        descList.add(visibilityDescriptor);
        descList.add(abstractDescriptor);
        descList.add(detailDescriptor);

        // The list is now longer than the old array, so toArray allocates a new array of the
        // combined length.
        descriptors = descList.toArray(descriptors);
    }

    /**
     * @inheritDoc
     */
    public boolean isPropertySet(Object propertyId) {
        // all properties are set
        return true;
    }

    /**
     * @inheritDoc
     */
    public void resetPropertyValue(Object propertyID) {

        if (!(propertyID instanceof String)) {
            throw new IllegalArgumentException("property id has to be a String, but is: " + propertyID.getClass().toString());
        }

        // Name and absolute name have no default, so resetting them changes nothing.
        if (propertyID.equals(NAME_PROP)) {
            // nothing
        } else if (propertyID.equals(ABSOLUTE_NAME_PROP)) {
            // nothing
        } else if (propertyID.equals(ABSTRACT_PROP)) {
            uml2Class.setIsAbstract(false);
        } else if (propertyID.equals(VISIBILITY_PROP)) {
            // Public is sheet index 0, matching the default the visibility setter and getter use.
            uml2Class.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
        } else if (propertyID.equals(DETAIL_PROP)) {
            details = 0;
        } else {
            super.resetPropertyValue(propertyID);
        }

    }

    /**
     * @inheritDoc
     */
    public Element getUML2Element() {
        // Returns the bound class, or null when none is bound.
        return uml2Class;
    }
}
