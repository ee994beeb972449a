/*
 * Links two diagram nodes as a connection, keeping a source, an end point and a flag recording
 * whether it is registered with both nodes. reconnect adds this connection to each node and
 * disconnect removes it; the flag makes repeated calls do nothing. Reconnecting to a new pair
 * first detaches from the old ends. Subclasses supply property handling and the UML2 binding,
 * calling setUML2Element here to register as an adapter.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

public abstract class ConnectionElement extends ModelElement
{

    public static final String SOURCE_PROP = "Connection.Source";
    public static final String ENDPOINT_PROP = "Connection.Endpoint";
    private static final long serialVersionUID = 1L;
    private boolean isConnected;
    private NodeModelElement source;
    private NodeModelElement endPoint;

    public ConnectionElement()
    {
        super();
    }

    /**
     * The setters fire change events for both ends, then reconnect rejects a null target or a self
     * loop, after the setters have already stored them.
     */
    public ConnectionElement(NodeModelElement source, NodeModelElement target)
    {
        this.setSource(source);
        this.setTarget(target);
        this.reconnect(source, target);
    }

    public void disconnect()
    {
        if (this.isConnected == true)
        {
            this.source.removeConnection(this);
            this.endPoint.removeConnection(this);
            this.isConnected = false;
        }
    }

    public NodeModelElement getSource()
    {
        return this.source;
    }

    public void setSource(NodeModelElement source)
    {
        if (source == null)
        {
            throw new IllegalArgumentException();
        }
        Object old = this.source;
        this.source = source;
        firePropertyChange(SOURCE_PROP, old, source);
    }

    public NodeModelElement getEndPoint()
    {
        return this.endPoint;
    }

    public void setTarget(NodeModelElement endPoint)
    {
        Object old = this.endPoint;
        this.endPoint = endPoint;
        firePropertyChange(ENDPOINT_PROP, old, endPoint);
    }

    public void reconnect()
    {
        if (this.isConnected == false)
        {
            this.source.addConnection(this);
            this.endPoint.addConnection(this);
            this.isConnected = true;
        }
    }

    /**
     * The fields are assigned directly, so no property change event fires; disconnect must run
     * first so the old nodes drop this connection.
     */
    public void reconnect(NodeModelElement source, NodeModelElement endPoint)
    {
        if (source == null || endPoint == null || source == endPoint)
        {
            throw new IllegalArgumentException();
        }

        this.disconnect();
        this.source = source;
        this.endPoint = endPoint;
        this.reconnect();
    }

    /**
     * Connections have no child model elements, so each call returns a fresh empty list.
     */
    public List getChildren()
    {
        return new ArrayList();
    }

    @Override
    protected void initializeDescriptors()
    {
        this.descriptors = new IPropertyDescriptor[0];
    }

    @Override
    public void setUML2Element(Element uml2Element)
    {
        // The contains check keeps this element from being added twice to the same adapter list
        // when rebound.
        if (uml2Element != null && !uml2Element.eAdapters().contains(this))
        {
            uml2Element.eAdapters().add(this);
        }
    }
    
    /**
     * Returns the class diagram of the source, or of the end point if the source has none.
     * @return classdiagram
     */
    public ClassDiagram getClassDiagram()
    {
        ClassDiagram diagram = this.getSource().getClassDiagram();
        if( diagram == null )
        {
            diagram = this.getEndPoint().getClassDiagram();
        }
        return diagram;
    }

}
