/*
 * Binds a diagram node to one UML2 InstanceSpecification and shows two editable properties, the
 * name of the object's first classifier as "Type" and the object's own name as "Instance Name".
 * While bound, the node is an adapter of the object, so the object's changes reach
 * NodeModelElement.notifyChanged. New slot nodes come in through assimilate, which first creates
 * their UML2 slot in the bound object and only then adds them as children.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Slot;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.validators.ClassInterfaceNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Model element that manages an UML2-InstanceSpecification: an object of the class that was
 * created for it, with its slots as children.
 */
public class ObjectElement extends NodeModelElement implements IContainerElement {

    public static final String TYPE_PROP = "Object.Type";
    public static final String INSTANCE_NAME_PROP = "Object.InstanceName";

    private InstanceSpecification uml2Object;

    /**
     * Gives the new slot its UML2 slot in this object and adds it as a child.
     */
    public boolean assimilate(NodeModelElement modelElement) {
        // Only slot nodes can be taken in; any other node throws, with its text as the message.
        if (!(modelElement instanceof SlotElement)) {
            throw new IllegalArgumentException(modelElement.toString());
        }
        // The raised ignore count keeps notifyChanged from reacting to the object's changes while
        // the factory creates the slot. handleNotifications lowers it again before addChild, so
        // each call here must be matched.
        ignoreNotifications();
        Slot uml2Slot = getJupeProject().getModelFactory().createSlotInObject(uml2Object);
        modelElement.setUML2Element(uml2Slot);
        handleNotifications();
        return addChild(modelElement);
    }

    /**
     * The type is the name of the object's class; setting it renames that class.
     */
    public Object getPropertyValue(Object propertyId) {
        if (TYPE_PROP.equals(propertyId)) {
            Classifier classifier = getClassifier();
            // An object without a classifier, or with an unnamed one, shows an empty string rather
            // than null.
            return classifier == null || classifier.getName() == null ? "" : classifier.getName();
        } else if (INSTANCE_NAME_PROP.equals(propertyId)) {
            return uml2Object.getName() == null ? "" : uml2Object.getName();
        }
        return super.getPropertyValue(propertyId);
    }

    public void setPropertyValue(Object propertyId, Object value) {
        if (TYPE_PROP.equals(propertyId)) {
            Classifier classifier = getClassifier();
            if (classifier == null) {
                // With no classifier there is no class to rename, so the edit is refused.
                throw new JupeExceptionLogOnly("object has no class: " + uml2Object);
            }
            classifier.setName((String) value);
            UML2ModelRoot modelRoot = getUML2ModelRoot();
            // This runs after setName, so the model root registers the new absolute name of the
            // class.
            modelRoot.registerTypeName(modelRoot.getAbsoluteName(classifier));
        } else if (INSTANCE_NAME_PROP.equals(propertyId)) {
            uml2Object.setName((String) value);
        } else {
            super.setPropertyValue(propertyId, value);
        }
    }

    private Classifier getClassifier() {
        // Only the first classifier counts; any further ones are neither shown nor renamed.
        return uml2Object.getClassifiers().isEmpty() ? null : uml2Object.getClassifiers().get(0);
    }

    public boolean isPropertySet(Object propertyId) {
        // Every property counts as set.
        return true;
    }

    protected void initializeDescriptors() {
        super.initializeDescriptors();
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));
        PropertyDescriptor typeDescriptor = new TextPropertyDescriptor(TYPE_PROP, "Type");
        // Only the type name is validated; the instance name is free text.
        typeDescriptor.setValidator(new ClassInterfaceNameValidator());
        PropertyDescriptor instanceNameDescriptor = new TextPropertyDescriptor(INSTANCE_NAME_PROP, "Instance Name");
        typeDescriptor.setCategory("Element");
        instanceNameDescriptor.setCategory("Element");
        descList.add(typeDescriptor);
        descList.add(instanceNameDescriptor);
        // The old array only fixes the element type: it is shorter than the list, so toArray
        // allocates a new one.
        descriptors = descList.toArray(descriptors);
    }

    /**
     * Null unbinds the object; a bound element takes another one only after that.
     */
    public void setUML2Element(Element uml2Element) {
        super.setUML2Element(uml2Element);
        if (uml2Element == null) {
            uml2Object = null;
            return;
        }
        // A bound node must be unbound with null before it can take another element; a
        // non-InstanceSpecification throws instead.
        if (uml2Object != null) {
            throw new JupeExceptionLogOnly("referenced object already exists");
        } else if (uml2Element instanceof InstanceSpecification) {
            uml2Object = (InstanceSpecification) uml2Element;
            // The check keeps the node from being added twice to the same object's adapters, which
            // would deliver every change twice.
            if (!uml2Object.eAdapters().contains(this)) {
                uml2Object.eAdapters().add(this);
            }
        } else {
            throw new IllegalArgumentException(uml2Element.toString());
        }
    }

    public Element getUML2Element() {
        return uml2Object;
    }
}
