/*
 * Shows one class attribute as a left-aligned label. fillAttribute sets its text and picks a
 * visibility icon from the plugin image registry. setLineItalic switches between the italic and
 * the regular default font, and highlightProblem adds or removes a red problem line through the
 * figure's single border slot.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Label;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.jalsatia.plugin.JupePlugin;

public class AttributeFigure extends Label 
{
  /**
   * Visibility must be non-null because equals is called on it. Any value other than "Public",
   * "Protected" or "Private" leaves icon null, so setIcon clears any icon set earlier.
   */
  public void fillAttribute( String name, String visibility ) {
    this.setText( name );
    
    ImageRegistry reg = JupePlugin.getDefault().getImageRegistry();
    Image icon = null;
    
    if( visibility.equals( "Public" ) ) {
      icon = reg.get( "GRAPHICS_ATTR_PUBL" );
    }
    else if( visibility.equals( "Protected" ) ) {
      icon = reg.get( "GRAPHICS_ATTR_PROT" );
    }
    else if( visibility.equals( "Private" ) ) {
      icon = reg.get( "GRAPHICS_ATTR_PRIV" );
    }
    
    this.setIcon( icon );
    this.setLabelAlignment( LEFT );
  }
  
  public void setLineItalic( String name, boolean isItalic ) {
    if( isItalic ) {
      this.setFont( JFaceResources.getFontRegistry().getItalic( JFaceResources.DEFAULT_FONT ) );
    }
    else {
      this.setFont( JFaceResources.getFontRegistry().get( JFaceResources.DEFAULT_FONT ) );
    }
    
    this.repaint();
  }
  
  public void highlightProblem( boolean isProblem ) {
    if( isProblem ) {
      this.setBorder( new ProblemBorder( this ) );
    }
    else {
      this.setBorder( null );
    }
  }
}
