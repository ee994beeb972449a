/*
 * Root node of a class diagram that stands for the UML2 model itself and registers as an adapter
 * on it. assimilate creates UML2 classes, interfaces, packages, comments and objects for new nodes
 * dropped onto the diagram. addToDiagram builds nodes for UML2 elements that already exist. Fresh
 * names come from Util counters and are checked against both the model and the project source. The
 * diagram also gives the property sheet a name and a detail level, and passes model-driven changes
 * on to its editor when one is set.
 */
package org.jalsatia.editors.classdiagram.model;

import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.source.ISource;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.jalsatia.uml2model.UML2ModelRoot;

public class ClassDiagram extends NodeModelElement implements IContainerElement
{
  public final static String NAME_PROP = "ClassDiagram.Name";
  public final static String DETAIL_PROP = "ClassDiagram.Detail";
  private final static String EMPTY_STRING = "";
  
  /**
   * Must be set through setJupeProject before assimilate or any new-name lookup, because those use
   * its factory, finder and source without a null check.
   */
  private JupeProject jupeProject;
  private String name = EMPTY_STRING;
  /**
   * Index into the detail combo: 0 is "highest", 1 is "lowest".
   */
  private int details = 0;
  private ClassDiagramEditor fEditor;
          

  public ClassDiagram( UML2ModelRoot modelRoot ) {
    Model model = modelRoot.getUML2Model();
    // eAdapters holds EMF adapters, so from here on the diagram receives the model's change
    // notifications; the model root itself is not kept.
    model.eAdapters().add( this );
  }
  
  /**
   * addToDiagram
   * 
   * @return boolean
   */
  public boolean addToDiagram(Element parentUML2Element, Element uml2Element) {
    Map<Element, NodeModelElement> map = getCompleteHashMap();
    // The map covers the whole diagram tree, so an element already shown gets no second node.
    if (map.containsKey(uml2Element)) {
      return false;
    }
    NodeModelElement modelParent = map.get(parentUML2Element);
    if (modelParent == null) {
      throw new JupeExceptionLogOnly("the parent element seems not to be in the diagram: " + parentUML2Element);
    }
    NodeModelElement modelElement = null;
    // Package is tested first, and a UML2 Model is also a Package, so a Model would get a
    // PackageElement.
    if (uml2Element instanceof org.eclipse.uml2.uml.Package) {
      modelElement = new PackageElement();
    }
    else if (uml2Element instanceof org.eclipse.uml2.uml.Class) {
      modelElement = new ClassElement();
    }
    else if (uml2Element instanceof Interface) {
      modelElement = new InterfaceElement();
    }
    else if (uml2Element instanceof Operation) {
      modelElement = new MethodElement();
    }
    else if (uml2Element instanceof Property) {
      modelElement = new AttributeElement();
    }
    else {
      // other member kinds have no node of their own here
      return false;
    }
    
    modelElement.setUML2Element(uml2Element);
    // The result is whatever addChild reports.
    return modelParent.addChild(modelElement);
  }
  
  /**
   * assimilate
   * 
   * @return boolean
   * @see org.jalsatia.editors.classdiagram.model.IContainerElement#assimilate(org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement)
   */
  public boolean assimilate( NodeModelElement modelElement ) {
    // Notification handling is switched off while the new UML2 elements are created and switched
    // back on before returning. The unknown-type branch also switches it back on before it throws.
    ignoreNotifications();
    boolean ret = false;
    if( modelElement instanceof ClassElement ) {
      ret = assimilateClass( ( (ClassElement) modelElement ) );
    }
    else if( modelElement instanceof InterfaceElement ) {
      ret = assimilateInterface( ( (InterfaceElement) modelElement ) );
    }
    else if( modelElement instanceof PackageElement ) {
      ret = assimilatePackage( ( (PackageElement) modelElement ) );
    }
    else if( modelElement instanceof CommentElement ) {
      ret = assimilateComment( ( (CommentElement) modelElement ) );
    }
    else if( modelElement instanceof ObjectElement ) {
      ret = assimilateObject( ( (ObjectElement) modelElement ) );
    }
    else {
      handleNotifications();
      throw new IllegalArgumentException( modelElement.toString() );
    }
    
    handleNotifications();
    return ret;
  }
  
  private boolean assimilateClass( ClassElement classElement ) {
    org.eclipse.uml2.uml.Class uml2Class = 
      jupeProject.getModelFactory().createClass( getNewClassName() );
    classElement.setUML2Element( uml2Class );    
    return addChild( classElement );
  }
  
  private boolean assimilateComment( CommentElement commentElement ) {
    // The comment is created against the model held by the inherited model root.
    UML2ModelRoot modelRoot = getUML2ModelRoot();
    Comment uml2Comment = 
      jupeProject.getModelFactory().createComment( modelRoot.getUML2Model() );
    commentElement.setUML2Element( uml2Comment );
    return addChild( commentElement );
  }
  
  private boolean assimilateInterface( InterfaceElement interfaceElement ) {
    Interface uml2Interface =
      jupeProject.getModelFactory().createInterface( getNewInterfaceName() );
    interfaceElement.setUML2Element( uml2Interface );
    return addChild( interfaceElement );
  }
  
  private boolean assimilateObject( ObjectElement objectElement ) {
    InstanceSpecification uml2Object = 
      jupeProject.getModelFactory().createObject();
    
    // Delivery is off while the new class is added to the object's classifiers, so adapters on the
    // instance specification get no notification for that change.
    uml2Object.eSetDeliver(false);
    org.eclipse.uml2.uml.Class uml2Class = 
      jupeProject.getModelFactory().createClass( getNewClassName() );
    EList<Classifier> classifiers = uml2Object.getClassifiers();
    classifiers.add( uml2Class );
    uml2Object.eSetDeliver(true);
    
    objectElement.setUML2Element( uml2Object );    
    return addChild( objectElement );
  }
  
  private boolean assimilatePackage( PackageElement packageElement ) {
    org.eclipse.uml2.uml.Package uml2Package = 
      jupeProject.getModelFactory().createPackage( getNewPackageName() );
    packageElement.setUML2Element( uml2Package );    
    return addChild( packageElement );
  }
  
  /**
   * True when the project source already holds a classifier with this name.
   */
  private boolean classifierNameExistsInSource( String absoluteName ) {
    ISource source = getJupeProject().getSource();
    if (source.getClassifierFromSource( absoluteName ) != null) return true;
    return false;
  }
  
  /**
   * getClassDiagram
   * 
   * @return ClassDiagram
   */
  public ClassDiagram getClassDiagram() {
    return this;
  }
  
  public ClassDiagramEditor getEditor()
  {
    return fEditor;
  }
  
  /**
   * getJupeProject
   * 
   * @return JupeProject
   */  
  public JupeProject getJupeProject() {
    return jupeProject;
  }
  
  /**
   * Keeps drawing numbers until "Class" plus the number is free in both the UML2 model and the
   * source. For example, if "Class3" exists in either, another number is drawn. The loop ends only
   * when a free name turns up.
   */
  private String getNewClassName() {
    UML2ModelFinder finder = jupeProject.getModelFinder();
    String className = "Class" + Util.getNewClassNumber();
    while( ( finder.findClass( className ) != null ) 
     || classifierNameExistsInSource( className ) ) 
    {
      className = "Class" + Util.getNewClassNumber();
    }
    return className;
  }
  
  private String getNewInterfaceName() {
    UML2ModelFinder finder = jupeProject.getModelFinder();
    String interfaceName = "Interface" + Util.getNewInterfaceNumber();
    while( ( finder.findInterface(interfaceName) != null )
     || classifierNameExistsInSource( interfaceName ) ) 
    {
      interfaceName = "Interface" + Util.getNewInterfaceNumber();
    }
    return interfaceName;
  }
  
  private String getNewPackageName() {
    UML2ModelFinder finder = jupeProject.getModelFinder();
    // Packages use the lowercase prefix "package" and are checked with the package lookups.
    String packageName = "package" + Util.getNewPackageNumber();
    while( ( finder.findPackage( packageName ) != null )
     || packageNameExistsInSource( packageName ) ) 
    {
      packageName = "package" + Util.getNewPackageNumber();
    }
    return packageName;
  }
  
  /**
   * getPropertyValue
   * 
   * @return Object
   * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
   */  
  public Object getPropertyValue( Object propertyId ) {
    // Only the String ids NAME_PROP and DETAIL_PROP are known, and anything else throws
    // IllegalArgumentException. The detail level is returned boxed as an Integer, the index form
    // the combo descriptor uses.
    if( !( propertyId instanceof String ) ) {
      throw new IllegalArgumentException();
    }

    if( propertyId.equals( NAME_PROP ) ) {
      return name;
    }
    else if( propertyId.equals( DETAIL_PROP ) ) {
      return new Integer( details );
    }
    else {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * getUML2Element
   * 
   * @return Element
   */
  
  public Element getUML2Element() {
    // The diagram's UML2 element is always the model, read from the model root rather than stored.
    return getUML2ModelRoot().getUML2Model();
  }
  
  /**
   * initializeDescriptors
   * 
   * @see org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement#initializeDescriptors()
   */
  protected void initializeDescriptors() {
    // Both descriptors go in the "Element" category, and the detail combo's entries line up with
    // the index stored in details.
    PropertyDescriptor nameDescriptor = 
      new TextPropertyDescriptor( NAME_PROP, "Name" );
    nameDescriptor.setCategory( "Element" );
    
    ComboBoxPropertyDescriptor detailDescriptor = 
      new ComboBoxPropertyDescriptor( DETAIL_PROP, "Details", 
      new String[]{"highest", "lowest"} );
    detailDescriptor.setCategory( "Element" );

    descriptors = new IPropertyDescriptor[]{ nameDescriptor, 
      detailDescriptor };
  }
  
  /**
   * isPropertySet
   * 
   * @return boolean
   * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
   */  
  public boolean isPropertySet( Object propertyId ) {
    // Reports every property as changed from its default.
    return true;
  }
  
  private boolean packageNameExistsInSource( String absoluteName ) {
    ISource source = getJupeProject().getSource();
    if (source.getPackageFromSource( absoluteName ) != null) return true;
    return false;
  }
  
  /**
   * resetPropertyValue
   * 
   * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
   */
  public void resetPropertyValue( Object propertyId ) {
    // Resetting gives an empty name and detail index 0, which is "highest".
    if( !( propertyId instanceof String ) ) {
      throw new IllegalArgumentException();
    }

    if( propertyId.equals( NAME_PROP ) ) {
      name = EMPTY_STRING;
    }
    else if( propertyId.equals( DETAIL_PROP ) ) {
      details = 0;
    }
    else {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Marks the editor of the diagram dirty after the UML2 model changed the diagram, so that the
   * change is saved with it.
   */
  public void changedByModel() {
    // With no editor attached, nothing is marked.
    if( fEditor != null ) {
      fEditor.changedByModel();
    }
  }
  
  public void setEditor( ClassDiagramEditor editor )
  {
    fEditor = editor;
  }
  
  /**
   * setJupeProject
   */
  public void setJupeProject( JupeProject project ) {
    // Must run before any element creation or name lookup.
    jupeProject = project;
  }
  
  /**
   * setPropertyValue
   * 
   * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
   */
  public void setPropertyValue( Object propertyId, Object value ) {
    // A name needs a String value and the detail level an Integer index; any other id or value
    // type throws IllegalArgumentException.
    if( !( propertyId instanceof String ) ) {
      throw new IllegalArgumentException( propertyId.toString() );
    }
    
    if( propertyId.equals( NAME_PROP ) ) {
      if( !( value  instanceof String ) ) {
        throw new IllegalArgumentException( value.toString() );
      }
      name = (String)value;
    }
    else if( propertyId.equals( DETAIL_PROP ) ) {
      if( !( value  instanceof Integer ) ) {
        throw new IllegalArgumentException( propertyId.toString() );
      }
      details = ( ( Integer ) value ).intValue();
    }
    else {
      throw new IllegalArgumentException( propertyId.toString() );
    }
  }
  
  /**
   * setUML2Element
   * 
   * The diagram's element is always the model itself, so this does nothing.
   */  
  public void setUML2Element(Element uml2Element) {
  }
}
