/*
 * Wraps one UML2 Comment as a diagram node and exposes its body as a single "Text" property.
 * setUML2Element binds the comment once and adds this object to its EMF adapter list. The get, set
 * and reset methods then read or write that comment's body, and any other id is passed to the
 * superclass.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

/**
 * The Model element to manage UML2-Comments
 */
public class CommentElement extends NodeModelElement {

    public static final String TEXT_PROP = "Comment.Text";

    /**
     * The bound comment. It is null until setUML2Element is given a Comment, and null again after
     * it is given null.
     */
    private Comment uml2Comment;

    /**
     * @inheritDoc
     */
    public Object getPropertyValue(Object propertyId) {
        if (!(propertyId instanceof String)) {
            throw new IllegalArgumentException();
        }

        if (propertyId.equals(TEXT_PROP)) {
            String body = uml2Comment.getBody();
            // A missing body is reported as an empty string, so a reset comment and a never-set
            // comment look the same.
            if (body == null) {
                return "";
            }
            return body;
        }

        return super.getPropertyValue(propertyId);
    }

    /**
     * @inheritDoc
     */
    protected void initializeDescriptors() {
        super.initializeDescriptors();
        List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));
        PropertyDescriptor textDescriptor =
                new TextPropertyDescriptor(TEXT_PROP, "Text");

        textDescriptor.setCategory("Element");
        descList.add(textDescriptor);
        // The list now holds one more entry than the old array, so toArray returns a new array.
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
    public void resetPropertyValue(Object propertyId) {
        // The id is compared directly, without the String check the other methods make. Reset
        // writes an empty body rather than null.
        if (propertyId.equals(TEXT_PROP)) {
            uml2Comment.setBody("");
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

        if (propertyId.equals(TEXT_PROP)) {
            if (!(value instanceof String)) {
                // A null value throws NullPointerException here from getClass.
                throw new IllegalArgumentException("value should be String, but is " + value.getClass());
            }
            uml2Comment.setBody((String) value);
            // Returning here keeps TEXT_PROP from also reaching the superclass setter.
            return;
        }

        super.setPropertyValue(propertyId, value);
    }

    /**
     * set a new UML2-element
     *
     * @param uml2Element the element to be managed
     */
    public void setUML2Element(Element uml2Element) {

        // The superclass receives the element first, even when the checks below then throw.
        super.setUML2Element(uml2Element);

        if (uml2Element == null) {
            uml2Comment = null;
            return;
        }

        // A second binding without passing null in between throws, so a node keeps one comment.
        if (uml2Comment != null) {
            throw new JupeExceptionLogOnly("referenced object already exists");
        } else if (uml2Element instanceof Comment) {
            uml2Comment = (Comment) uml2Element;
            // The contains check prevents adding the same adapter twice.
            if (!uml2Comment.eAdapters().contains(this)) {
                uml2Comment.eAdapters().add(this);
            }
        } else {
            throw new IllegalArgumentException(uml2Element.toString());
        }
    }

    /**
     * @inheritDoc
     */
    public Element getUML2Element() {

        return uml2Comment;

    }

}
