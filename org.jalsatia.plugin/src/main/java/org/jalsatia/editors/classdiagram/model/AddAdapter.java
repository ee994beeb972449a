/*
 * Waits on a newly added UML2 element until its name or type is set, then puts a matching node
 * into the diagram under the parent node it was built with. notifyChanged accepts only SET events
 * for "name" or "type" and picks a node class from the notifier's UML2 kind. It then binds the
 * target element to that node, adds the node as the parent's child and detaches itself, so later
 * changes are no longer handled.
 */
package org.jalsatia.editors.classdiagram.model;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;

public class AddAdapter extends AdapterImpl
{
  /**
   * The node the new element is added under; its diagram, if any, is told about the change.
   */
  NodeModelElement parent = null;

  public AddAdapter( NodeModelElement modelParent ) {
    parent = modelParent;
  }

  /*
   *  (non-Javadoc)
   * @see org.eclipse.emf.common.notify.Adapter#notifyChanged(org.eclipse.emf.common.notify.Notification)
   */
  public void notifyChanged( Notification notification ) {
    int type = notification.getEventType();

    if( type != Notification.SET ) {
      // Removing this adapter at the end of notifyChanged makes EMF send a REMOVING_ADAPTER
      // notification whose old value is this adapter. That one event passes silently, and every
      // other non-SET event is reported.
      if( (type == Notification.REMOVING_ADAPTER)
       && notification.getOldValue().equals( this ) ) 
       {
        return;
      }
      throw new JupeExceptionLogOnly( "AddAdapter: only handles SET events, not: " + type );
    }

    EObject eNotifier = (EObject) notification.getNotifier();
    // The feature ID is taken relative to Element and used as an index into all structural
    // features of the notifier's class to get the feature's name.
    int featureId = notification.getFeatureID( Element.class );
    EStructuralFeature feature = 
      eNotifier.eClass().getEAllStructuralFeatures().get( featureId );    
    String featureName = feature.getName();
    if( !(featureName.equals( "name" )
     || featureName.equals( "type" )) ) 
    {
      throw new JupeExceptionLogOnly( "AddAdapter: other attribute than 'name' or 'type' was set: " + featureName );
    }
    if( !( getTarget() instanceof NamedElement ) ) {
      throw new JupeExceptionLogOnly( "AddAdapter: called for object other than NamedElement" );
    }
    NamedElement addedUML2Element = (NamedElement) getTarget();
    NodeModelElement modelElement = null;

    if( eNotifier instanceof org.eclipse.uml2.uml.Package ) {
      modelElement = new PackageElement();
    }
    else if( eNotifier instanceof org.eclipse.uml2.uml.Class ) {
      modelElement = new ClassElement();
    }
    else if( eNotifier instanceof Interface ) {
      modelElement = new InterfaceElement();
    }
    else if( eNotifier instanceof Operation ) {
      modelElement = new MethodElement();
    }
    else if( eNotifier instanceof Property ) 
    {
      // A property without a type gets no node yet. The return comes before the adapter is
      // removed, so a later SET, such as setting its type, runs this method again.
      if( ((Property)eNotifier).getType() == null ) {
        return;
      }
      modelElement = new AttributeElement();
    }
    else if( ( eNotifier instanceof InstanceSpecification ) ) {
      modelElement = new ObjectElement();
    }
    else {
      throw new JupeExceptionLogOnly( "called for unknown case: " + eNotifier.getClass() );
    }

    modelElement.setUML2Element( addedUML2Element );
    // addChild returns false when the node was not added. The editor is marked as changed only
    // when the node was really added and the parent belongs to a diagram.
    if( parent.addChild( modelElement ) && parent.getClassDiagram() != null ) {
      parent.getClassDiagram().changedByModel();
    }
    addedUML2Element.eAdapters().remove( this );
  }
}
