/*
 * Presents a UML2 Operation as editable properties of a class-diagram node. initializeDescriptors
 * appends seven descriptors in an "Element" category. getPropertyValue renders the operation as
 * text or integer codes, setPropertyValue parses edits back into the model, and resetPropertyValue
 * restores defaults. setUML2Element binds a single Operation and registers this object as one of
 * its EMF adapters; every property method reads uml2Method, so an operation must be bound before
 * they are called.
 */
package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.editors.classdiagram.model.BooleanPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.VisibilityPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.nodes.contentassistent.TypeNamePropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.validators.AttributeMethodNameValidator;
import org.jalsatia.editors.classdiagram.model.validators.ParameterListValidator;
import org.jalsatia.editors.classdiagram.model.validators.TypeNameValidator;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.Util;
import org.jalsatia.uml2model.UML2ModelFinder;

/**
 * The MethodElement is a NodeElement with descriptors for properties of
 * an UML2:Method Element.
 */
public class MethodElement extends NodeModelElement {
	/**
	 * These ids are the keys of the descriptors built below and the values that getPropertyValue,
	 * setPropertyValue and resetPropertyValue dispatch on.
	 */
	public static final String NAME_PROP = "Method.Name";
	public static final String PARAMETERS_PROP = "Method.Parameters";
	public static final String VISIBILITY_PROP = "Method.Visibility";
	public static final String ABS_RETURNTYPE_NAME_PROP = "Method.ReturnType";
	public static final String STATIC_PROP = "Method.Static";
	public static final String ABSTRACT_PROP = "Method.Abstract";
	public static final String QUERY_PROP = "Method.Query";

	/**
	 * Null until setUML2Element binds an operation, and null again after it is given null.
	 */
	private Operation uml2Method;

	public MethodElement() {
	}

	public MethodElement(Operation op) {
		this.setUML2Element(op);
	}

	@Override
	protected void initializeDescriptors() {
		super.initializeDescriptors();

		// Copies the superclass descriptors into a growable list, because the list from
		// Arrays.asList has a fixed size and add would fail on it.
		List<IPropertyDescriptor> descList = new LinkedList<IPropertyDescriptor>(Arrays.<IPropertyDescriptor> asList(descriptors));

		TextPropertyDescriptor nameDescr = new TextPropertyDescriptor(NAME_PROP, "Name");
		nameDescr.setValidator(new AttributeMethodNameValidator());
		// No validator is set here; setPropertyValue checks the whole list with
		// ParameterListValidator and ignores the text if it is invalid.
		TypeNamePropertyDescriptor parametersDescr = new TypeNamePropertyDescriptor(PARAMETERS_PROP, "Parameters", this);
        TypeNamePropertyDescriptor returnTypeDescr = new TypeNamePropertyDescriptor(ABS_RETURNTYPE_NAME_PROP, "Returntype", this);
        returnTypeDescr.setValidator(new TypeNameValidator());

		VisibilityPropertyDescriptor visibilityDescr = new VisibilityPropertyDescriptor(VISIBILITY_PROP);

		BooleanPropertyDescriptor abstractDescr = new BooleanPropertyDescriptor(ABSTRACT_PROP, "Abstract");
		BooleanPropertyDescriptor staticDescr = new BooleanPropertyDescriptor(STATIC_PROP, "Static");
		BooleanPropertyDescriptor queryDescr = new BooleanPropertyDescriptor(QUERY_PROP, "Query");

		final String category = "Element";
        nameDescr.setCategory(category);
        parametersDescr.setCategory(category);
        returnTypeDescr.setCategory(category);
        visibilityDescr.setCategory(category);
        abstractDescr.setCategory(category);
        staticDescr.setCategory(category);
        queryDescr.setCategory(category);

		descList.add(nameDescr);
		descList.add(parametersDescr);
		descList.add(returnTypeDescr);
		descList.add(visibilityDescr);
		descList.add(abstractDescr);
		descList.add(staticDescr);
		descList.add(queryDescr);

		// The list is longer than the old array, so toArray returns a new array: the superclass
		// descriptors first, then these seven in the order added.
		descriptors = descList.toArray(descriptors);
	}

	/**
	 * Adds one entry of a parameter list. A null result from isValid means the text is valid. For
	 * "count : int", the separator is found at index 5, so name is "count" and the type name is
	 * "int". Text that fails the check throws JupeExceptionLogOnly.
	 */
	private void addParameter(String parameterString) {
		ParameterListValidator validator = new ParameterListValidator();
		if (validator.isValid(parameterString) == null) {
			// expected format: "<name> : <type>"
			int middle = parameterString.indexOf(" : ");
			String name = parameterString.substring(0, middle);
			String absTypeName = parameterString.substring(middle + 3);
			Type type = Util.findOrCreateType(absTypeName, getJupeProject());
			// UML2 adds the parameter before it sets its type, which the repaint cannot show
			ignoreNotifications();
			uml2Method.createOwnedParameter(name, type);
			handleNotifications();
		} else {
			throw new JupeExceptionLogOnly("parameter does not have the correct format: " + parameterString);
		}
	}

    @Override
	public void setPropertyValue(Object id, Object value) {
		// Each branch also checks the type of the value and throws IllegalArgumentException if it
		// does not match; unknown ids go to the superclass.
		if (!(id instanceof String))
			throw new IllegalArgumentException();

		// Name attribute
		if (id.equals(NAME_PROP)) {
			if (!(value instanceof String))
				throw new IllegalArgumentException("value has to be String, but is: " + value.getClass());
			uml2Method.setName((String) value);
		}

		else if (id.equals(PARAMETERS_PROP)) {
			if (!(value instanceof String))
				throw new IllegalArgumentException("value has to be String, but is: " + value.getClass().toString());
			
			String stringValue = (String)value;
			ParameterListValidator validator = new ParameterListValidator();
			// An invalid list leaves the existing parameters unchanged and gives no error here.
			if (validator.isValid(stringValue) == null) {
				// remove all parameters except the return result
				EList list = uml2Method.getOwnedParameters();
				// a copy, as destroying a parameter takes it out of the list
				Iterator iter = new LinkedList(list).iterator();
				// The return result is also an owned parameter, so it is skipped to keep the
				// return type when the list is replaced.
				Parameter returnResult = uml2Method.getReturnResult();
				while (iter.hasNext()) {
					Parameter parameter = (Parameter)iter.next();
					if (!parameter.equals(returnResult)) {
						this.getUML2ModelFactory().destroyElement(parameter);
					}
				}
				
				// Splits at commas. For "a : int, b : String", the first pass adds "a : int" and
				// leaves "b : String", which the check after the loop adds. A trailing comma
				// leaves rest empty, so nothing more is added.
				String rest = stringValue;
				while (rest.indexOf(",") != -1) {
					int pos = rest.indexOf(",");
					String parameter = rest.substring(0, pos);
					rest = rest.substring(pos + 1);
					rest = rest.trim();
					addParameter(parameter.trim());
				}
				if (!rest.equals("")) {
					this.addParameter(rest);
				}			
				// Assigns the current name again; no value changes, so the only effect is the
				// notification the setter may send to adapters after the suppressed parameter
				// edits.
				uml2Method.setName(uml2Method.getName());
			}
		}

		// Visibility attribute
		else if (id.equals(VISIBILITY_PROP)) {
			if (!(value instanceof Integer))
				throw new IllegalArgumentException("value has to be Integer, but is: " + value.getClass().toString());

			// Codes 0, 1 and 2 mean public, protected and private, the same codes getPropertyValue
			// returns; any other code leaves the visibility unchanged.
			int visibilityCode = ((Integer) value).intValue();
			if (visibilityCode == 2) {
				uml2Method.setVisibility(VisibilityKind.get(VisibilityKind.PRIVATE));
			} else if (visibilityCode == 1) {
				uml2Method.setVisibility(VisibilityKind.get(VisibilityKind.PROTECTED));
			} else if (visibilityCode == 0) {
				uml2Method.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
			}

		}

		// Return type attribute
		else if (id.equals(ABS_RETURNTYPE_NAME_PROP)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("value has to be String, but is: " + value.getClass().toString());
            }
			String absTypeName = (String) value;
			UML2ModelFinder finder = this.getUML2ModelFinder();
			Type type = null;
			// An empty name means void and is looked up as a primitive type; any other name is
			// found or created in the project.
			if (absTypeName.equals("")) {
				type = finder.findPrimitiveType("void");
			}else {
	            type = Util.findOrCreateType(absTypeName, getJupeProject());
			}
			// A return result is created only if none exists, with notifications suppressed as in
			// addParameter; setType then gives the operation the chosen type.
			if (uml2Method.getReturnResult() == null) {
				ignoreNotifications();
				uml2Method.createReturnResult(null, type);
				handleNotifications();
			}
			uml2Method.setType(type);
			uml2Method.setName(uml2Method.getName());
		}

		else if (id.equals(STATIC_PROP)) {
			if (!(value instanceof Integer))
				throw new IllegalArgumentException("value has to be Integer, but is: " + value.getClass());

			// Only 1 sets the flag; 0 or any other integer clears it. The abstract and query
			// branches below follow the same rule.
			int flag = ((Integer) value).intValue();
			if (flag == 1) {
				uml2Method.setIsStatic(true);
			} else {
				uml2Method.setIsStatic(false);
			}
		}

		else if (id.equals(ABSTRACT_PROP)) {
			if (!(value instanceof Integer))
				throw new IllegalArgumentException("value has to be Integer, but is: " + value.getClass());

			int flag = ((Integer) value).intValue();
			if (flag == 1) {
				uml2Method.setIsAbstract(true);
			} else {
				uml2Method.setIsAbstract(false);
			}
		}

		else if (id.equals(QUERY_PROP)) {
			if (!(value instanceof Integer))
				throw new IllegalArgumentException("value has to be Integer, but is: " + value.getClass().toString());

			int flag = ((Integer) value).intValue();
			if (flag == 1) {
				uml2Method.setIsQuery(true);
			} else {
				uml2Method.setIsQuery(false);
			}
		}

		else
			super.setPropertyValue(id, value);
	}

    @Override
	public Object getPropertyValue(Object id) {
		// The rest of the method is a single else-if chain on the id, ending with the superclass
		// for ids it does not know.
		if (!(id instanceof String))
			throw new IllegalArgumentException();

		else
			if (id.equals(NAME_PROP)) {
				return uml2Method.getName();
        } else if (id.equals(PARAMETERS_PROP)) {
            // Builds text such as "a : int, b : String". It skips the return result and untyped
            // parameters and writes the separator only before entries after the first. It uses the
            // simple type name, while the return type below uses the absolute name.
            EList parameterList = uml2Method.getOwnedParameters();
			Iterator iter = parameterList.iterator();
			String parameterString = "";
			while (iter.hasNext()) {
				Parameter parameter = (Parameter)iter.next();
				if (parameter == uml2Method.getReturnResult()){
					continue;
				}
				Type type = parameter.getType();
				if (type == null) {
					// A parameter that has no type yet (UML2 adds it before it sets the type) is
					// not shown.
					continue;
				}
				if (parameterString.length() > 0) {
					parameterString += ", ";
				}
				parameterString += parameter.getName() + " : " + parameter.getType().getName();
			}

			return parameterString;
		}

		else if (id.equals(VISIBILITY_PROP)) {
			// Maps back to the codes setPropertyValue accepts; any other kind, such as package
			// visibility, throws IllegalArgumentException.
			int visibility = uml2Method.getVisibility().getValue();

			switch (visibility) {
			case VisibilityKind.PUBLIC:
				return new Integer(0);
			case VisibilityKind.PRIVATE:
				return new Integer(2);
			case VisibilityKind.PROTECTED:
				return new Integer(1);
			}

			throw new IllegalArgumentException("unexpected visibility kind: " + visibility);
		}

		else if (id.equals(ABS_RETURNTYPE_NAME_PROP)) {
			// An operation with no type shows "void"; a type with no absolute name shows "", which
			// setPropertyValue would read back as void.
			Type type = uml2Method.getType();
			if (type == null) {
				return "void";
			}
			String absTypeName = getJupeProject().getModelRoot().getAbsoluteName(
					type, true);
			if (absTypeName == null) {
				return "";
			} else {
				return absTypeName;
			}
		}

		else if (id.equals(STATIC_PROP)) {
			if (uml2Method.isStatic()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}

		else if (id.equals(ABSTRACT_PROP)) {
			if (uml2Method.isAbstract()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}

		else if (id.equals(QUERY_PROP)) {
			if (uml2Method.isQuery()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}

		else
			return super.getPropertyValue(id);

	}

    /**
     * Always true, so every property counts as set and can be reset.
     */
    @Override
	public boolean isPropertySet(Object id) {
		return true;
	}

    @Override
	public void resetPropertyValue(Object property) {
		// Name and return type have no reset and are left as they are.
		if (property.equals(NAME_PROP)) {
			// omit
		} else if (property.equals(PARAMETERS_PROP)) {
			// an empty list removes every parameter but the return result
			setPropertyValue(PARAMETERS_PROP, "");
		} else if (property.equals(VISIBILITY_PROP)) {
			uml2Method.setVisibility(VisibilityKind.PUBLIC_LITERAL);
		} else if (property.equals(ABS_RETURNTYPE_NAME_PROP)) {
			// omit
		} else if (property.equals(STATIC_PROP)) {
			uml2Method.setIsStatic(false);
		} else if (property.equals(ABSTRACT_PROP)) {
			uml2Method.setIsAbstract(false);
		} else if (property.equals(QUERY_PROP)) {
			uml2Method.setIsQuery(false);
		} else {
			super.resetPropertyValue(property);
		}
	}

    @Override
	public void setUML2Element(Element uml2Element) {

		// Null unbinds: the adapter is removed and the field cleared, which lets a later call bind
		// another operation.
		if (uml2Element == null) {
			if (uml2Method != null) {
				uml2Method.eAdapters().remove(this);
			}
			uml2Method = null;
			return;
		}
		if (!(uml2Element instanceof Operation))
			throw new IllegalArgumentException(uml2Element.toString());

		// Binds only when nothing is bound; a second non-null call throws JupeExceptionLogOnly,
		// even for the same operation. The contains check keeps this object from being registered
		// twice as an adapter.
		if (uml2Method == null){
			uml2Method = (Operation) uml2Element;
			if (!uml2Method.eAdapters().contains(this)) {
				uml2Method.eAdapters().add(this);
			}
		} else {
			throw new JupeExceptionLogOnly("referenced object already exists");
		}

	}

    @Override
	public Element getUML2Element() {
		// Returns the bound operation, or null if none is bound.
		return uml2Method;
	}

}
