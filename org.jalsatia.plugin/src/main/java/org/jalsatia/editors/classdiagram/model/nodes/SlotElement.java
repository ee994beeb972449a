/*
 * Wraps a UML2 slot of an object as a diagram node with three editable properties: the name and
 * type of its defining attribute, and its value. A value is stored as one UML2 literal whose kind
 * follows the attribute's type. Types that the project source treats as strings get a string
 * literal, "int" gets an integer literal and "boolean" gets a boolean literal. Setting the name
 * looks up the attribute on the owning instance's first classifier, or creates it there, and makes
 * it the defining feature. The name must therefore be set before a type or value can be stored.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.StructuralFeature;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;
import org.jalsatia.editors.classdiagram.model.nodes.contentassistent.TypeNamePropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.validators.TypeNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.Util;

public class SlotElement extends NodeModelElement {
	public static final String VALUE_PROP = "Slot.Value";
	public static final String NAME_PROP = "Slot.Name";
	public static final String ABS_TYPE_NAME_PROP = "ObjectAttribute.Type";


	private Slot uml2Slot;
	
	
	public SlotElement() {
	}
	
	
	public SlotElement(Slot uml2slot) {
		setUML2Element(uml2slot);
	}

	@Override
	public Element getUML2Element() {
		return uml2Slot;
	}

	/**
	 * The element type is checked before the already-bound check, so a non-Slot element always
	 * throws IllegalArgumentException, even on a bound node.
	 */
	@Override
	public void setUML2Element(Element uml2Element) {
		super.setUML2Element(uml2Element);
		
		if (uml2Element == null) {
			uml2Slot = null;
			return;
		}
		
		if(!(uml2Element instanceof Slot))
			throw new IllegalArgumentException(uml2Element.toString());

		if (uml2Slot != null) throw new JupeExceptionLogOnly("referenced object already exists");

		uml2Slot = (Slot)uml2Element;
		if(!uml2Slot.eAdapters().contains(this))
				uml2Slot.eAdapters().add(this);
	}
	
	public Object getPropertyValue(Object propertyId) {
		if(!(propertyId instanceof String))
			throw new IllegalArgumentException();
		String id = (String)propertyId;

		if(id.equals(NAME_PROP)) {
			// The cast requires the defining feature to be a Property. With no defining feature,
			// the name reads as empty text.
			Property definingProperty = (Property) uml2Slot.getDefiningFeature();

			if (definingProperty == null) return "";

			return definingProperty.getName();
		}
		else if(id.equals(VALUE_PROP)) {
			// With no values or with several, the value reads as empty text. Only a single value
			// is shown.
			if(uml2Slot.getValues().size() != 1)
				return "";
			// The string check comes first, then the type's simple name is matched. Any other type
			// name throws IllegalArgumentException.
			Type type = uml2Slot.getDefiningFeature().getType();
			if(isStringType(type)) {
				ValueSpecification valueSpec = uml2Slot.getValues().get(0);
				return valueSpec.stringValue();
			}
			else {
				if(type.getName().equals("int")) {
					ValueSpecification valueSpec = uml2Slot.getValues().get(0);
					// A literal integer holding 42 reads back as "42".
					return new Integer(valueSpec.integerValue()).toString();
				}
				else if(type.getName().equals("boolean")) {
					ValueSpecification valueSpec = uml2Slot.getValues().get(0);
					if(valueSpec.booleanValue())
						return "true";
					else
						return "false";
				}
				else {
					throw new IllegalArgumentException("unsupported value property: " + type.getName());
				}
			}
		}
		else if(id.equals(ABS_TYPE_NAME_PROP)) {
			StructuralFeature feature = uml2Slot.getDefiningFeature();
			// Empty text stands in for a missing feature, a missing type or a missing absolute
			// name.
			if (feature == null) return "";

			Type type = feature.getType();
			if(type == null)
				return "";
			String absTypeName = getJupeProject().getModelRoot().getAbsoluteName(type, true);
			if (absTypeName == null) return "";
			return absTypeName;
		}
		else {
			return super.getPropertyValue(propertyId);
		}
	}

	/**
	 * Asks the project source whether the type's absolute name counts as a string type, so that
	 * decision belongs to the source.
	 */
	private boolean isStringType(Type type) {
		return getJupeProject().getSource().isStringType(getUML2ModelRoot().getAbsoluteName(type));
	}

	protected void initializeDescriptors() {
		super.initializeDescriptors();
		List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(descriptors));
		
		// The type descriptor validates entered names with TypeNameValidator. The type, name and
		// value descriptors are all put in the "Element" category, in that order.
		TypeNamePropertyDescriptor typeDesc = new TypeNamePropertyDescriptor(ABS_TYPE_NAME_PROP, "Type", this);
		typeDesc.setValidator(new TypeNameValidator());
		TextPropertyDescriptor nameDesc = new TextPropertyDescriptor(NAME_PROP, "Name");
		TextPropertyDescriptor valueDesc = new TextPropertyDescriptor(VALUE_PROP, "Value");
		
		String category = "Element";
		typeDesc.setCategory(category);
		nameDesc.setCategory(category);
		valueDesc.setCategory(category);
		descList.add(typeDesc);
		descList.add(nameDesc);
		descList.add(valueDesc);
		
		descriptors = descList.toArray(descriptors);
	}

	/**
	 * Every property reports as set and a reset does nothing, so no property can be restored to a
	 * default.
	 */
	public boolean isPropertySet(Object propertyId) {
		return true;
	}

	public void resetPropertyValue(Object propertyId) {
	}

	public void setPropertyValue(Object propertyId, Object value) {
		
		if(!(propertyId instanceof String))
			throw new IllegalArgumentException();
		String id = (String)propertyId;
		
		if(id.equals(NAME_PROP)) {
			if(!(value instanceof String))
				throw new IllegalArgumentException("value has to be String: " + 
						value.getClass().getSimpleName());
			String stringValue = (String)value;
			// Only the owning instance's first classifier is used, and the cast requires it to be
			// a Class, such as the one PackageElement.assimilateObject creates.
			org.eclipse.uml2.uml.Class classifier = (org.eclipse.uml2.uml.Class) uml2Slot.getOwningInstance().getClassifiers().get(0);
			// Passing null as the type matches an existing attribute by name alone. Several slots
			// naming the same attribute then share one Property.
			Property property = classifier.getOwnedAttribute(stringValue, null);
			//if property exists then we will use it in the classifier, else we will create new one
			if(property == null) {
				property = getJupeProject().getModelFactory().createAttributeInClass(classifier, stringValue);
			}
			uml2Slot.setDefiningFeature(property);
		}
		else if(id.equals(VALUE_PROP)) {
			// This needs a defining feature. Without one or its type, nothing is stored.
			Type type = uml2Slot.getDefiningFeature() == null ? null : uml2Slot.getDefiningFeature().getType();
			
			// repaints over the value a direct edit showed, which stays when nothing is stored or
			// the text is refused
			uml2Slot.setDefiningFeature(uml2Slot.getDefiningFeature());
			if (type == null) {
				return;
			}
			
			// Text that is not an integer throws NumberFormatException here, before the old value
			// is cleared.
			Integer intValue = !isStringType(type) && type.getName().equals("int") ? new Integer((String)value) : null;
			// The new value replaces the old one, as the getter reports a value only while
			// exactly one is present.
			uml2Slot.getValues().clear();
			if(isStringType(type)) {
				if(!(value instanceof String))
					throw new IllegalArgumentException("value has to be String: " + 
						value.getClass().getSimpleName());
				
				// The literal is typed with the defining feature's type.
				LiteralString string = (LiteralString)
					uml2Slot.createValue(null, uml2Slot.getDefiningFeature().getType(),
							UMLPackage.Literals.LITERAL_STRING);
				string.setValue((String)value);
			}
			else {
				String stringValue = (String)value;
				// A type other than a string type, "int" or "boolean" ends with the slot holding
				// no value, because the old value was already cleared.
				if(type.getName().equals("int")) {
					LiteralInteger integer = (LiteralInteger)
						uml2Slot.createValue(null, type, UMLPackage.Literals.LITERAL_INTEGER);
					integer.setValue(intValue);
				}
				else if(type.getName().equals("boolean")) {
					LiteralBoolean bool = (LiteralBoolean)
						uml2Slot.createValue(null, type, UMLPackage.Literals.LITERAL_BOOLEAN);
					// Only the exact text "true" stores true. "TRUE" or "yes" store false.
					if(stringValue.equals("true"))
						bool.setValue(true);
					else
						bool.setValue(false);
				}
			}
			// the value is set after it was added, so the repaint is asked for again
			uml2Slot.setDefiningFeature(uml2Slot.getDefiningFeature());
		}
		else if(id.equals(ABS_TYPE_NAME_PROP)) {
			if(!(value instanceof String))
				throw new IllegalArgumentException("value has to be String: " + 
						value.getClass().getSimpleName());
			String absTypeName = (String)value;
			// Finds the type by its absolute name or creates it. The type goes onto the defining
			// attribute itself, so every slot sharing that attribute sees it, and a defining
			// feature must already be set.
			Type type = Util.findOrCreateType(absTypeName, getJupeProject());
			uml2Slot.getDefiningFeature().setType(type);
		}
		else {
			super.setPropertyValue(propertyId, value);
		}
	}
}
