/*
 * Keeps a UML2 model in step with the Java classes and interfaces of the project's Java model. The
 * add overloads find or create the classifier for a type, then checkClass or checkInterface copy
 * its name, visibility, abstract flag, fields (checkAttribute) and methods (checkMethod,
 * checkParameter) into the model; change runs the same checks on a classifier that already exists,
 * while remove and rename destroy, rename or move it. Field, return and parameter types go through
 * findType, which can add a missing referenced type with a separate FileHandler. Each add call
 * clears the inherited concernedElements list first and fills it with the packages, classifier and
 * members it created or found.
 */
package org.jalsatia.synchronisation.sourcechanges.java;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.sourcechanges.IChangeHandler;

public class FileHandler extends AbstractHandler implements IChangeHandler  {

	public FileHandler(JupeProject jupeProject) {
		super(jupeProject);
	}
	
	/**
	 * Looks the type up by its qualified name through the project's Java project, which searches
	 * sources and libraries, and delegates with forceCreate false, so an existing classifier is
	 * returned instead of raising an error. A failed lookup or an unknown name ends in a
	 * JupeExceptionLogOnly.
	 */
	public List<Element> add(String absoluteName) {
		concernedElements.clear();
		IJavaProject javaProject=JavaCore.create(jupeProject.getProject());
		IType type;
		try {
			type = javaProject.findType(absoluteName);
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem while searching type "+absoluteName+" in "+javaProject);
		}
		if (type==null) {
			throw new JupeExceptionLogOnly("could not find type "+absoluteName+" in source or libs");
		} else
			return add(type, false);
	}
	
	/**
	 * A null type gives an empty list. An existing classifier is returned with its owned members
	 * and is not checked again; with forceCreate it is an error instead. A new one is created and
	 * filled by checkClass or checkInterface. For type a.b.C the result starts with the packages a
	 * and b, then C, then any members created for C.
	 */
	public List<Element> add(IType type, boolean forceCreate) {
		concernedElements.clear();
		if (type==null) {
			return concernedElements;
		}
		String elementName=type.getElementName();
		boolean isInterface;
		try {
			isInterface = type.isInterface();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem while accessing type: "+type.getElementName());
		}
		IPackageFragment parent=type.getPackageFragment();
		// An empty package name means the default package, where classifiers are looked up by
		// their simple name alone, e.g. "Foo" instead of "p.Foo".
		if (parent.getElementName().equals("")) {
			Classifier existingElement=null;
			if (isInterface) {
				existingElement=getModelFinder().findInterface(elementName);
			} else {
				existingElement= getModelFinder().findClass(elementName);
			}
			if (existingElement!=null) {
				if (forceCreate) throw new JupeExceptionLogOnly("Trying to create element that already exists: "+elementName);
				concernedElements.add(existingElement);
				concernedElements.addAll(existingElement.getOwnedMembers());
				return concernedElements;
			}
			if (!isInterface) {
				org.eclipse.uml2.uml.Class uml2Class=factory.createClass(elementName);
				concernedElements.add(uml2Class);
				checkClass(type, uml2Class);
			} else {
				Interface uml2Interface=factory.createInterface(elementName);
				concernedElements.add(uml2Interface);
				checkInterface(type, uml2Interface);
			}
		} else {
			String absoluteParentName=parent.getElementName();
			// Runs before the lookup of the classifier, so the enclosing packages are at the front
			// of concernedElements whether the classifier is found or created.
			org.eclipse.uml2.uml.Package parentPackage=findOrCreatePackage(parent);
			
			Classifier existingElement=null;
			if (isInterface) {
				existingElement=getModelFinder().findInterface(absoluteParentName+"."+elementName);
			} else {
				existingElement=getModelFinder().findClass(absoluteParentName+"."+elementName);
			}
			if (existingElement!=null) {
				if (forceCreate) throw new JupeExceptionLogOnly("Trying to create element that already exists.");
				concernedElements.add(existingElement);
				concernedElements.addAll(existingElement.getOwnedMembers());
				return concernedElements;
			}
			
			if (!isInterface) {
				org.eclipse.uml2.uml.Class uml2Class=factory.createClassInPackage(parentPackage, elementName);
				concernedElements.add(uml2Class);
				checkClass(type, uml2Class);
			} else {
				Interface uml2interface=factory.createInterfaceInPackage(parentPackage, elementName);
				concernedElements.add(uml2interface);
				checkInterface(type, uml2interface);
			}
		}
		return concernedElements;
	}
	
	/**
	 * Throws IllegalArgumentException for a resource that is not a file. A non-Java file, or a
	 * unit without a class or interface named like the file, gives an empty list.
	 */
	public List<Element> add(IResource resource, boolean forceCreate) {
		concernedElements.clear();
		ICompilationUnit compilationUnit = getICompilationUnit(resource);
		if (compilationUnit==null)
			return concernedElements;
			
		IType type=getType(compilationUnit);
		if (type==null) {
			return concernedElements;
		}
		return add(type, forceCreate);
	}
	
	/**
	 * Asks the folder handler to add a missing package, then looks it up again; if it is still
	 * missing the call fails. Returns the innermost package, e.g. "a.b" for fragment a.b.
	 */
	private org.eclipse.uml2.uml.Package findOrCreatePackage(IPackageFragment parent) {
		String absoluteParentName=parent.getElementName();
		org.eclipse.uml2.uml.Package parentPackage= getModelFinder().findPackage(absoluteParentName);
		
		if (parentPackage==null) {
			// let the folder handler create the missing package
			jupeProject.getFolderHandler().add(parent.getElementName());
			parentPackage= getModelFinder().findPackage(absoluteParentName);
			if (parentPackage==null)
				throw new JupeExceptionLogOnly("folder handler has been called, but parent package doesn't exist: "+absoluteParentName);
		}
		org.eclipse.uml2.uml.Package p;
		// Walks outward from the package and puts each one at the front of the list, stopping
		// below the Model root. For b nested in a nested in the Model, b goes in first and a goes
		// in front of it, giving [a, b].
		for(p=parentPackage; p.getNestingPackage()!=null && !(p.getNestingPackage() instanceof Model); p=p.getNestingPackage()) {
			concernedElements.addFirst(p);
		}
		concernedElements.addFirst(p);
		return parentPackage;
	}
	/**
	 * @return null iff there's no type found in the compilation unit
	 */
	private IType getType(ICompilationUnit compilationUnit) {
		String elementName=null;
		try {
			IType primType = compilationUnit.findPrimaryType();
			// Only the primary type counts, the one named like the unit; a unit whose primary type
			// is neither a class nor an interface is skipped.
			if (primType == null || (!primType.isClass() && !primType.isInterface())) {
				return null;
			}
			elementName=primType.getElementName();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("Problem while accessing compilation unit.");
		}
		IType[] allTypes;
		try {
			allTypes = compilationUnit.getAllTypes();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem finding IType for java class/interface");
		}
		// Searches all types of the unit, including nested ones, for the one named like the
		// primary type. Returns null when none matches.
		for (IType type : allTypes) {
			if(type.getElementName().equals(elementName)) return type;
		}
		return null;
	}

	/**
	 * Finds the classifier by the file name without its extension, looking for a class first and
	 * an interface second; when neither exists, or the package is missing from the model, nothing
	 * is changed.
	 */
	public void remove(IResource resource) {
		ICompilationUnit compilationUnit = getICompilationUnit(resource);
		if (compilationUnit == null) {
			return;
		}
		String extension = resource.getFileExtension();
		// Strips the extension at the end of the name, e.g. "Foo.java" becomes "Foo".
		String elementName=resource.getName().replaceAll("\\."+extension+"$", "");
		// elementName gives name without extension

		IJavaElement parent=compilationUnit.getParent();
		if (parent.getElementName().equals("")) {
			org.eclipse.uml2.uml.Class uml2Class=getModelFinder().findClass(elementName);
			if (uml2Class!=null) {
				factory.destroyElement(uml2Class);
			} else {
				Interface uml2Interface=getModelFinder().findInterface(elementName);
				if (uml2Interface==null) {
					return;
				}
				factory.destroyElement(uml2Interface);
			}
			
		} else {
			String absoluteParentName=parent.getElementName();
			org.eclipse.uml2.uml.Package parentPackage=getModelFinder().findPackage(absoluteParentName);
			if (parentPackage==null) {
				return;
			}
			org.eclipse.uml2.uml.Class uml2Class=getModelFinder().findClass(absoluteParentName+"."+elementName);
			if (uml2Class!=null) {
				factory.destroyElement(uml2Class);
			} else {
				Interface uml2interface=getModelFinder().findInterface(absoluteParentName+"."+elementName);
				if (uml2interface==null) {
					return;
				}
				factory.destroyElement(uml2interface);
			}
		}
	}
	
	/**
	 * Re-checks a classifier that is already in the model, under the name "pkg.Type" or just
	 * "Type" in the default package, e.g. "a.b" and "C" give "a.b.C". Unlike add, it never creates
	 * a classifier: an unknown name leaves the model unchanged.
	 */
	public void change(IResource resource) {
		ICompilationUnit compilationUnit = getICompilationUnit(resource);
		if (compilationUnit == null) {
			return;
		}
		IType type = getType(compilationUnit);
		if (type == null) {
			return;
		}
		boolean isInterface;
		try {
			isInterface=type.isInterface();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem while accessing type: "+type.getElementName());
		}
		IJavaElement parent=compilationUnit.getParent();
		String absoluteName=parent.getElementName();
		if (!absoluteName.equals(""))
			absoluteName+=".";
	
		absoluteName+=type.getElementName();
		if (isInterface) {
			Interface uml2Interface=getModelFinder().findInterface(absoluteName);
			if (uml2Interface==null) {
				return;
			}
			checkInterface(type,uml2Interface);
		} else {
			org.eclipse.uml2.uml.Class uml2Class=getModelFinder().findClass(absoluteName);
			if (uml2Class==null) {
				return;
			}
			checkClass(type, uml2Class);
		}
	}
	
	/**
	 * Copies name, visibility and the abstract flag first; for source classes it then syncs fields
	 * and then methods. Attributes and operations it creates are appended to concernedElements.
	 */
	private void checkClass(IType javaClass, org.eclipse.uml2.uml.Class uml2Class) {
		if(javaClass==null || uml2Class==null) {
			throw new IllegalArgumentException("parameters have to be different from null, but are: "+javaClass+", "+uml2Class);
		}
		if(!javaClass.getElementName().equals(uml2Class.getName()))
			uml2Class.setName(javaClass.getElementName());
		
		int flags;
		try {
			flags = javaClass.getFlags();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problems while analysing java class: "+javaClass.getElementName());
		}
		checkVisibility(javaClass,uml2Class, flags);
		
		if (Flags.isAbstract(flags)) {
			uml2Class.setIsAbstract(true);
		} else {
			uml2Class.setIsAbstract(false);
		}
		
		// fields and methods of binary classes are not checked
		if (javaClass.isBinary()) {	
			return;
		}
		IField[] fields;
		try {
			fields = javaClass.getFields();
		} catch (JavaModelException e) {
			throw new	JupeExceptionLogOnly("problem extracting fields of class "+javaClass.getElementName());
		}
		// Model members with no Java member of the same name are dropped before the update.
		removeOldElements(fields, uml2Class.getOwnedAttributes());
		for (IField field : fields) {
			// Attributes are matched by name only; the null type argument accepts any type.
			Property uml2attribute = uml2Class.getAttribute(field.getElementName(), null);
			if(uml2attribute==null) {
				uml2attribute = factory.createAttributeInClass(uml2Class, field.getElementName());
				concernedElements.add(uml2attribute);
			}
			checkAttribute(field, uml2attribute, javaClass);
		}
		
		IMethod[] methods;
		try {
			methods = javaClass.getMethods();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem extracting methods of "+javaClass.getElementName());
		}
		removeOldElements(methods, uml2Class.getOwnedOperations());
		Set<Operation> checkedOperations=new HashSet<Operation>();
		for (IMethod method : methods) {
			// Takes the first operation of the name that no earlier Java method has taken, so
			// overloads of a Java method keep an operation each.
			Operation uml2method=findUncheckedOperation(uml2Class.getOwnedOperations(), method, checkedOperations);
			// No free operation of this name remains, so a new one is created and marked as taken
			// right away; without that, the retainAll after the loop would drop it.
			if (uml2method==null) {
				uml2method=factory.createMethodInClass(uml2Class, method.getElementName());
				checkedOperations.add(uml2method);
				concernedElements.add(uml2method);
			}
			checkMethod(method, uml2method, javaClass);
		}		
		// operations of overloads that are gone
		uml2Class.getOwnedOperations().retainAll(checkedOperations);
	}

	/**
	 * The set's add both tests and claims the operation in one step: it returns false for an
	 * operation already taken. Overloads pair by position, not by parameter types, e.g. Java
	 * foo(int) and foo(String) against model operations foo#1 and foo#2 give foo#1 to the first
	 * and foo#2 to the second; checkMethod then rewrites their parameters.
	 */
	private Operation findUncheckedOperation(EList<Operation> operations, IMethod method, Set<Operation> checkedOperations) {
		for (Operation operation : operations) {
			if (method.getElementName().equals(operation.getName()) && checkedOperations.add(operation)) {
				return operation;
			}
		}
		return null;
	}
	
	/**
	 * Matches by name only, so several model elements with a name found in Java all stay. An empty
	 * Java array removes every element.
	 */
	private void removeOldElements(IMember[] javaMembers, EList uml2Elements) {
		Set<NamedElement> elementsToRemove=new HashSet<NamedElement>(5);
		Iterator iter=uml2Elements.iterator();
		while (iter.hasNext()) {
			NamedElement e=(NamedElement)iter.next();
			String name=e.getName();
			boolean found=false;
			for (IMember member : javaMembers) {
				if (member.getElementName().equals(name)) {
					found=true;
					break;
				}
			}
			if (!found) {
				elementsToRemove.add(e);
			}
		}
		// Removal happens after the loop so the list is not changed while its iterator is in use.
		for (NamedElement e : elementsToRemove) {
			uml2Elements.remove(e);
		}
	}
	
	/**
	 * The visibility depends on the flags alone; javaElement is only checked for null.
	 */
	private void checkVisibility(IType javaElement, NamedElement uml2element, int flags) {
		if(javaElement==null || uml2element==null) {
			throw new IllegalArgumentException("parameters have to be different from null");
		}
		if (Flags.isPublic(flags)) {
			uml2element.setVisibility(VisibilityKind.PUBLIC_LITERAL);
		} else if (Flags.isProtected(flags)) {
			uml2element.setVisibility(VisibilityKind.PROTECTED_LITERAL);
		} else if (Flags.isPrivate(flags)) {
			uml2element.setVisibility(VisibilityKind.PRIVATE_LITERAL);
		} else {
			// Package-private types are stored as PROTECTED, as checkAttribute does for fields.
			uml2element.setVisibility(VisibilityKind.PROTECTED_LITERAL);
		}
	}

	/**
	 * Works like checkClass without the abstract flag; attributes and operations created here are
	 * not added to concernedElements.
	 */
	private void checkInterface(IType javaInterface,
			Interface uml2Interface) {
		if(javaInterface==null || uml2Interface==null) {
			throw new IllegalArgumentException("arguments have to be different from null, but are "+javaInterface+", "+uml2Interface);
		}
		if (!uml2Interface.getName().equals(javaInterface.getElementName())) {
			uml2Interface.setName(javaInterface.getElementName());
		}
		
		int flags;
		try {
			flags=javaInterface.getFlags();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problems while analysing java interface: "+javaInterface.getElementName());
		}
		checkVisibility(javaInterface, uml2Interface, flags);
		// fields and methods of binary interfaces are not checked
		if (javaInterface.isBinary()) {
			return;
		}
		
		IField[] fields;
		try {
			fields=javaInterface.getFields();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem while extracting fields of interface "+javaInterface.getElementName());
		}
		removeOldElements(fields, uml2Interface.getOwnedAttributes());
		for (IField field : fields) {
			Property uml2Attribute=uml2Interface.getAttribute(field.getElementName(), null);
			if (uml2Attribute==null)
				uml2Attribute=factory.createAttributeInInterface(uml2Interface, field.getElementName());
			checkAttribute(field, uml2Attribute, javaInterface);
		}
		
		IMethod[] methods;
		try {
			methods=javaInterface.getMethods();
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("problem while extracting methods of interface "+javaInterface.getElementName());
		}
		removeOldElements(methods, uml2Interface.getOwnedOperations());
		Set<Operation> checkedOperations=new HashSet<Operation>();
		for(IMethod method : methods) {
			Operation uml2Method=findUncheckedOperation(uml2Interface.getOwnedOperations(), method, checkedOperations);
			if (uml2Method==null) {
				uml2Method=factory.createMethodInInterface(uml2Interface, method.getElementName());
				checkedOperations.add(uml2Method);
			}
			checkMethod(method, uml2Method, javaInterface);
		}
		uml2Interface.getOwnedOperations().retainAll(checkedOperations);
	}


	/**
	 * Sets name, static flag, visibility and type, then reads the default value from the source
	 * for boolean, int and String fields. A package-private field becomes PROTECTED. The
	 * deprecated int-based VisibilityKind lookup is why warnings are suppressed.
	 */
	@SuppressWarnings("deprecation")
	private void checkAttribute(IField javaAttribute, Property uml2attribute, IType container) {
		String javaLangString="java.lang.String";
		try {
			uml2attribute.setName(javaAttribute.getElementName());
			int flags=javaAttribute.getFlags();
			uml2attribute.setIsStatic(Flags.isStatic(flags));
			if (Flags.isPublic(flags))
				uml2attribute.setVisibility(VisibilityKind.get(VisibilityKind.PUBLIC));
			else if (Flags.isPrivate(flags))
				uml2attribute.setVisibility(VisibilityKind.get(VisibilityKind.PRIVATE));
			else
				uml2attribute.setVisibility(VisibilityKind.get(VisibilityKind.PROTECTED));
			
			String typeSignature=javaAttribute.getTypeSignature();
			Type type=findType(typeSignature, container);
			
			JupePlugin.getDefault().println("setting type "+type.getQualifiedName());
			// An open diagram reads the default as the attribute's type, so a default of another
			// type is dropped before the type becomes int or boolean; the source's default follows.
			if (type!=uml2attribute.getType() && (typeSignature.equals(Signature.SIG_BOOLEAN) || typeSignature.equals(Signature.SIG_INT)))
				uml2attribute.setDefaultValue(null);
			uml2attribute.setType(type);
			
			// can't set values from binary source
			if (javaAttribute.getCompilationUnit()==null) {
				return;
			}
			// a source field has the type as written, e.g. QString;
			if (Signature.toString(typeSignature).matches("(java\\.lang\\.)?String")) typeSignature=Signature.createTypeSignature(javaLangString,true);
			// default values:
			if (typeSignature.equals(Signature.SIG_BOOLEAN)
			|| typeSignature.equals(Signature.SIG_INT)
			|| typeSignature.equals(Signature.createTypeSignature(javaLangString,true))) {
				
				// The whole unit is parsed again for each such attribute.
				CompilationUnit ast = getAst(javaAttribute.getCompilationUnit());
				// The declaration is looked up by the field's name among the field declarations of
				// the unit's first top-level type.
				VariableDeclarationFragment declarationFragment = findDeclarationFragment(ast, javaAttribute);
				Expression defaultValue=declarationFragment.getInitializer();
				// A field with no initializer loses any default value it had in the model.
				if (defaultValue==null) uml2attribute.setDefaultValue(null);
				// Only a literal gives a value. Any other expression, such as a constant reference
				// or an arithmetic expression, leaves the attribute without a default value.
				else if (typeSignature.equals(Signature.SIG_BOOLEAN)){
					if (defaultValue instanceof BooleanLiteral) uml2attribute.setBooleanDefaultValue(((BooleanLiteral) defaultValue).booleanValue());
					else uml2attribute.setDefaultValue(null);
				}
				else if (typeSignature.equals(Signature.SIG_INT)){
					// a negative number is a minus before the literal
					Expression literal=defaultValue instanceof PrefixExpression && ((PrefixExpression) defaultValue).getOperator()==PrefixExpression.Operator.MINUS
							? ((PrefixExpression) defaultValue).getOperand() : defaultValue;
					// For "-42" the initializer is a minus prefix whose operand is the literal 42,
					// so the token gets a "-" and decodes to -42; "0x1F" decodes to 31. A minus
					// before a non-literal, like "-x", clears the default.
					if (literal instanceof NumberLiteral) {
						// Integer.decode reads decimal, hex and octal tokens, but fails on binary ones
						// like "0b101", on underscores and on hex above Integer.MAX_VALUE.
						Integer i=Integer.decode((literal==defaultValue ? "" : "-")+((NumberLiteral) literal).getToken());
						uml2attribute.setIntegerDefaultValue(i);
					}
					else uml2attribute.setDefaultValue(null);
				}
				else if (typeSignature.equals(Signature.createTypeSignature(javaLangString,true))){
					// getLiteralValue gives the unescaped text, so the literal "a\tb" is stored
					// with a real tab.
					if (defaultValue instanceof StringLiteral) uml2attribute.setStringDefaultValue(((StringLiteral) defaultValue).getLiteralValue());
					else uml2attribute.setDefaultValue(null);
				}
				// a new default value changes its literal, not the attribute: write and notify
				uml2attribute.setName(uml2attribute.getName());
			}
		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("Changing of attribute properties failed");
		}
	}
	
	/**
	 *  
	 * @param typeSignature
	 * @param container: may be null for primitive type signatures
	 * @return null iff typeSignature denotes 'void'
	 * @throws JavaModelException
	 */
	private Type findType(String typeSignature, IType container) throws JavaModelException  {
		Type type=null;
		
		// Signatures are dispatched on their kind: base types, class types, arrays; every other
		// kind is an error.
		int kind = Signature.getTypeSignatureKind(typeSignature);
		if (kind==Signature.BASE_TYPE_SIGNATURE) {
			String simpleName = Signature.toString(typeSignature);
			// Base types are found under their Java name, e.g. "I" becomes "int"; only "void" may
			// be missing, and it yields null.
			type=getModelFinder().findPrimitiveType(simpleName);
			if (type==null && !simpleName.equals("void"))
				throw new JupeExceptionLogOnly("could not find primitive type: "+simpleName);
		} else if (kind==Signature.CLASS_TYPE_SIGNATURE) {
			String typeAbsoluteName = null;
			if (container.isBinary()) {
				// Signatures of binary types are already resolved, so qualifier and simple name
				// join directly, e.g. "Ljava.util.List;" gives "java.util" and "List", hence
				// "java.util.List". An empty qualifier leaves just the simple name.
				typeAbsoluteName=Signature.getSignatureQualifier(typeSignature);
				if (typeAbsoluteName.equals(""))
					typeAbsoluteName+=typeAbsoluteName;
				else typeAbsoluteName+=".";
				typeAbsoluteName+=Signature.getSignatureSimpleName(typeSignature);
			} else {
				String simpleName = Signature.toString(typeSignature);
				String[][] resolved = container.resolveType(simpleName);
				// Only a single unambiguous resolution of the form {package, simple name} is
				// accepted; an unresolvable name gives null.
				if (resolved==null || resolved.length!=1 || resolved[0].length!=2) {
					throw new JupeExceptionLogOnly("unexpected result of type resolution: "+resolved);
				}
				// E.g. {"java.util", "List"} gives "java.util.List"; a type in the default package
				// comes back as {"", "Foo"} and gives ".Foo".
				typeAbsoluteName = resolved[0][0]+"."+resolved[0][1];
			}
			// Drops the leading dot left by the default package, so ".Foo" becomes "Foo".
			if (typeAbsoluteName.startsWith(".")) typeAbsoluteName=typeAbsoluteName.replaceFirst("\\.", "");
			// cutting off the generic arguments
			int genericsStart=typeAbsoluteName.indexOf('<');
			// E.g. "java.util.List<java.lang.String>" becomes "java.util.List", so every
			// parameterisation maps to the same classifier.
			if (genericsStart>0) typeAbsoluteName=typeAbsoluteName.substring(0,genericsStart);
		
			type=getModelFinder().findClassifier(typeAbsoluteName);
			// Unknown class types are added to the model on demand through the String overload of
			// add, by a handler of their own, so the elements collected in the current add call stay.
			if (type==null) {
				new FileHandler(jupeProject).add(typeAbsoluteName);
			}
			// Looked up again after the on-demand add; the add fails itself when the type exists
			// neither in source nor in libraries.
			type=getModelFinder().findClassifier(typeAbsoluteName);
			if (type==null) 
				throw new JupeExceptionLogOnly("type "+typeAbsoluteName+" could not be found, but should have been created");
		} else if (kind==Signature.ARRAY_TYPE_SIGNATURE) {
			// Arrays map to their element type and lose all dimensions, e.g. "[[I" becomes "I" and
			// thus int.
			String typeName=Signature.getElementType(typeSignature);
			JupePlugin.getDefault().println("array, recursive call: "+typeName);
			
			return findType(typeName, container);
		} else {
			// Other kinds, such as a type variable like T, end in an exception.
			throw new JupeExceptionLogOnly("Filehandler: found unhandled kind of signature of type of attribute: "+
				"KIND: "+kind+" SIGNATURE: "+typeSignature);
		}
		return type;
	}	
	
	/**
	 * Returns null when no fragment of the first top-level type has the field's name.
	 */
	private VariableDeclarationFragment findDeclarationFragment(CompilationUnit ast, IField javaAttribute) {
		TypeDeclaration typeDeclaration=(TypeDeclaration) ast.types().get(0);
		for (FieldDeclaration declaration : typeDeclaration.getFields()) {
			Iterator fragmentIt=declaration.fragments().iterator();
			while (fragmentIt.hasNext()) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragmentIt.next();
				if (fragment.getName().getIdentifier().equals(javaAttribute.getElementName())) return fragment;
			}
		}
		return null;
	}


	private CompilationUnit getAst(ICompilationUnit compilationUnit) {
		// Parses at the JLS3 language level, without a progress monitor.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(compilationUnit);
		return (CompilationUnit) parser.createAST(null);
	}


	/**
	 * Sets name, visibility, return type, parameters, and the abstract and static flags. A
	 * package-private method has none of the three flags, so its earlier visibility stays as it
	 * was.
	 */
	private void checkMethod(IMethod javaMethod, Operation uml2Method, IType container) {
		try {
			int flags=javaMethod.getFlags();
			uml2Method.setName(javaMethod.getElementName());
			if (Flags.isPrivate(flags)) uml2Method.setVisibility(VisibilityKind.PRIVATE_LITERAL);
			else if (Flags.isProtected(flags)) uml2Method.setVisibility(VisibilityKind.PROTECTED_LITERAL);
			else if (Flags.isPublic(flags)) uml2Method.setVisibility(VisibilityKind.PUBLIC_LITERAL);
			
			// void gives null, so the return result of a void method carries no type.
			Type returnType=findType(javaMethod.getReturnType(), container);
			// The return result is created once, with an empty name, and only its type is updated
			// later.
			if (uml2Method.getReturnResult()==null) {
				uml2Method.createReturnResult("", returnType);
			}
			uml2Method.setType(returnType);
			
			// Removal runs before the count check, so parameters missing from Java are dropped
			// even when the check then fails.
			removeOldParameters(javaMethod.getParameterNames(), uml2Method);
			
			if (javaMethod.getParameterNames().length!=javaMethod.getParameterTypes().length) {
				throw new JupeExceptionLogOnly("parameter names and types should have same number, but are: "
						+javaMethod.getParameterNames().length+" and "+javaMethod.getParameterTypes().length);
			}

			// Parameters are matched by name, so renaming a Java parameter destroys the old model
			// parameter and creates a new one.
			for (int i=0; i<javaMethod.getParameterNames().length; i++) {
				checkParameter(javaMethod.getParameterNames()[i], javaMethod.getParameterTypes()[i], container,uml2Method);
			}
			
			uml2Method.setIsAbstract(Flags.isAbstract(flags));
			uml2Method.setIsStatic(Flags.isStatic(flags));

		} catch (JavaModelException e) {
			throw new JupeExceptionLogOnly("Changing of method properties failed");
		}
	}
	
	/**
	 * Collects the parameters whose names are missing from Java and destroys them after the loop.
	 * The return parameter is skipped so the result created in checkMethod survives.
	 */
	private void removeOldParameters(String[] javaNames, Operation uml2Method) {
		Set<Parameter> trash=new HashSet<Parameter>();
		EList<Parameter> oldParameters=uml2Method.getOwnedParameters();
		Iterator iter=oldParameters.iterator();
		while (iter.hasNext()) {
			Parameter uml2p = (Parameter) iter.next();
			if (uml2p.getDirection()==ParameterDirectionKind.RETURN_LITERAL) continue;
			String name=uml2p.getName();
			boolean found=false;
			for (String n : javaNames) {
				if (name.equals(n)) {
					found=true; break;
				}
			}
			if (!found) {
				trash.add(uml2p);
			}
		}
		for (Parameter p : trash) {
			JupePlugin.getDefault().println("removing parameter: "+p.getName()+" : "+p.getType().getName());
			factory.destroyElement(p);
		}
	}

	/**
	 * creates Parameter or reuses existing and sets the type
	 * @param name
	 * @param typeSignature
	 * @param container
	 * @param uml2Method
	 * @throws JavaModelException
	 */
	private void checkParameter(String name, String typeSignature,
			IType container, Operation uml2Method) throws JavaModelException {
		// The null type argument matches a parameter of this name whatever its type; the type is
		// then overwritten.
		Parameter p = uml2Method.getOwnedParameter(name, null);
		if (p == null) {
			p = factory.createParameterInMethod(uml2Method, name);
		}
		p.setType(findType(typeSignature, container));
	}


	/**
	 * Rejects anything that is not a file. A file the Java model does not know gives null; any
	 * other Java element, such as a class file, is an IllegalArgumentException.
	 */
	private ICompilationUnit getICompilationUnit(IResource resource) {
		if(!(resource instanceof IFile)) {
			throw new IllegalArgumentException("Resource has to be an IFile: "+resource.toString());
		}
		
		IJavaElement javaElement = JavaCore.create(resource);
		if (javaElement == null) {
			// in certain cases it's not necessary to care about a change, e.g. when the user
			// tries to handle .project or .classpath-files
			JupePlugin.getDefault().println("FileHandler.add() called with non-java file "+resource.toString());
			return null;
		} else if (!(javaElement instanceof ICompilationUnit)) {
			throw new IllegalArgumentException("expected ICompilationUnit, but found: "+javaElement.toString());
		} 
		return (ICompilationUnit) javaElement;
	}
	

	
	/**
	 * Finds the classifier under its old name, class first and interface second, and either
	 * renames it in place or moves it to the new package. An element missing from the model, or a
	 * missing target package, leaves the model unchanged.
	 */
	public void rename(IResource resource, IPath oldPath) {
		String oldAbsoluteName = getOldAbsoluteName(oldPath, resource);
		NamedElement uml2element = getModelFinder().findClass(oldAbsoluteName);
		if (uml2element==null)
			uml2element=getModelFinder().findInterface(oldAbsoluteName);
		if (uml2element==null) {
			return;
		}
		
		String newAbsoluteName=resource.getName();
		// remove extension .java
		newAbsoluteName=newAbsoluteName.replaceAll("\\.java\\Z", "");
		
		IJavaElement newParentElement = getICompilationUnit(resource).getParent();
		String newParentName=newParentElement.getElementName();
		if (!newParentName.equals("")) {
			newAbsoluteName=newParentElement.getElementName()+"."+newAbsoluteName;
		}
		
		String[] splittedOldName = oldAbsoluteName.split("\\.");
		String [] splittedNewName = newAbsoluteName.split("\\.");
		boolean moved=false;
		// Compares all segments but the last: "a.b.Foo" to "a.b.Bar" is a rename, "a.Foo" to
		// "a.b.Foo" differ in length and count as a move.
		if (splittedOldName.length==splittedNewName.length) {
			for (int i=0; i<splittedNewName.length-1; i++) {
				if (!splittedNewName[i].equals(splittedOldName[i])) {
					moved=true;
					break;
				}
			}
		} else moved=true;
		
		if (!moved) {
			if (uml2element instanceof org.eclipse.uml2.uml.Class) {
				// The class's operation named like the old simple name, matched by name only, is
				// renamed with it, which keeps a constructor's name equal to the class name.
				Operation constructor=((org.eclipse.uml2.uml.Class) uml2element).getOwnedOperation(splittedOldName[splittedOldName.length-1], null, null);
				if (constructor!=null) {
					constructor.setName(splittedNewName[splittedNewName.length-1]);
				}
			}
			uml2element.setName(splittedNewName[splittedNewName.length-1]);
		} else {
			org.eclipse.uml2.uml.Package newParentPackage=null;
			if (!newParentName.equals("")) {
				newParentPackage=getModelFinder().findPackage(newParentName);
				if (newParentPackage==null) {
					return;
				}
			}
			else newParentPackage=getModelRoot().getUML2Model();
			org.eclipse.uml2.uml.Package oldParentPackage = ((Classifier)uml2element).getPackage();
			if (oldParentPackage==newParentElement) {
				throw new JupeExceptionLogOnly("when moving, old and new parent shouldn't be equal: "+oldParentPackage.getName());
			}
			// Removed from the old package before it is added to the new one, so the classifier is
			// owned by only one package.
			oldParentPackage.getPackagedElements().remove(uml2element);
			newParentPackage.getPackagedElements().add((Classifier) uml2element);
			// the name SET completes the addition for the adapters waiting on the new package
			uml2element.setName(splittedNewName[splittedNewName.length-1]);
		}
	}

	/**
	 * Passes forceCreate true, so a classifier that is already in the model ends in an exception
	 * instead of being returned.
	 */
	public List<Element> add(IResource resource) {
		return add(resource, true);
	}
}
