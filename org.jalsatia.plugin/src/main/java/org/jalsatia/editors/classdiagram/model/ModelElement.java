package org.jalsatia.editors.classdiagram.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.uml2.uml.Element;

/**
 * Root of the diagram model. Each element is an EMF adapter on its UML2 element and tells its
 * listeners (the edit parts) about every change of that element with the GENERAL_CHANGE event; it
 * is the property source of the Properties view as well.
 */
public abstract class ModelElement extends AdapterImpl implements IPropertySource, Serializable
{
  /** fired when the UML2 element of this model element changed */
  public static final String GENERAL_CHANGE = "ModelElement.GeneralChange";

  private static final long serialVersionUID = 1L;

  /** the property descriptors, made by initializeDescriptors on first use */
  protected IPropertyDescriptor[] descriptors;

  /**
   * Transient, so the listeners are never written out with the element.
   */
  private transient PropertyChangeSupport listeners = new PropertyChangeSupport( this );

  public void addPropertyChangeListener( PropertyChangeListener listener ) {
    listeners.addPropertyChangeListener( listener );
  }

  public void removePropertyChangeListener( PropertyChangeListener listener ) {
    listeners.removePropertyChangeListener( listener );
  }

  protected void firePropertyChange( String property, Object oldValue, Object newValue ) {
    listeners.firePropertyChange( property, oldValue, newValue );
  }

  /**
   * A change of the UML2 element is passed on to the listeners; a name set to itself counts, as
   * the elements use it to ask for a repaint.
   */
  public void notifyChanged( Notification notification ) {
    int type = notification.getEventType();
    // Removing this adapter and resolving a proxy are not changes of the element, so the edit
    // parts are not told about them.
    if( type != Notification.REMOVING_ADAPTER && type != Notification.RESOLVE ) {
      // The old value is null, so PropertyChangeSupport always fires, even for a notification
      // whose new and old values are equal.
      firePropertyChange( GENERAL_CHANGE, null, notification );
    }
  }

  public abstract Element getUML2Element();

  public abstract void setUML2Element( Element uml2Element );

  public abstract ClassDiagram getClassDiagram();

  protected abstract void initializeDescriptors();

  /**
   * The element itself is the value the Properties view edits.
   */
  public Object getEditableValue() {
    return this;
  }

  public IPropertyDescriptor[] getPropertyDescriptors() {
    // The descriptors are built once. initializeDescriptors must set the descriptors field, or
    // null is returned again on every call.
    if( descriptors == null ) {
      initializeDescriptors();
    }
    return descriptors;
  }

  /**
   * By default there are no property values; subclasses answer for their own ids.
   */
  public Object getPropertyValue( Object propertyId ) {
    return null;
  }

  public boolean isPropertySet( Object propertyId ) {
    return false;
  }

  public void resetPropertyValue( Object propertyId ) {
  }

  public void setPropertyValue( Object propertyId, Object value ) {
  }
}
