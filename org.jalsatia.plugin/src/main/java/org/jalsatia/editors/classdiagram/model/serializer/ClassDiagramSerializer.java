package org.jalsatia.editors.classdiagram.model.serializer;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.connections.CommentConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.DependencyElement;
import org.jalsatia.editors.classdiagram.model.connections.GeneralizationElement;
import org.jalsatia.editors.classdiagram.model.connections.InterfaceRealizationElement;
import org.jalsatia.editors.classdiagram.model.connections.RelationElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Reads and writes the XML of a .jupe file: the diagram's own properties, its nodes with kind,
 * bounds and children, and its connections with kind and ends. Nodes and connections refer to
 * their UML2 elements by the XMI ids of the project's model root; elements that have no id yet
 * get one, which the model file holds after its next save.
 */
public class ClassDiagramSerializer
{
  private static final String DIAGRAM = "classdiagram";
  private static final String NODE = "node";
  private static final String CONNECTION = "connection";
  private static final String KIND = "kind";
  private static final String ID = "id";
  private static final String SOURCE = "source";
  private static final String TARGET = "target";
  private static final String NAME = "name";
  private static final String DETAILS = "details";

  /**
   * The kind in the file is the simple class name, looked up in this list. A new diagram element
   * class has to be listed here and needs a no-argument constructor. Renaming a listed class makes
   * files that use the old name unreadable.
   */
  private static final List<Class<? extends ModelElement>> KINDS = Arrays.<Class<? extends ModelElement>>asList(
    PackageElement.class, ClassElement.class, InterfaceElement.class, ObjectElement.class, CommentElement.class,
    AttributeElement.class, MethodElement.class, SlotElement.class, RelationElement.class, GeneralizationElement.class,
    InterfaceRealizationElement.class, DependencyElement.class, CommentConnectionElement.class );

  private JupeProject jupeProject;
  private UML2ModelRoot modelRoot;

  public ClassDiagramSerializer( JupeProject project ) {
    jupeProject = project;
    modelRoot = project.getModelRoot();
  }

  /**
   * @return the diagram of the XML text, bound to the project; nodes and connections whose UML2
   *         element is gone are left out, and nodes follow the owners of their elements
   */
  public ClassDiagram convertXMLtoDiagram( String xml ) {
    XMLMemento root;
    try {
      root = XMLMemento.createReadRoot( new StringReader( xml ) );
    }
    catch( WorkbenchException e ) {
      throw new JupeExceptionLogOnly( e, "could not read class diagram" );
    }
    ClassDiagram diagram = new ClassDiagram( modelRoot );
    diagram.setJupeProject( jupeProject );
    diagram.setPropertyValue( ClassDiagram.NAME_PROP, root.getString( NAME ) );
    diagram.setPropertyValue( ClassDiagram.DETAIL_PROP, root.getInteger( DETAILS ) );
    // Nodes are read before connections because connection ends are looked up among the nodes
    // already read.
    readNodes( root, diagram );
    // a node whose element got another owner is read where an open diagram moves it: under the
    // node of the new owner, or left out when that is not shown
    for( NodeModelElement node : diagram.getAllChildren() ) {
      Element owner = node.getUML2Element().getOwner();
      if( node.getParent().getUML2Element() != owner ) {
        NodeModelElement newParent = diagram.getCompleteHashMap().get( owner );
        node.getParent().removeChild( node );
        if( newParent != null ) {
          newParent.addChild( node );
        }
      }
    }
    Map<Element, NodeModelElement> nodes = diagram.getCompleteHashMap();
    for( IMemento memento : root.getChildren( CONNECTION ) ) {
      NodeModelElement source = nodes.get( getElement( memento.getString( SOURCE ) ) );
      NodeModelElement target = nodes.get( getElement( memento.getString( TARGET ) ) );
      String id = memento.getString( ID );
      Element element = id == null ? null : getElement( id );
      // A connection is kept only if both end nodes are in the diagram. If it names a UML2
      // element, that element must still exist. A connection without an id is kept with no UML2
      // element.
      if( source != null && target != null && ( id == null || element != null ) ) {
        ConnectionElement connection = (ConnectionElement) newElement( memento );
        connection.reconnect( source, target );
        connection.setUML2Element( element );
      }
    }
    return diagram;
  }

  private void readNodes( IMemento parentMemento, NodeModelElement parent ) {
    for( IMemento memento : parentMemento.getChildren( NODE ) ) {
      // A node whose element is gone is skipped together with its whole subtree, because its child
      // mementos are never visited.
      Element element = getElement( memento.getString( ID ) );
      if( element == null ) {
        continue;
      }
      NodeModelElement node = (NodeModelElement) newElement( memento );
      node.setUML2Element( element );
      // XMLMemento.getInteger returns null for a missing or non-numeric attribute, so every node
      // needs x, y, width and height or reading fails here.
      node.setLocation( new Point( memento.getInteger( "x" ).intValue(), memento.getInteger( "y" ).intValue() ) );
      node.setSize( new Dimension( memento.getInteger( "width" ).intValue(), memento.getInteger( "height" ).intValue() ) );
      if( node instanceof ClassElement ) {
        // Only class nodes carry their own detail level; writeNodes writes it for them alone.
        node.setPropertyValue( ClassElement.DETAIL_PROP, memento.getInteger( DETAILS ) );
      }
      parent.addChild( node );
      // Children are read after the node has been added, which mirrors the nesting that writeNodes
      // produces.
      readNodes( memento, node );
    }
  }

  /*
   * the element of the id, or null if the id is unknown or its element was removed from the model
   */
  private Element getElement( String id ) {
    Element element = modelRoot.getElement( id );
    // An id can still be known after its element left the model. Such an element no longer belongs
    // to this model and counts as gone.
    return element == null || element.getModel() != modelRoot.getUML2Model() ? null : element;
  }

  private static ModelElement newElement( IMemento memento ) {
    String kind = memento.getString( KIND );
    for( Class<? extends ModelElement> type : KINDS ) {
      // Matching is by simple name, so two listed classes must never share one.
      if( type.getSimpleName().equals( kind ) ) {
        try {
          return type.getDeclaredConstructor().newInstance();
        }
        catch( ReflectiveOperationException e ) {
          throw new JupeExceptionLogOnly( e, "could not create diagram element " + kind );
        }
      }
    }
    // An unknown kind aborts the whole read instead of skipping the element.
    throw new JupeExceptionLogOnly( "unknown diagram element: " + kind );
  }

  /**
   * @return the XML text of the diagram
   */
  public String convertDiagramToXML( ClassDiagram diagram ) {
    XMLMemento root = XMLMemento.createWriteRoot( DIAGRAM );
    root.putString( NAME, (String) diagram.getPropertyValue( ClassDiagram.NAME_PROP ) );
    // The detail property has to hold an Integer here; null fails on intValue.
    root.putInteger( DETAILS, ( (Integer) diagram.getPropertyValue( ClassDiagram.DETAIL_PROP ) ).intValue() );
    writeNodes( root, diagram );
    // Connections are written from their source node only, so each one appears once, and only when
    // its source node is in the diagram.
    for( NodeModelElement node : diagram.getAllChildren() ) {
      for( ConnectionElement connection : node.getSourceConnections() ) {
        IMemento memento = root.createChild( CONNECTION );
        memento.putString( KIND, connection.getClass().getSimpleName() );
        // Writing can add ids to the model root. The model file holds them only after it is saved
        // too.
        memento.putString( SOURCE, getID( connection.getSource().getUML2Element() ) );
        memento.putString( TARGET, getID( connection.getEndPoint().getUML2Element() ) );
        if( connection.getUML2Element() != null ) {
          // The id is left out for a connection without a UML2 element; the reader then keeps it
          // with a null element.
          memento.putString( ID, getID( connection.getUML2Element() ) );
        }
      }
    }
    return root.toString();
  }

  private void writeNodes( IMemento parentMemento, NodeModelElement parent ) {
    for( NodeModelElement node : parent.getChildren() ) {
      IMemento memento = parentMemento.createChild( NODE );
      memento.putString( KIND, node.getClass().getSimpleName() );
      memento.putString( ID, getID( node.getUML2Element() ) );
      memento.putInteger( "x", node.getLocation().x );
      memento.putInteger( "y", node.getLocation().y );
      memento.putInteger( "width", node.getSize().width );
      memento.putInteger( "height", node.getSize().height );
      if( node instanceof ClassElement ) {
        memento.putInteger( DETAILS, ( (Integer) node.getPropertyValue( ClassElement.DETAIL_PROP ) ).intValue() );
      }
      writeNodes( memento, node );
    }
  }

  /*
   * the id of the element in the model root; an element without one is given one there
   */
  private String getID( Element element ) {
    if( modelRoot.getID( element ) == null ) {
      modelRoot.addToIDHash( element );
    }
    return modelRoot.getID( element );
  }
}
