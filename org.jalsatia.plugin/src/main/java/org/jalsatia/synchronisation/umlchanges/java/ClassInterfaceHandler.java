package org.jalsatia.synchronisation.umlchanges.java;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;
import org.jalsatia.synchronisation.umlchanges.UML2ElementStack;

/**
 * Handler for changes of classes and interfaces: fields, methods and super types
 */
public abstract class ClassInterfaceHandler extends JavaContainerHandler {

	/** The uml2 class or interface on which the changes are made */
	protected Classifier uml2Classifier;

	protected ClassInterfaceHandler(JupeProject jupeProject) {
		super(jupeProject);
	}

	@Override
	public void notifyChanged(Notification msg) {

		// The target is checked before msg and uml2Classifier are stored, so a rejected
		// notification leaves both fields as the previous notification set them.
		if (!(getTarget() instanceof Classifier)) {
			throw new IllegalArgumentException("wrong target type: " + getTarget().getClass().getSimpleName());
		}
		// handleAdd and handleRemove read the notification from this field
		super.msg = msg;
		uml2Classifier = (Classifier) getTarget();

		// With no workspace project the fields are still updated, but nothing reaches the Java
		// sources.
		if (workspaceProject == null) return;

		handle(msg.getEventType());
	}

	/**
	 * Create a method in the Java type of uml2Classifier
	 *
	 * @param op	the newly named operation
	 */
	protected abstract void createMethod(Operation op);

	/**
	 * @return the Java type of the classifier, or null if there is none
	 */
	protected IType getTypeFromClassifier(Classifier classifier) {
		try {
			// The lookup uses the classifier's dotted absolute name, so a Java type is found only
			// in the package that matches its place in the model. JDT returns null when there is
			// no such type.
			return JavaCore.create(workspaceProject).findType(getModelRoot().getAbsoluteName(classifier));
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly(ex, "problem while looking for type " + classifier.getName());
		}
	}

	/**
	 * Add a field or a method, given as source, to the Java type of uml2Classifier, if it has one
	 */
	protected void createMember(String contents, boolean isMethod) {
		IType type = getTypeFromClassifier(uml2Classifier);
		if (type == null) return;
		try {
			// A null sibling appends the member at the end of the type. With force false, a member
			// of the same name already there makes JDT throw, and that is only logged.
			if (isMethod)
				type.createMethod(contents, null, false, null);
			else
				type.createField(contents, null, false, null);
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while creating " + contents + " in type "
					+ type.getElementName() + " : " + ex.toString());
		}
	}

	@Override
	protected void handleAdd() {

		if (SyncBlock.getInstance().isJavaSourceBlocked()) return;

		Object newValue = msg.getNewValue();

		if (newValue instanceof Property) {
			// the name is set before the type, so the field gets an int placeholder type
			VisibilityKind visibility = ((Property) newValue).getVisibility();
			// For example, a private property count in a class gives "private int count;". A
			// package-visible one in an interface gives "int count = 0;", because interface fields
			// need an initializer.
			createMember((visibility == VisibilityKind.PACKAGE_LITERAL ? "" : visibility.getLiteral() + " ")
					+ "int " + ((Property) newValue).getName()
					+ (uml2Classifier instanceof Interface ? " = 0;" : ";"), false);
		} else if (newValue instanceof Operation) {
			createMethod((Operation) newValue);
		} else if (newValue instanceof Generalization) {
			changeSupertype(((Generalization) newValue).getGeneral(), true, true);
		} else if (newValue instanceof InterfaceRealization) {
			changeSupertype(((InterfaceRealization) newValue).getContract(), false, true);
		} else if (newValue instanceof Dependency) {
			JupePlugin.getDefault().println("ClassInterfaceHandler: dependency added - ignored");
		} else if (!(newValue instanceof Comment)) {
			throw new JupeExceptionLogOnly("unexpected type added: " + newValue.getClass().getName());
		}
	}

	@Override
	protected void handleRemove() {

		if (SyncBlock.getInstance().isJavaSourceBlocked()) return;

		Object oldValue = msg.getOldValue();
		// Null when the classifier has no Java type, in which case fields and methods are left
		// alone.
		IType type = getTypeFromClassifier(uml2Classifier);

		if (oldValue instanceof Property && type != null) {
			// getField returns a handle even for a missing field; remove skips elements that do
			// not exist.
			remove(type.getField(((Property) oldValue).getName()));
		} else if (oldValue instanceof Operation && type != null) {
			try {
				for (IMethod method : type.getMethods()) {
					// Operations are matched by name only, so every overload of that name is
					// deleted.
					if (method.getElementName().equals(((Operation) oldValue).getName()))
						remove(method);
				}
			} catch (JavaModelException ex) {
				throw new JupeExceptionLogOnly(ex, "problem while reading the methods of " + type.getElementName());
			}
		} else if (oldValue instanceof Generalization) {
			// RemoveAdapter has pushed the former general classifier
			changeSupertype((Classifier) UML2ElementStack.getInstance().pop(), true, false);
		} else if (oldValue instanceof InterfaceRealization
				&& msg.getFeature() == UMLPackage.Literals.BEHAVIORED_CLASSIFIER__INTERFACE_REALIZATION) {
			// RemoveAdapter has pushed the former interface; the removal from clientDependency is a double
			changeSupertype((Classifier) UML2ElementStack.getInstance().pop(), false, false);
		}
	}

	/**
	 * Add a super type to, or remove it from, the Java type of uml2Classifier: the superclass for
	 * a generalization of a class, else the implements list (the extends list of an interface).
	 */
	private void changeSupertype(Classifier supertype, boolean generalization, boolean add) {
		IType type = getTypeFromClassifier(uml2Classifier);
		// A missing Java type or a missing supertype leaves the source unchanged.
		if (type == null || supertype == null) return;
		try {
			// Edits go to a private working copy and are committed in one step. The finally block
			// discards it whether or not the commit happened.
			ICompilationUnit workingCopy = type.getCompilationUnit().getWorkingCopy(null);
			try {
				ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
				parser.setSource(workingCopy);
				CompilationUnit unit = (CompilationUnit) parser.createAST(null);
				// NodeFinder returns the type's name node at its name range, and the declaration
				// is that node's parent.
				TypeDeclaration declaration = (TypeDeclaration) NodeFinder.perform(unit, type.getNameRange()).getParent();
				ASTRewrite rewrite = ASTRewrite.create(unit.getAST());
				// The supertype is written with its absolute name, e.g. a.b.Base, so the edit
				// needs no import.
				ASTNode newType = unit.getAST().newSimpleType(unit.getAST().newName(getModelRoot().getAbsoluteName(supertype)));

				// A generalization of an interface goes to its extends list, which JDT keeps as
				// the super-interface list.
				if (generalization && !declaration.isInterface()) {
					// Adding replaces any superclass already written. Removal clears it only if
					// the written name matches, so a superclass changed in the source meanwhile
					// stays.
					if (add)
						rewrite.set(declaration, TypeDeclaration.SUPERCLASS_TYPE_PROPERTY, newType, null);
					else if (isNamed(declaration.getSuperclassType(), supertype))
						rewrite.set(declaration, TypeDeclaration.SUPERCLASS_TYPE_PROPERTY, null, null);
				} else {
					ListRewrite interfaces = rewrite.getListRewrite(declaration, TypeDeclaration.SUPER_INTERFACE_TYPES_PROPERTY);
					if (add)
						interfaces.insertLast(newType, null);
					else for (Object written : declaration.superInterfaceTypes()) {
						if (isNamed(written, supertype))
							interfaces.remove((ASTNode) written, null);
					}
				}
				// rewriteAST without arguments works here because the unit was parsed from an
				// ICompilationUnit.
				workingCopy.applyTextEdit(rewrite.rewriteAST(), null);
				workingCopy.commitWorkingCopy(false, null);
			} finally {
				workingCopy.discardWorkingCopy();
			}
		} catch (JavaModelException ex) {
			throw new JupeExceptionLogOnly("problem while changing the super types of " + type.getElementName()
					+ " : " + ex.toString());
		}
	}

	/**
	 * @return true if the type written in the source names the classifier, qualified or not
	 */
	private static boolean isNamed(Object writtenType, Classifier classifier) {
		// Only simple names are compared, so "java.util.List" and "List" both match a classifier
		// named List. A null superclass becomes the string "null".
		String written = String.valueOf(writtenType);
		return written.substring(written.lastIndexOf('.') + 1).equals(classifier.getName());
	}
}
