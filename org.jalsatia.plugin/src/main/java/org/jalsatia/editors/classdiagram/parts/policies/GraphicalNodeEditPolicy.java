/*
 * Builds the commands that create and reattach connections, with the host node's model as the end
 * in question. Creation takes two steps: the node clicked first makes a ConnectionCreateCommand
 * and stores it on the request as its start command. The node where the drag ends takes that same
 * command back and sets itself as target. Reconnecting keeps the unmoved end and puts the host at
 * the other end.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.jalsatia.editors.classdiagram.model.commands.ConnectionCreateCommand;
import org.jalsatia.editors.classdiagram.model.commands.ConnectionReconnectCommand;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Policy of the nodes for drawing connections between them and for moving an end of a connection
 * to another node. The kind of a new connection is the object type of the palette entry.
 */
public class GraphicalNodeEditPolicy extends org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy {

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		ConnectionCreateCommand command = new ConnectionCreateCommand(request.getNewObjectType(), getHostModel());
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// Relies on getConnectionCreateCommand having stored its command on this same request at
		// the source node.
		ConnectionCreateCommand command = (ConnectionCreateCommand) request.getStartCommand();
		command.setTarget(getHostModel());
		return command;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		ConnectionElement connection = (ConnectionElement) request.getConnectionEditPart().getModel();
		// Moving the source keeps the connection's current end point as target.
		return new ConnectionReconnectCommand(connection, getHostModel(), connection.getEndPoint());
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		ConnectionElement connection = (ConnectionElement) request.getConnectionEditPart().getModel();
		return new ConnectionReconnectCommand(connection, connection.getSource(), getHostModel());
	}

	private NodeModelElement getHostModel() {
		return (NodeModelElement) getHost().getModel();
	}
}
