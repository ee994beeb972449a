/*
 * Shows one operation as a left-aligned label with a visibility icon, an italic font when abstract
 * and an underline border when static. The underline and the problem marker share the label's
 * single border, so setStatic and highlightProblem replace each other's border and the later call
 * decides what shows.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Label;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.jalsatia.plugin.JupePlugin;

public class MethodFigure extends Label
{
  /**
   * Visibility must be non-null. Values other than "Public", "Protected" and "Private" leave no
   * icon.
   */
  public void fillMethod( String name, String visibility ) {
    this.setText( name );
    
    ImageRegistry reg = JupePlugin.getDefault().getImageRegistry();
    Image icon = null;
 
    if( visibility.equals( "Public" ) ) {
      icon = reg.get( "GRAPHICS_METH_PUBL" );
    }
    else if( visibility.equals( "Protected" ) ) {
      icon = reg.get( "GRAPHICS_METH_PROT" );
    }
    else if( visibility.equals( "Private" ) ) {
      icon = reg.get( "GRAPHICS_METH_PRIV" );
    }
    
    this.setIcon( icon );
    this.setLabelAlignment( LEFT );
  }
  public void setAbstract( boolean isAbstract ) {
    if( isAbstract ) {
      this.setFont( JFaceResources.getFontRegistry().getItalic( JFaceResources.DEFAULT_FONT ) );
    }
    else {
      this.setFont( JFaceResources.getFontRegistry().get( JFaceResources.DEFAULT_FONT ) );
    }
    
    this.repaint();
  }
  public void setStatic( boolean isStatic ) {
    if( isStatic ) {
      this.setBorder( new UnderlineBorder( this ) );
    }
    else {
      this.setBorder( null );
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
