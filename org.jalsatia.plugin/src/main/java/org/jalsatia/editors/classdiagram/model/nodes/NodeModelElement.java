package org.jalsatia.editors.classdiagram.model.nodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.editors.classdiagram.model.AddAdapter;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.uml2model.UML2ModelFactory;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * A node of the diagram: it has a location and a size, child nodes and connections. Nesting in
 * the diagram follows the ownership of the UML2 elements, which this node keeps in step with: a
 * UML2 element added to its element gets an AddAdapter that puts it into the diagram once it is
 * named, and a removed UML2 element takes its node (or connection) out of the diagram.
 */
public abstract class NodeModelElement extends ModelElement
{
  public static final String CHILD_ADDED_PROP = "NodeModelElement.ChildAdded";
  public static final String CHILD_REMOVED_PROP = "NodeModelElement.ChildRemoved";
  public static final String LOCATION_PROP = "NodeModelElement.Location";
  public static final String SIZE_PROP = "NodeModelElement.Size";
  public static final String SOURCE_CONNECTIONS_PROP = "NodeModelElement.SourceConnections";
  public static final String TARGET_CONNECTIONS_PROP = "NodeModelElement.TargetConnections";

  private static final long serialVersionUID = 1L;

  private Point location = new Point( 0, 0 );
  /** -1 stands for the preferred size of the figure */
  private Dimension size = new Dimension( -1, -1 );
  private NodeModelElement parent;
  private List<NodeModelElement> children = new ArrayList<NodeModelElement>();
  private List<ConnectionElement> sourceConnections = new ArrayList<ConnectionElement>();
  private List<ConnectionElement> targetConnections = new ArrayList<ConnectionElement>();
  /** connections taken out with this node by removeFromModel, back with addChild */
  private List<ConnectionElement> removedConnections = new ArrayList<ConnectionElement>();
  private int ignoreCount = 0;

  public Point getLocation() {
    // Copies in and out keep callers from moving the node without a LOCATION_PROP event.
    return location.getCopy();
  }

  public void setLocation( Point newLocation ) {
    Point old = location;
    location = newLocation.getCopy();
    firePropertyChange( LOCATION_PROP, old, location );
  }

  public Dimension getSize() {
    return size.getCopy();
  }

  public void setSize( Dimension newSize ) {
    Dimension old = size;
    size = newSize.getCopy();
    firePropertyChange( SIZE_PROP, old, size );
  }

  public NodeModelElement getParent() {
    return parent;
  }

  /**
   * The live list is returned. Changing it directly fires no CHILD_ADDED or CHILD_REMOVED.
   */
  public List<NodeModelElement> getChildren() {
    return children;
  }

  /**
   * @return all nodes below this one, at any depth
   */
  public Set<NodeModelElement> getAllChildren() {
    // This node itself is not included, and the set keeps each node once.
    Set<NodeModelElement> all = new HashSet<NodeModelElement>();
    for( NodeModelElement child : children ) {
      all.add( child );
      all.addAll( child.getAllChildren() );
    }
    return all;
  }

  /**
   * @return this node and all nodes below it, by their UML2 elements
   */
  public Map<Element, NodeModelElement> getCompleteHashMap() {
    Map<Element, NodeModelElement> map = new HashMap<Element, NodeModelElement>();
    // Nodes without a UML2 element are left out. For an element shown twice, the node met later in
    // the walk wins.
    if( getUML2Element() != null ) {
      map.put( getUML2Element(), this );
    }
    for( NodeModelElement child : children ) {
      map.putAll( child.getCompleteHashMap() );
    }
    return map;
  }

  public boolean addChild( NodeModelElement child ) {
    // Null, and a node that is already a child, are refused with false.
    if( child == null || children.contains( child ) ) {
      return false;
    }
    children.add( child );
    child.parent = this;
    // Connections taken out by an earlier removeFromModel come back before CHILD_ADDED is fired.
    child.restoreConnections();
    firePropertyChange( CHILD_ADDED_PROP, null, child );
    return true;
  }

  public void removeChild( NodeModelElement child ) {
    // A node that is not a child is ignored, and no event is fired.
    if( children.remove( child ) ) {
      child.parent = null;
      firePropertyChange( CHILD_REMOVED_PROP, child, null );
    }
  }

  /**
   * Takes this node out of the diagram, with the connections of it and its children; the UML2
   * element stays in the model.
   *
   * @return true, if the node was in the diagram
   */
  public boolean removeFromModel() {
    // A node without a parent is not in the diagram, and its connections stay as they are.
    if( parent == null ) {
      return false;
    }
    // Only the latest removal is remembered.
    removedConnections.clear();
    for( NodeModelElement node : withAllChildren() ) {
      for( ConnectionElement connection : node.getConnections() ) {
        // A connection between two nodes of the removed subtree is found from both ends, so it is
        // disconnected and remembered only once.
        if( !removedConnections.contains( connection ) ) {
          removedConnections.add( connection );
          connection.disconnect();
        }
      }
    }
    parent.removeChild( this );
    return true;
  }

  /*
   * puts back the connections that removeFromModel took out
   */
  private void restoreConnections() {
    for( ConnectionElement connection : removedConnections ) {
      connection.reconnect();
    }
    // Cleared so a later addChild does not reconnect them a second time.
    removedConnections.clear();
  }

  private Set<NodeModelElement> withAllChildren() {
    Set<NodeModelElement> nodes = getAllChildren();
    nodes.add( this );
    return nodes;
  }

  private List<ConnectionElement> getConnections() {
    List<ConnectionElement> connections = new ArrayList<ConnectionElement>( sourceConnections );
    connections.addAll( targetConnections );
    return connections;
  }

  public List<ConnectionElement> getSourceConnections() {
    return new ArrayList<ConnectionElement>( sourceConnections );
  }

  public List<ConnectionElement> getTargetConnections() {
    return new ArrayList<ConnectionElement>( targetConnections );
  }

  public void addConnection( ConnectionElement connection ) {
    // A connection from this node to itself is kept only as a source connection. A connection that
    // names neither end as this node is ignored.
    if( connection.getSource() == this && !sourceConnections.contains( connection ) ) {
      sourceConnections.add( connection );
      firePropertyChange( SOURCE_CONNECTIONS_PROP, null, connection );
    }
    else if( connection.getEndPoint() == this && !targetConnections.contains( connection ) ) {
      targetConnections.add( connection );
      firePropertyChange( TARGET_CONNECTIONS_PROP, null, connection );
    }
  }

  public void removeConnection( ConnectionElement connection ) {
    if( sourceConnections.remove( connection ) ) {
      firePropertyChange( SOURCE_CONNECTIONS_PROP, connection, null );
    }
    else if( targetConnections.remove( connection ) ) {
      firePropertyChange( TARGET_CONNECTIONS_PROP, connection, null );
    }
  }

  public ClassDiagram getClassDiagram() {
    // Walks up to the root. A node outside a diagram gets null.
    return parent == null ? null : parent.getClassDiagram();
  }

  /**
   * @return the project of the diagram, or for a node not yet in a diagram the project of its
   *         UML2 model
   */
  public JupeProject getJupeProject() {
    if( parent != null ) {
      return parent.getJupeProject();
    }
    Element element = getUML2Element();
    if( element != null && element.getModel() != null ) {
      return JupePlugin.getDefault().getJupeProject( element.getModel() );
    }
    return null;
  }

  public UML2ModelRoot getUML2ModelRoot() {
    // Needs a project, but getJupeProject gives null for a node outside a diagram whose element
    // has no model.
    return getJupeProject().getModelRoot();
  }

  public UML2ModelFinder getUML2ModelFinder() {
    return getJupeProject().getModelFinder();
  }

  public UML2ModelFactory getUML2ModelFactory() {
    return getJupeProject().getModelFactory();
  }

  /**
   * Changes of the UML2 element are ignored until handleNotifications, e.g. while the diagram
   * itself creates a child element.
   */
  public void ignoreNotifications() {
    // Calls nest: each ignoreNotifications needs its own handleNotifications before notifications
    // count again.
    ignoreCount++;
  }

  public void handleNotifications() {
    if( ignoreCount > 0 ) {
      // An extra call leaves the count at zero.
      ignoreCount--;
    }
  }

  /**
   * Keeps the diagram in step with the UML2 element: a SET repaints, an added named element gets
   * an AddAdapter, and a removed element takes its node or connection out of the diagram.
   */
  public void notifyChanged( Notification notification ) {
    // While notifications are ignored, super.notifyChanged is skipped as well.
    if( ignoreCount > 0 ) {
      return;
    }
    switch( notification.getEventType() ) {
      case Notification.ADD:
        Object added = notification.getNewValue();
        // The cast to NamedElement below holds, as every kind isNodeKind accepts is a
        // NamedElement.
        if( isNodeKind( added ) && isContainment( notification ) ) {
          ClassDiagram diagram = getClassDiagram();
          // an element moved here is named already, so it is shown at once unless its node came along
          if( ( (NamedElement) added ).getName() == null ) {
            ( (Element) added ).eAdapters().add( new AddAdapter( this ) );
          }
          else if( diagram != null && diagram.addToDiagram( getUML2Element(), (Element) added ) ) {
            // what it holds is in the model already, so no notification brings its nodes
            for( Element member : ( (Element) added ).allOwnedElements() ) {
              // The map is built anew for each member, so it holds nodes added earlier in this
              // loop.
              if( diagram.getCompleteHashMap().containsKey( member.getOwner() ) ) {
                diagram.addToDiagram( member.getOwner(), member );
              }
            }
            diagram.changedByModel();
          }
        }
        break;
      case Notification.REMOVE:
        removed( notification.getOldValue() );
        break;
      case Notification.REMOVE_MANY:
        // Any other shape of old value is ignored.
        if( notification.getOldValue() instanceof List ) {
          for( Object old : (List<?>) notification.getOldValue() ) {
            removed( old );
          }
        }
        break;
      default:
        break;
    }
    super.notifyChanged( notification );
  }

  /*
   * true for the UML2 elements that AddAdapter turns into nodes
   */
  private static boolean isNodeKind( Object element ) {
    return element instanceof org.eclipse.uml2.uml.Package || element instanceof org.eclipse.uml2.uml.Class
      || element instanceof Interface || element instanceof Operation || element instanceof Property || element instanceof InstanceSpecification;
  }

  /*
   * true for an ADD to a containment feature that is not a derived duplicate (UML2 sends a
   * packaged element a second time as owned type or nested package)
   */
  private boolean isContainment( Notification notification ) {
    Object feature = notification.getFeature();
    if( !( feature instanceof org.eclipse.emf.ecore.EReference ) ) {
      return false;
    }
    org.eclipse.emf.ecore.EReference reference = (org.eclipse.emf.ecore.EReference) feature;
    // Derived and transient references are skipped, as are the two named duplicates.
    return reference.isContainment() && !reference.isDerived() && !reference.isTransient()
      && !"ownedType".equals( reference.getName() ) && !"nestedPackage".equals( reference.getName() );
  }

  /*
   * takes the node or the connections of a removed UML2 element out of the diagram
   */
  private void removed( Object uml2Element ) {
    // Old values that are not UML2 elements are ignored.
    if( !( uml2Element instanceof Element ) ) {
      return;
    }
    ClassDiagram diagram = getClassDiagram();
    // The loop works on a copy, as moving or removing a child changes the children list while it
    // is walked.
    for( NodeModelElement child : new ArrayList<NodeModelElement>( children ) ) {
      if( child.getUML2Element() != uml2Element ) {
        continue;
      }
      // an element moved to an owner shown in the diagram takes its node there, with its children
      // and connections
      NodeModelElement newParent = diagram == null ? null
        : diagram.getCompleteHashMap().get( ( (Element) uml2Element ).getOwner() );
      if( newParent != null ) {
        if( newParent == this ) {
          // When the new owner's node is this node, the child stays where it is and no repaint is
          // asked for.
          continue;
        }
        removeChild( child );
        newParent.addChild( child );
      }
      else {
        // The element's new owner has no node, so every connection of the child's subtree is cut
        // before the child leaves.
        for( NodeModelElement node : child.withAllChildren() ) {
          for( ConnectionElement connection : node.getConnections() ) {
            connection.disconnect();
          }
        }
        removeChild( child );
        // Unbinds the node from the removed element.
        child.setUML2Element( null );
      }
      if( diagram != null ) {
        diagram.changedByModel();
      }
    }
    // Connections anywhere in the diagram whose UML2 element is the removed one are cut as well.
    // The diagram is taken to be a NodeModelElement here.
    if( diagram != null ) {
      for( NodeModelElement node : ( (NodeModelElement) diagram ).withAllChildren() ) {
        for( ConnectionElement connection : node.getConnections() ) {
          if( connection.getUML2Element() == uml2Element ) {
            connection.disconnect();
          }
        }
      }
    }
  }

  /**
   * Does nothing here. Subclasses call it first and then bind their own element.
   */
  public void setUML2Element( Element uml2Element ) {
  }

  protected void initializeDescriptors() {
    // The base node has no properties, and subclasses append theirs to this array.
    descriptors = new IPropertyDescriptor[0];
  }
}
