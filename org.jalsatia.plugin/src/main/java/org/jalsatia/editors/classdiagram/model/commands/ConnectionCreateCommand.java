/*
 * Creates a diagram connection and, for every kind except comment connections, a UML2 element
 * through the source's UML2ModelFactory. While the user drags, the target is null and canExecute
 * checks only the source; once setTarget is called, it checks the pair. execute picks the
 * ConnectionElement subclass for the kind and then runs redo, which builds the UML2 element and
 * attaches the ends. undo detaches the connection and destroys that element.
 * ConnectionReconnectCommand uses the package-private constructor with an existing connection and
 * calls only undo and redo on it.
 */
package org.jalsatia.editors.classdiagram.model.commands;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.model.connections.CommentConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.DependencyElement;
import org.jalsatia.editors.classdiagram.model.connections.GeneralizationElement;
import org.jalsatia.editors.classdiagram.model.connections.InterfaceRealizationElement;
import org.jalsatia.editors.classdiagram.model.connections.RelationElement;
import org.jalsatia.editors.classdiagram.model.nodes.AbstractClassInterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.uml2model.UML2ModelFactory;

/**
 * Command für das Erzeugen einer Verbindung zwischen zwei Knoten samt ihrem UML2-Element. Die Art
 * ist der Objekttyp der Palette (IConstants.ASSOCIATION_STR usw.); Kommentarverbindungen haben kein
 * UML2-Element.
 * 
 */
public class ConnectionCreateCommand extends Command
{

	/** Beziehungsarten, ihr Index ist der Typ eines RelationElement */
	private static final List<String> RELATIONS = Arrays.asList(IConstants.ASSOCIATION_STR,
			IConstants.AGGREGATION_STR, IConstants.COMPOSITION_STR);

	/** art der verbindung */
	private String kind;
	/** quelle */
	private NodeModelElement source;
	/** ziel, bis zum Ende des Ziehens null */
	private NodeModelElement target;
	/** die verbindung */
	private ConnectionElement connection;

	/**
	 * @param connectionKind
	 *            der Objekttyp aus der Palette
	 * @param sourceNode
	 */
	public ConnectionCreateCommand(Object connectionKind, NodeModelElement sourceNode)
	{
		setLabel("create connection");
		// The palette object type must be a String, or this cast throws ClassCastException.
		this.kind = (String) connectionKind;
		this.source = sourceNode;
	}

	/**
	 * Für eine bestehende Verbindung zwischen anderen Knoten (siehe ConnectionReconnectCommand).
	 */
	ConnectionCreateCommand(ConnectionElement connectionElement, NodeModelElement sourceNode, NodeModelElement targetNode)
	{
		// The kind is derived from the existing connection, so the same canExecute rules and
		// factory calls apply to it as to a new one.
		this(kindOf(connectionElement), sourceNode);
		// With the connection already set, redo works on this element without execute being
		// called.
		this.connection = connectionElement;
		this.target = targetNode;
	}

	private static String kindOf(ConnectionElement connectionElement)
	{
		// The relation type is the aggregation value of the first member end and is used as an
		// index into RELATIONS. For example, a composite end gives 2, which selects
		// COMPOSITION_STR.
		if (connectionElement instanceof RelationElement)
			return RELATIONS.get((Integer) connectionElement.getPropertyValue(RelationElement.TYPE_PROP));
		if (connectionElement instanceof GeneralizationElement)
			return IConstants.GENERALIZATION_STR;
		if (connectionElement instanceof InterfaceRealizationElement)
			return IConstants.IMPLEMENTATION_STR;
		// Any other connection class, including one that is not a dependency, is treated as a
		// comment connection.
		return connectionElement instanceof DependencyElement ? IConstants.DEPENDENCY_STR : IConstants.COMMENT_CONN_STR;
	}

	public void setTarget(NodeModelElement targetNode)
	{
		this.target = targetNode;
	}

	/**
	 * Without a target only the source is checked.
	 */
	@Override
	public boolean canExecute()
	{
		boolean open = target == null;
		// Rejects a connection from a node to itself; with a null source and no target yet, this
		// is also false.
		if (source == target)
			return false;
		if (RELATIONS.contains(kind))
			return source instanceof AbstractClassInterfaceElement && (open || target instanceof AbstractClassInterfaceElement);
		// A generalization links two classes or two interfaces, never a class with an interface.
		if (IConstants.GENERALIZATION_STR.equals(kind))
			return (source instanceof ClassElement && (open || target instanceof ClassElement))
					|| (source instanceof InterfaceElement && (open || target instanceof InterfaceElement));
		if (IConstants.IMPLEMENTATION_STR.equals(kind))
			return source instanceof ClassElement && (open || target instanceof InterfaceElement);
		// Unlike the other kinds, a dependency checks the UML2 elements rather than the node
		// classes, so any node whose element is a NamedElement can take part.
		if (IConstants.DEPENDENCY_STR.equals(kind))
			return source.getUML2Element() instanceof NamedElement && (open || target.getUML2Element() instanceof NamedElement);
		// Once the target is known, a comment connection needs a comment at one end; an unknown
		// kind gives false.
		return IConstants.COMMENT_CONN_STR.equals(kind)
				&& (open || source instanceof CommentElement || target instanceof CommentElement);
	}

	@Override
	public void execute()
	{
		if (RELATIONS.contains(kind))
			connection = new RelationElement();
		else if (IConstants.GENERALIZATION_STR.equals(kind))
			connection = new GeneralizationElement();
		else if (IConstants.IMPLEMENTATION_STR.equals(kind))
			connection = new InterfaceRealizationElement();
		else if (IConstants.DEPENDENCY_STR.equals(kind))
			connection = new DependencyElement();
		else
			connection = new CommentConnectionElement();
		redo();
	}

	@Override
	public void redo()
	{
		// Each redo makes a new UML2 element, because undo destroyed the previous one.
		connection.setUML2Element(createUML2Element());
		connection.reconnect(source, target);
	}

	@Override
	public void undo()
	{
		Element uml2Element = connection.getUML2Element();
		connection.disconnect();
		// Comment connections carry no UML2 element, so there is nothing to destroy.
		if (uml2Element != null)
		{
			source.getUML2ModelFactory().destroyElement(uml2Element);
			// Clearing is needed because RelationElement.setUML2Element refuses a second
			// association while one is still set, which a later redo would otherwise hit.
			connection.setUML2Element(null);
		}
	}

	/*
	 * the nodes of the ends and of the source's owner ignore the new element, which is no node
	 */
	private Element createUML2Element()
	{
		if (IConstants.COMMENT_CONN_STR.equals(kind))
			return null;
		UML2ModelFactory factory = source.getUML2ModelFactory();
		Element start = source.getUML2Element();
		Element end = target.getUML2Element();
		// getParent may be null for a node with no owner node, hence the null checks in both
		// loops.
		NodeModelElement[] nodes = { source, target, source.getParent() };
		for (NodeModelElement node : nodes)
			if (node != null)
				node.ignoreNotifications();
		try
		{
			// These casts rely on canExecute having accepted the node types for the kind.
			if (IConstants.ASSOCIATION_STR.equals(kind))
				return factory.createAssociation((Classifier) start, (Classifier) end);
			if (IConstants.AGGREGATION_STR.equals(kind))
				return factory.createAggregation((Classifier) start, (Classifier) end);
			if (IConstants.COMPOSITION_STR.equals(kind))
				return factory.createComposition((Classifier) start, (Classifier) end);
			// The start element's type chooses between the interface and class overloads of
			// createGeneralization.
			if (IConstants.GENERALIZATION_STR.equals(kind) && start instanceof Interface)
				return factory.createGeneralization((Interface) start, (Interface) end);
			if (IConstants.GENERALIZATION_STR.equals(kind))
				return factory.createGeneralization((org.eclipse.uml2.uml.Class) start, (org.eclipse.uml2.uml.Class) end);
			if (IConstants.IMPLEMENTATION_STR.equals(kind))
				return factory.createInterfaceRealization((org.eclipse.uml2.uml.Class) start, (Interface) end);
			// Only dependencies reach this point; comment connections returned earlier.
			return factory.createDependency((NamedElement) start, (NamedElement) end);
		}
		finally
		{
			// Running in finally restores notifications even if a factory call throws, so no node
			// is left ignoring its changes.
			for (NodeModelElement node : nodes)
				if (node != null)
					node.handleNotifications();
		}
	}
}
