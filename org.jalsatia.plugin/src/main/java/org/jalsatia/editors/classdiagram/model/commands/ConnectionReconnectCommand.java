package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Command für das Umhängen einer Verbindung an andere Knoten: ihr UML2-Element wird zwischen den
 * neuen Knoten neu erzeugt.
 * 
 */
public class ConnectionReconnectCommand extends Command
{

	/** die verbindung zwischen den alten knoten */
	private ConnectionCreateCommand oldConnection;
	/** die verbindung zwischen den neuen knoten */
	private ConnectionCreateCommand newConnection;
	/** ob ein ende an einen anderen knoten kommt */
	private boolean moved;

	public ConnectionReconnectCommand(ConnectionElement connection, NodeModelElement newSource, NodeModelElement newTarget)
	{
		setLabel("reconnect connection");
		// Both commands share the one connection element. Only their ends differ.
		oldConnection = new ConnectionCreateCommand(connection, connection.getSource(), connection.getEndPoint());
		newConnection = new ConnectionCreateCommand(connection, newSource, newTarget);
		// If neither end changes, the command cannot execute.
		moved = newSource != connection.getSource() || newTarget != connection.getEndPoint();
	}

	@Override
	public boolean canExecute()
	{
		return moved && newConnection.canExecute();
	}

	@Override
	public void execute()
	{
		// The old UML2 element is destroyed and cleared first, because the connection takes a new
		// element only while it holds none.
		oldConnection.undo();
		newConnection.redo();
	}

	@Override
	public void undo()
	{
		// Undo runs in reverse order: first the new element goes, then the old one is recreated
		// between the old nodes.
		newConnection.undo();
		oldConnection.redo();
	}
}
