/*
 * Wraps one UML2 Property as a diagram node and exposes its fields to the Eclipse property sheet.
 * setUML2Element binds the Property once and registers this element as an adapter on it. Every
 * property read, write and reset then goes through that bound field, so a peer must be set before
 * any property access. Values travel in editor forms: names, types, initial values and
 * multiplicities as strings, visibility as an index, and the flags as 0 or 1.
 * initializeDescriptors declares the matching editors and validators, and resetPropertyValue
 * supplies the defaults.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.BooleanPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.VisibilityPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.nodes.contentassistent.TypeNamePropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.validators.AttributeMethodNameValidator;
import org.jalsatia.editors.classdiagram.model.validators.InitialValueValidator;
import org.jalsatia.editors.classdiagram.model.validators.MultiplicityValidator;
import org.jalsatia.editors.classdiagram.model.validators.TypeNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.Util;

public class AttributeElement extends NodeModelElement {

	public static final String NAME_PROP = "Attribute.Name";

	public static final String ABS_TYPE_NAME_PROP = "Attribute.Type";

	public static final String VISIBILITY_PROP = "Attribute.Visibility";

	public static final String STATIC_PROP = "Attribute.Static";

	public static final String INITIAL_VALUE_PROP = "Attribute.InitalValue";
	public static final String MULTIPLICITY_PROP = "Attribute.Multiplicity";
	public static final String DERIVED_PROP = "Attribute.Derived";
	public static final String DERIVED_UNION_PROP = "Attribute.DerivedUnion";
	public static final String READONLY_PROP = "Attribute.ReadOnly";
	public static final String ORDERED_PROP = "Attribute.Ordered";

	/**
	 * The bound peer; null until setUML2Element runs, and every property accessor dereferences it.
	 */
	private org.eclipse.uml2.uml.Property uml2Attribute;

	/**
	 * Leaves the peer unset; AbstractClassInterfaceElement.assimilate binds one later through
	 * setUML2Element.
	 */
	public AttributeElement(){
	}
	
	public AttributeElement(org.eclipse.uml2.uml.Property uml2Element){
		setUML2Element(uml2Element);
	}

	@Override
	public void setUML2Element(org.eclipse.uml2.uml.Element uml2Element) {
		// The superclass is updated first, also for null, before this class applies its own
		// checks.
		super.setUML2Element(uml2Element);
		// Null unbinds the peer field, which lets a later call bind another Property.
		if (uml2Element == null) {
			this.uml2Attribute = null;
			return;
		}
		if (uml2Element instanceof org.eclipse.uml2.uml.Property) {
			// A peer can be bound only once: a second Property while one is held throws, and any
			// element that is not a Property throws IllegalArgumentException.
			if (this.uml2Attribute == null) {
				this.uml2Attribute = (org.eclipse.uml2.uml.Property) uml2Element;
				// As an EMF adapter this element receives change notifications from the Property;
				// the contains check keeps it from being added twice.
				if (!this.uml2Attribute.eAdapters().contains(this)) {
					this.uml2Attribute.eAdapters().add(this);
				}
			} else {
				throw new JupeExceptionLogOnly("referenced object already exists");
			}
		} else {
			throw new IllegalArgumentException(uml2Element.toString());
		}
	}

	/** @return Property */
	@Override
	public org.eclipse.uml2.uml.Element getUML2Element() {
		return uml2Attribute;
	}

	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		// Only String keys are handled; each branch checks the value's type before touching the
		// peer, and unknown keys go to the superclass.
		if (!(propertyId instanceof String)) {
			throw new IllegalArgumentException();
		}
		if (propertyId.equals(NAME_PROP)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append("value has to be String, but is: ")
						.append(value.getClass().toString()).toString());
			}
			this.uml2Attribute.setName((String) value);
		} else if (propertyId.equals(ABS_TYPE_NAME_PROP)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append("value has to be String, but is: ")
						.append(value.getClass().toString()).toString());
			}
			String absTypeName = (String) value;
			// An empty type name is rejected before any type lookup happens.
			if (absTypeName.equals("")) {
				throw new JupeExceptionLogOnly("type of attribute cannot be empty string");
			}
			// Obtains the UML2 Type for the given absolute name from the synchronisation Util.
			org.eclipse.uml2.uml.Type type = Util.findOrCreateType(absTypeName, getJupeProject());
			// The default value is replaced while notifications are suppressed: string types get
			// an empty string, int gets 0, boolean gets false, and other types keep their current
			// default.
			this.ignoreNotifications();
			org.jalsatia.uml2model.UML2ModelFinder finder = getUML2ModelFinder();
			String typeAbsName = getUML2ModelRoot().getAbsoluteName(type);
			if (this.getJupeProject().getSource().isStringType(typeAbsName)) {
				this.uml2Attribute.setStringDefaultValue("");
			} else if (type == finder.findPrimitiveType("int")) {
				this.uml2Attribute.setIntegerDefaultValue(0);
			} else if (type == finder.findPrimitiveType("boolean")) {
				this.uml2Attribute.setBooleanDefaultValue(false);
			}
			this.handleNotifications();
			// Set after notifications resume, so this type change is reported normally.
			this.uml2Attribute.setType(type);
		} else if (propertyId.equals(VISIBILITY_PROP)) {
			if (!((value) instanceof Integer)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append("value has to be Integer, but is: ")
						.append(value.getClass().toString()).toString());
			}
			int i = (Integer) value;
			// Editor index 2 sets private, index 1 protected and index 0 public. Any other index is
			// ignored. getPropertyValue applies the inverse, so both must change together.
			if (i == 2) {
				this.uml2Attribute.setVisibility(org.eclipse.uml2.uml.VisibilityKind.PRIVATE_LITERAL);
			} else if (i == 1) {
				this.uml2Attribute.setVisibility(org.eclipse.uml2.uml.VisibilityKind.PROTECTED_LITERAL);
			} else if (i == 0) {
				this.uml2Attribute.setVisibility(org.eclipse.uml2.uml.VisibilityKind.PUBLIC_LITERAL);
			}
		} else if (propertyId.equals(STATIC_PROP)) {
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append("value has to be Integer, but is: ")
						.append(value.getClass().toString()).toString());
			}
			int i = (Integer) value;
			// 1 means static and 0 means not static; any other number throws, whereas an unknown
			// visibility index is simply ignored.
			if (i == 1) {
				this.uml2Attribute.setIsStatic(true);
			} else if (i == 0) {
				this.uml2Attribute.setIsStatic(false);
			} else {
				throw new IllegalArgumentException(new StringBuilder()
						.append("unexpected value: ").append(i).toString());
			}
		} else if (propertyId.equals(INITIAL_VALUE_PROP)) {
			// A null value leaves the initial value untouched.
			if (value == null) {
				return;
			}
			if (!(value instanceof String)) {
				throw new IllegalArgumentException(new StringBuilder()
						.append("value has to be String, but is: ")
						.append(value.getClass().toString()).toString());
			}
			// The type decides how the text is stored, so the type must be set before an initial
			// value.
			if (this.uml2Attribute.getType() == null) {
				throw new JupeExceptionLogOnly("no type yet set; cannot set inital value");
			}
			org.jalsatia.uml2model.UML2ModelRoot root = getUML2ModelRoot();
			org.jalsatia.uml2model.UML2ModelFinder finder = getUML2ModelFinder();
			org.eclipse.uml2.uml.Type type = this.uml2Attribute.getType();
			if (type == finder.findPrimitiveType("boolean")) {
				// Only the exact text "true" gives true; "TRUE" or "yes" store false.
				this.uml2Attribute.setBooleanDefaultValue(value.equals("true"));
			} else if (type == finder.findPrimitiveType("int")) {
				// An empty string leaves an int default unchanged; other text goes to
				// Integer.valueOf, which throws NumberFormatException for text such as "abc".
				if (value.equals("")) {
					return;
				}
				int i = Integer.valueOf((String) value);
				this.uml2Attribute.setIntegerDefaultValue(i);
			} else if (this.getJupeProject().getSource().isStringType(root.getAbsoluteName(type))) { 
				// String-typed attributes store the text as given; types other than boolean, int
				// and string store nothing, though the name rewrite below still runs.
				this.uml2Attribute.setStringDefaultValue((String) value);
			}
				// write and notify
				this.uml2Attribute.setName(this.uml2Attribute.getName());
			} else if (propertyId.equals(MULTIPLICITY_PROP)) {
				if (!(value instanceof String)) {
					throw new IllegalArgumentException(new StringBuilder()
							.append("value has to be String, but is: ")
							.append(value.getClass().toString()).toString());
				}
				String stringValue = (String) value;
				// Empty text gives 1..1, "*" gives 0..unlimited, a single number n gives n..n, and
				// "a..b" gives a..b, with a non-numeric upper part such as "*" taken as unlimited.
				if (stringValue.equals("")) {
					this.uml2Attribute.setLower(1);
					this.uml2Attribute.setUpper(1);
				} else if (stringValue.equals("*")) {
					this.uml2Attribute.setLower(0);
					this.uml2Attribute.setUpper(org.eclipse.uml2.uml.LiteralUnlimitedNatural.UNLIMITED);
				} else if (stringValue.matches("^(\\d)++$")) {
					// The bounds go from 0..1 to 0..i to i..i, so the lower bound never exceeds
					// the upper at any step; for "3" they pass through 0..1, 0..3 and 3..3.
					int i = Integer.valueOf(stringValue);
					this.uml2Attribute.setLower(0);
					this.uml2Attribute.setUpper(1);
					this.uml2Attribute.setUpper(i);
					this.uml2Attribute.setLower(i);
				} else {
					// Splits on the literal "..", so "2..5" gives ["2", "5"] and "1..*" gives
					// ["1", "*"]; the lower part is parsed with Integer.valueOf.
					String[] values = stringValue.split("\\.\\.");
					this.uml2Attribute.setLower(Integer.valueOf(values[0]));
					if (values[1].matches("^(\\d)++$")) {
						this.uml2Attribute.setUpper(Integer.valueOf(values[1]));
					} else {
						this.uml2Attribute.setUpper(org.eclipse.uml2.uml.LiteralUnlimitedNatural.UNLIMITED);
					}
				}
				// write and notify
				this.uml2Attribute.setName(this.uml2Attribute.getName());
			} else if (propertyId.equals(DERIVED_PROP)) {
				if (!(value instanceof Integer)) {
					throw new IllegalArgumentException(new StringBuilder()
							.append("value should be Integer, but is: ").append(
									value.getClass()).toString());
				}
				int i = (Integer) value;
				// Same 1/0 encoding as STATIC_PROP, and derived union, read-only and ordered below
				// follow it too; any other number throws.
				if (i == 1) {
					this.uml2Attribute.setIsDerived(true);
				} else if (i == 0) {
					this.uml2Attribute.setIsDerived(false);
				} else {
					throw new IllegalArgumentException(new StringBuilder()
							.append("unexpected value: ").append(i).toString());
				}
			} else if (propertyId.equals(DERIVED_UNION_PROP)) {
				if (!(value instanceof Integer)) {
					throw new IllegalArgumentException(new StringBuilder()
							.append("value should be Integer, but is: ").append(
									value.getClass()).toString());
				}
				int i = (Integer) value;
				if (i == 1) {
					this.uml2Attribute.setIsDerivedUnion(true);
				} else if (i == 0) {
					this.uml2Attribute.setIsDerivedUnion(false);
				} else {
					throw new IllegalArgumentException(new StringBuilder()
							.append("unexpected value: ").append(i).toString());
				}
			} else if (propertyId.equals(READONLY_PROP)) {
				if (!(value instanceof Integer)) {
					throw new IllegalArgumentException(new StringBuilder()
							.append("value should be Integer, but is: ").append(
									value.getClass()).toString());
				}
				int i = (Integer) value;
				if (i == 1) {
					this.uml2Attribute.setIsReadOnly(true);
				} else if (i == 0) {
					this.uml2Attribute.setIsReadOnly(false);
				} else {
					throw new IllegalArgumentException(new StringBuilder()
							.append("unexpected value: ").append(i).toString());
				}
			} else if (propertyId.equals(ORDERED_PROP)) {
				if (!(value instanceof Integer)) {
					throw new IllegalArgumentException(new StringBuilder()
							.append("value should be Integer, but is: ").append(
									value.getClass()).toString());
				}
				int i = (Integer) value;
				if (i == 1) {
					this.uml2Attribute.setIsOrdered(true);
				} else if (i == 0) {
					this.uml2Attribute.setIsOrdered(false);
				} else {
					throw new IllegalArgumentException(new StringBuilder()
							.append("unexpected value: ").append(i).toString());
				}
			} else {
				// Keys not handled here, including those of the superclass descriptors, are passed
				// to NodeModelElement.
				super.setPropertyValue(propertyId, value);
			}
	}

	@Override
	public Object getPropertyValue(Object propertyId) {
		// Mirrors the encodings that setPropertyValue accepts: strings for text properties, editor
		// indexes for visibility and 1/0 for the flags.
		if (!(propertyId instanceof String)) {
			throw new IllegalArgumentException();
		}
		if (propertyId.equals(NAME_PROP)) {
			return uml2Attribute.getName();
		} else if (propertyId.equals(ABS_TYPE_NAME_PROP)) {
			// An attribute without a type reads as an empty string; a type whose absolute name
			// comes back null throws.
			if (uml2Attribute.getType() == null) {
				return "";
			} else {
				String typeName = getJupeProject().getModelRoot().getAbsoluteName(uml2Attribute.getType(), true);
				if (typeName == null) {
					throw new JupeExceptionLogOnly(new StringBuilder()
							.append("type attribute should have name: ").append(uml2Attribute.getType()).toString());
				} else {
					return typeName;
				}
			}
		} else if (propertyId.equals(VISIBILITY_PROP)) {
			// Maps UML2 visibility back to the editor index used by setPropertyValue; a visibility
			// outside these three cases leaves the switch and reaches the superclass call at the
			// end.
			int visibility = uml2Attribute.getVisibility().getValue();
			switch (visibility) {
			case org.eclipse.uml2.uml.VisibilityKind.PUBLIC:
				return new Integer(0);
			case org.eclipse.uml2.uml.VisibilityKind.PRIVATE:
				return new Integer(2);
			case org.eclipse.uml2.uml.VisibilityKind.PROTECTED:
				return new Integer(1);
			default:
				break;
			}
		} else if (propertyId.equals(STATIC_PROP)) {
			if (uml2Attribute.isStatic()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		} else if (propertyId.equals(INITIAL_VALUE_PROP)) {
			// Empty when there is no default or no type; otherwise the default is rendered
			// according to the type, and types other than string, int and boolean read as empty.
			if (uml2Attribute.getDefaultValue() == null || uml2Attribute.getType() == null) {
				return "";
			} else {
				org.jalsatia.uml2model.UML2ModelFinder finder = getUML2ModelFinder();
				org.eclipse.uml2.uml.Type type = uml2Attribute.getType();
				String typeAbsName = getUML2ModelRoot().getAbsoluteName(type);
				if (this.getJupeProject().getSource().isStringType(typeAbsName)) {
					org.eclipse.uml2.uml.ValueSpecification value = uml2Attribute
							.getDefaultValue();
					return (value == null) ? "" : value.stringValue();
				} else if (type == finder.findPrimitiveType("int")) {
					return Integer.toString(uml2Attribute.getDefaultValue()
							.integerValue());
				} else if (type == finder.findPrimitiveType("boolean")) {
					return (uml2Attribute.getDefaultValue().booleanValue()) ? "true" : "false";
				}
				return "";
			}
		} else if (propertyId.equals(MULTIPLICITY_PROP)) {
			// Always rendered as lower..upper, e.g. "1..1" for a single-valued attribute, even
			// when setPropertyValue was given an empty string or a single number.
			return new StringBuilder()
					.append(this.uml2Attribute.getLower())
					.append("..")
					.append(this.uml2Attribute.getUpper())
					.toString();
		} else if (propertyId.equals(DERIVED_PROP)) {
			// The flags read back as 1 or 0, matching the encoding setPropertyValue accepts.
			if (this.uml2Attribute.isDerived()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		} else if (propertyId.equals(DERIVED_UNION_PROP)) {
			if (this.uml2Attribute.isDerivedUnion()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		} else if (propertyId.equals(READONLY_PROP)) {
			if (this.uml2Attribute.isReadOnly()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		} else if (propertyId.equals(ORDERED_PROP)) {
			if (this.uml2Attribute.isOrdered()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}
		return super.getPropertyValue(propertyId);
	}

	@Override
	public boolean isPropertySet(Object propertyId) {
		// Every property reports as set, so the per-key defaults in resetPropertyValue decide what
		// a reset does.
		return true;
	}

	@Override
	public void resetPropertyValue(Object propertyId) {
		if (!(propertyId instanceof String)) {
			throw new IllegalArgumentException(propertyId.toString());
		}
		// Reset defaults: no initial value, multiplicity 1..1, non-static, private visibility and
		// all flags false; name and type keep their values.
		if (propertyId.equals(INITIAL_VALUE_PROP)) {
			this.uml2Attribute.setDefaultValue(null);
		} else if (propertyId.equals(MULTIPLICITY_PROP)) {
			this.uml2Attribute.setLower(1);
			this.uml2Attribute.setUpper(1);
		} else if (propertyId.equals(NAME_PROP)) {
			// the name is left unchanged
		} else if (propertyId.equals(STATIC_PROP)) {
			this.uml2Attribute.setIsStatic(false);
		} else if (propertyId.equals(ABS_TYPE_NAME_PROP)) {
			// the type is left unchanged
		} else if (propertyId.equals(VISIBILITY_PROP)) {
			this.uml2Attribute.setVisibility(org.eclipse.uml2.uml.VisibilityKind.PRIVATE_LITERAL);
		} else if (propertyId.equals(DERIVED_PROP)) {
			this.uml2Attribute.setIsDerived(false);
		} else if (propertyId.equals(DERIVED_UNION_PROP)) {
			this.uml2Attribute.setIsDerivedUnion(false);
		} else if (propertyId.equals(READONLY_PROP)) {
			this.uml2Attribute.setIsReadOnly(false);
		} else if (propertyId.equals(ORDERED_PROP)) {
			this.uml2Attribute.setIsOrdered(false);
		} else {
			// Any other key is reset by the superclass.
			super.resetPropertyValue(propertyId);
		}
	}
	


	@Override
	protected void initializeDescriptors() {
		super.initializeDescriptors();
		// Copies the superclass descriptors into a growable list, because Arrays.asList returns a
		// fixed-size view that cannot take the ten descriptors added here.
		List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.asList(this.descriptors));
		TextPropertyDescriptor nameDescr = new TextPropertyDescriptor(
				NAME_PROP, "Name");
		nameDescr.setValidator(new AttributeMethodNameValidator());
		// The type descriptor receives this element, as does the initial value validator below.
		TypeNamePropertyDescriptor typeDescr = new TypeNamePropertyDescriptor(ABS_TYPE_NAME_PROP, "Type", this);
		typeDescr.setValidator(new TypeNameValidator());
		VisibilityPropertyDescriptor visibilityDescr = new VisibilityPropertyDescriptor(
				VISIBILITY_PROP);
		TextPropertyDescriptor initialValueDescr = new TextPropertyDescriptor(
				INITIAL_VALUE_PROP, "Initial Value");
		initialValueDescr.setValidator(new InitialValueValidator(this));
		BooleanPropertyDescriptor staticDescr = new BooleanPropertyDescriptor(
				STATIC_PROP, "Static");
		TextPropertyDescriptor multiplicityDescr = new TextPropertyDescriptor(
				MULTIPLICITY_PROP, "Multiplicity");
		multiplicityDescr.setValidator(new MultiplicityValidator());
		BooleanPropertyDescriptor derivedDescr = new BooleanPropertyDescriptor(
				DERIVED_PROP, "Derived");
		BooleanPropertyDescriptor derivedUnionDescr = new BooleanPropertyDescriptor(
				DERIVED_UNION_PROP, "Derived Union");
		BooleanPropertyDescriptor readOnlyDescr = new BooleanPropertyDescriptor(
				READONLY_PROP, "Read Only");
		BooleanPropertyDescriptor orderedDescr = new BooleanPropertyDescriptor(
				ORDERED_PROP, "Ordered");

		// All ten descriptors share the Element category, so the property sheet groups them
		// together.
		String category = "Element";
		nameDescr.setCategory(category);
		typeDescr.setCategory(category);
		visibilityDescr.setCategory(category);
		initialValueDescr.setCategory(category);
		staticDescr.setCategory(category);
		multiplicityDescr.setCategory(category);
		derivedDescr.setCategory(category);
		derivedUnionDescr.setCategory(category);
		readOnlyDescr.setCategory(category);
		orderedDescr.setCategory(category);
		// Appended after the superclass descriptors, in this order.
		descList.add(nameDescr);
		descList.add(typeDescr);
		descList.add(visibilityDescr);
		descList.add(initialValueDescr);
		descList.add(staticDescr);
		descList.add(multiplicityDescr);
		descList.add(derivedDescr);
		descList.add(derivedUnionDescr);
		descList.add(readOnlyDescr);
		descList.add(orderedDescr);

		// The descriptors array is shorter than the list, so toArray allocates a new array of the
		// same component type, and the field is reassigned to it.
		descriptors = descList.toArray(descriptors);
	}
}
