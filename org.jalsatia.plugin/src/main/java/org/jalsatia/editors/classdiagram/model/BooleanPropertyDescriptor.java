/*
 * Property-sheet combo box offering "false" and "true", so index 0 stands for false and index 1
 * for true.
 */
package org.jalsatia.editors.classdiagram.model;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class BooleanPropertyDescriptor extends ComboBoxPropertyDescriptor
{
  public BooleanPropertyDescriptor( String id, String display ) {
    super( id, display, new String[]{"false", "true"} );
  }
}
