package org.jalsatia.editors.classdiagram.model;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class VisibilityPropertyDescriptor extends ComboBoxPropertyDescriptor
{
  /**
   * Combo indices follow the array: 0 is public, 1 is protected, 2 is private.
   */
  public VisibilityPropertyDescriptor( String id ) {
    // The order must match the values 0, 1 and 2 that FlowElementCreateCommand sets for
    // visibility.
    super( id, "Visibility", new String[]{"public", "protected", "private"} );
  }
}
