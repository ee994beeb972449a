package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;

/**
 * Command für das Löschen einer Verbindung aus dem Diagramm; das UML2-Element bleibt.
 * 
 */
public class ConnectionDeleteCommand extends Command
{

	/** die Verbindung */
	private ConnectionElement connection;

	/**
	 * @param connectionElement
	 */
	public ConnectionDeleteCommand(ConnectionElement connectionElement)
	{
		// A null connection is refused when the command is built.
		if (connectionElement == null)
			throw new IllegalArgumentException();
		setLabel("connection deletion");
		this.connection = connectionElement;
	}

	@Override
	public void execute()
	{
		redo();
	}

	@Override
	public void redo()
	{
		// Only the diagram connection is removed; its UML2 element is not destroyed.
		connection.disconnect();
	}

	@Override
	public void undo()
	{
		// Undo puts back the same connection element.
		connection.reconnect();
	}

}
