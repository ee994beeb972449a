package org.jalsatia.uml2model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.PackageableElement;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.editors.classdiagram.model.nodes.contentassistent.ITypeContentProposal;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.umlchanges.java.ModelHandler;

/**
 * This class represents the root of the UML2 model and provides utility methods for
 * this element.
 */
public class UML2ModelRoot {
	
	/**
	 * These names are used both to create the hidden packages and to find them again by name, and
	 * getAbsoluteName compares against them.
	 */
	public static final String PRIMITIVE_TYPES_PACKAGE = "JupePrimititvesTypesPackage";
	
	public static final String UNRESOLVED_TYPES_PACKAGE = "JupeUnresolvedTypesPackage";
	
	private Model model;
	
	/**
	 * These two maps are inverses: elementFromID maps an ID to its element and IDFromElement maps
	 * an element back to its ID.
	 */
	private Map<String, Element> elementFromID = new Hashtable<String, Element>();
	private Map<Element, String> IDFromElement = new Hashtable<Element, String>();
	
	private Set<String> typeNames = new HashSet<String>();
	
	private JupeProject jupeProject;


	public UML2ModelRoot(JupeProject project) {
		this.jupeProject = project;
	}

	/**
	 * Create the hidden packages (for primitive types and unresolved types)
	 * under the model.
	 */
	public void setUpHiddenPackages(){
		org.eclipse.uml2.uml.Package primitiveTypesPackage = model.createNestedPackage(PRIMITIVE_TYPES_PACKAGE);
		if (primitiveTypesPackage == null) {
			throw new JupeExceptionLogOnly("primitive types' package not created!");
		}
		// add primitive types from the Java primitive types UML library
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource = resourceSet.getResource(URI.createURI("pathmap://UML_LIBRARIES/JavaPrimitiveTypes.library.uml"), true);
		
		if (resource == null){
			throw new JupeExceptionLogOnly("could not open java primitive types library");
		}
		
		Model typeModel = (Model) EcoreUtil.getObjectByType(resource.getContents(), UMLPackage.eINSTANCE.getModel());
		
		// The library model is merged, and then a primitive type with the same name is created for
		// each library primitive inside the hidden package.
		primitiveTypesPackage.createPackageMerge(typeModel);
		
		EList list = typeModel.getOwnedMembers();
		Iterator iter = list.iterator();
		
		while (iter.hasNext()) {
			PackageableElement element = (PackageableElement) iter.next();
			if(element instanceof PrimitiveType){
				primitiveTypesPackage.createOwnedPrimitiveType(element.getName());
			}
		}

		addToIDHash(primitiveTypesPackage);
	
		// add primitive types' names to internal hash table
		iter =  primitiveTypesPackage.getOwnedElements().iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			addToIDHash(element);
		}
				
		// create package to contain unresolved types
		org.eclipse.uml2.uml.Package unresolvedTypesPackage = model.createNestedPackage(UNRESOLVED_TYPES_PACKAGE);
		if (unresolvedTypesPackage == null) {
			throw new JupeExceptionLogOnly("hidden package for unresolved types should not be null");
		}
		addToIDHash(unresolvedTypesPackage);
	}
	
	/**
	 * Return the UML2 model that this root handles.
	 * 
	 * @return UML2 Model that this root handles.
	 */
	public Model getUML2Model(){
		return model;
	}
	
	/**
	 * Set the UML2 model that this root will handle.
	 * 
	 * @param newModel Model that will be handled by this root.
	 */
	public void setUML2Model(Model newModel){
		if (newModel==null){
			throw new IllegalArgumentException("model can't be set to null");
		}
		model = newModel;
		
		boolean found = false;
		if(newModel.eAdapters()==null){
			throw new JupeExceptionLogOnly("list of adapters is null");
		}
		// The handler is attached only if none is present, so setting the same model again does
		// not add a second ModelHandler.
		Iterator iter = newModel.eAdapters().iterator();
		while(iter.hasNext()){
			Adapter adapter = (Adapter) iter.next();
			if(adapter instanceof ModelHandler){
				found  = true;
				break;
			}
		}
		if (!found){
			newModel.eAdapters().add(new ModelHandler(jupeProject));
			// a model loaded from its file gets the handlers of the elements it holds
			UML2ModelFactory.attachHandlers(newModel, jupeProject);
		}
		
		// setUML2Model must run before setUpHiddenPackages, which creates its packages under this
		// model.
		addToIDHash(model);
	}
	
	/**
	 * Add to the internal hash tables (ID<->Element) the given pair. 
	 * 
	 * @param id ID of the given element.
	 * @param element Element with the given ID.
	 */
	private void addToIDHash(String id, Element element){
		// Hashtable rejects null keys and values, so pairs with a missing ID or element are
		// skipped silently rather than throwing.
		if (element == null || id == null){
			return;
		}
		
		// Both maps are always updated together so each stays the inverse of the other.
		elementFromID.put(id, element);
		IDFromElement.put(element, id);
	}
	
	/**
	 * Add the given element to the internal hash tables (ID<->Element).
	 * Connections get an ID built from their class name, hash code and the
	 * current time; other named elements use their absolute name and hash code.
	 * Any other element gets "unnamed_element_" followed by its hash code.
	 * 
	 * @param element Element that will be added to the hash table.
	 */
	public void addToIDHash(Element element) {
		if (element == null) {
			throw new IllegalArgumentException("Element cannot be null.");
		}
		
		// An element keeps the first ID it is given; adding it again never changes it, so IDs
		// written to XMI stay the same across saves.
		if (IDFromElement.containsKey(element)) {
			return;
		}
		
		String id;
		
		if (isConnection(element)) {
			// Connections often have no name, so the class name, hash code and current time in
			// milliseconds form the ID, e.g. "<SimpleName>_<hash>_<millis>".
			id = element.getClass().getSimpleName() + "_" + element.hashCode() + "_" + System.currentTimeMillis();
		} else if (element instanceof NamedElement) {
			// A class C in package p under the model gets "p.C_<hash>"; an unnamed element gets
			// "null_<hash>" because getAbsoluteName returns null.
			id = getAbsoluteName((NamedElement) element) + "_" + element.hashCode();
		} else {
			id = "unnamed_element_" + element.hashCode();
		}
		
		addToIDHash(id, element);
	}
	
	/**
	 * Check if the element is one of the relationships: <<an association, a dependency,
	 * a generalizations, an interface realization>>. In this case we consider this as a
	 * "connection" element.
	 * 
	 * @param element Element which we check for this.
	 * @return True if the element is one of the above, false otherwise.
	 */
	private boolean isConnection(Element element){
		if (element instanceof Association
			|| element instanceof Dependency
			|| element instanceof Generalization
			|| element instanceof InterfaceRealization) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the ID of the given element.
	 * 
	 * @param element Element which we want the ID for.
	 * @return ID of the given element.
	 */
	public String getID(Element element){
		return IDFromElement.get(element);
	}
	
	/**
	 * Return the Element that corresponds to this ID.
	 * 
	 * @param id ID of the element that we want. 
	 * @return Element that corresponds to this ID.
	 */
	public Element getElement(String id){
		return elementFromID.get(id);
	}
	
	/**
	 * Return the absolute name of a given element. The absolute name is that
	 * name that is created by putting the names of the owners of the given
	 * element in front of its name, separated by dots: e.g.
	 * BiggerParentElementName.SmallerParentElementName.ElementName
	 * 
	 * @param element Element which we want the absolute name for.
	 * @param noHiddenPackages Whether we should exclude the hidden packages of 
	 * JUPE from the absolute path.
	 * @return Absolute name of the given element.
	 */
	public String getAbsoluteName(NamedElement element, boolean noHiddenPackages){
		// The model itself has an empty absolute name, and the loop below stops at the model, so
		// the model's name never appears as a prefix.
		if(element.equals(model)){
			return "";
		}
		String name = element.getName();
		if (name == null){
			return null;
		}
		
		// Elements owned directly by a hidden package get their bare name, e.g. "int" rather than
		// the hidden package name followed by ".int". The owner is cast to NamedElement.
		if (noHiddenPackages) {
			NamedElement parent = (NamedElement) element.getOwner();
			String parentName = parent.getName(); 
			if (parentName.equals(PRIMITIVE_TYPES_PACKAGE))
			{
				return name;
			} else if (parentName.equals(UNRESOLVED_TYPES_PACKAGE))
			{
				return name;
			}
		}
		
		NamedElement parent = element;
		while ((parent = (NamedElement) parent.getOwner()) != null && !parent.equals(model)) {
			name = parent.getName()+"."+name;
			
		}
		return name;
	}
	
	/**
	 * Return the absolute name of a given element. The absolute name is that
	 * name that is created by putting the names of the owners of the given
	 * element in front of its name, separated by dots: e.g.
	 * BiggerParentElementName.SmallerParentElementName.ElementName
	 * 
	 * @param element Element which we want the absolute name for.
	 * @return Absolute name of the given element.
	 */
	public String getAbsoluteName(NamedElement element){
		return getAbsoluteName(element, false);
	}
	
	/**
	 * Set the xmi ID's to the corresponding model calling resource.setID for each
	 * element of the UML model. This instructs EMF to use this id when populating
	 * the xmi file.  
	 */
	public void setXmiIDs(XMLResource xml) {
		// Only elements registered in this root get an ID from here; all others keep whatever ID
		// EMF assigns.
		for(Element element: IDFromElement.keySet()){
			xml.setID(element, IDFromElement.get(element));
		}
	}
	
	/**
	 * Repopulates the internal hash table from the IDs of the given resource.
	 */
	public void repopulateHashTable(XMLResource xml) {
		// This uses the IDs the resource already holds, so loaded elements keep their saved IDs.
		// Elements without an XMI ID are not added, and existing entries are overwritten rather
		// than cleared.
		addToIDHash(xml.getID(model), model);
		EList eList = model.getOwnedElements();
		ListIterator newListIterator = eList.listIterator();
		repopulateHashTableInIterator(newListIterator, xml);
	}
	
	/**
	 * Recursively called. Adds to the internal hash table all elements that can be reached
	 * via the given iterator.
	 */
	private void repopulateHashTableInIterator(Iterator listIterator, XMLResource xml){
		while (listIterator.hasNext()) {
			Object nextElement = listIterator.next();
			if (!(nextElement instanceof Element))
				continue;
			Element e = (Element) nextElement;
			addToIDHash(xml.getID(e), e);
			EList eList = e.getOwnedElements();
			ListIterator newListIterator = eList.listIterator();
			repopulateHashTableInIterator(newListIterator, xml);
		}
	}

	/**
	 * Return a list of proposals from the unresolvedTypes package that match the
	 * given string.
	 * This is used for code completion of a partially typed type name.
	 * @param contents The string that has to match the proposed types names.
	 * @return The list of content proposals.
	 */
	public List<ITypeContentProposal> completeInUnresolvedTypes(String contents){
		if (contents == null) {
			throw new IllegalArgumentException("Contents cannot be null.");
		}
		List<ITypeContentProposal> proposals = new LinkedList<ITypeContentProposal>();
		
		// This relies on the hidden package created by setUpHiddenPackages.
		org.eclipse.uml2.uml.Package unresolvedTypesPackage = model.getNestedPackage(UML2ModelRoot.UNRESOLVED_TYPES_PACKAGE);
		Iterator it = unresolvedTypesPackage.getOwnedElements().iterator();
		while (it.hasNext()) {
			Element element = (Element) it.next();
			if (element instanceof Classifier == false) {
				continue;
			}
			Classifier classifier = (Classifier) element;
			String name = classifier.getName();
			String unresolvedType = "(unresolved type)";
			
			// A name matches on a prefix of the full name or of its last dotted segment;
			// "java.util.List" matches both "java.u" and "Li". The else branch keeps a name from
			// being proposed twice.
			if (name.startsWith(contents)){
				// The cursor position is the name length, so the cursor ends up after the inserted
				// name.
				proposals.add(new TypeContentProposal(name, name.length(), unresolvedType, name));
			} else {
				String[] splitted = name.split("\\.");
				String lastSegment = splitted[splitted.length-1];
				if (lastSegment.startsWith(contents)){
					proposals.add(new TypeContentProposal(name, name.length(), unresolvedType, name));
				}
			}
		}
		return proposals;
	}
	
	/**
	 * Return a list of proposals from the primitive types package that match the
	 * given string.
	 * This is used for code completion of a partially typed type name.
	 * @param contents The string that has to match the proposed types names.
	 * @return The list of content proposals.
	 */
	public List<ITypeContentProposal> completeInPrimitiveTypes(String contents){
		if (contents == null) {
			throw new IllegalArgumentException("Contents cannot be null.");
		}
		List<ITypeContentProposal> proposals = new LinkedList<ITypeContentProposal>();
		
		org.eclipse.uml2.uml.Package primitiveTypesPackage = model.getNestedPackage(PRIMITIVE_TYPES_PACKAGE);
		Iterator it = primitiveTypesPackage.getOwnedElements().iterator();
		while (it.hasNext()) {
			Element element = (Element) it.next();
			if (element instanceof PrimitiveType == false) {
				continue;
			}
			PrimitiveType primitiveType = (PrimitiveType) element;
			String name = primitiveType.getName();
			
			// Primitive names have no dots, so only a plain prefix match is done.
			if (name.startsWith(contents)){
				proposals.add(new TypeContentProposal(name, name.length(), name+" (primitive type)", name));
			}
		}
		return proposals;
	}
	
	/**
	 * Return a list of proposals from the types that exist in the UML model.
	 * This is used for code completion of a partially typed type name.
	 * @param contents The string that has to match the proposed types names.
	 * @return The list of content proposals.
	 */
	public List<ITypeContentProposal> completeInUML2(String contents){
		if (contents == null) {
			throw new IllegalArgumentException("Contents cannot be null.");
		}
		List<ITypeContentProposal> proposals = new LinkedList<ITypeContentProposal>();
		
		// typeNames is a set, so a name registered several times yields one proposal.
		for (String typeName : typeNames){
			String foundInUML = "(found in UML model)";
			if (typeName.startsWith(contents)){
				proposals.add(new TypeContentProposal(typeName, typeName.length(), foundInUML, typeName));
			} else {
				String[] splitted = typeName.split("\\.");
				String lastSegment = splitted[splitted.length-1];
				if (lastSegment.startsWith(contents)){
					proposals.add(new TypeContentProposal(typeName, typeName.length(), foundInUML, typeName));
				}
			}
		}
		return proposals;
	}
	
	/**
	 * Implementation of a type content proposal.
	 */
	private class TypeContentProposal implements ITypeContentProposal {
		private String content;
		private int position;
		private String description;
		private String label;
		
		public TypeContentProposal(String contentString, int pos, String descr, String labelString){
			this.content  = contentString;
			this.position = pos;
			this.description = descr;
			this.label = labelString;
		}
		
		/**
		 * Set the content string of the proposal.
		 * @param newContent The string that will be set.
		 */
		public void setContent(String newContent) {
			this.content = newContent;
		}
		
		public String getContent() {
			return content;
		}

		public int getCursorPosition() {
			return position;
		}

		public String getDescription() {
			return description;
		}

		public String getLabel() {
			return label;
		}

	}
	
	/**
	 * Resolve the unresolved type with the given name into its resolved equivalent, if existing.
	 *  
	 * @param absoluteName The name of the type.
	 * @return The resolved type or null if it did not exist.
	 */
	public Classifier resolveType(String absoluteName){
		if (absoluteName == null){
			throw new IllegalArgumentException("Name cannot be null.");
		}
		if (absoluteName.equals("")){
			return null;
		}
		
		UML2ModelFinder finder = jupeProject.getModelFinder();
		
		// A replacement happens only when both an unresolved placeholder and a real classifier
		// with this name exist; otherwise nothing changes and null is returned.
		Classifier unresolvedType = finder.findUnresolvedType(absoluteName);
		if (unresolvedType == null){
			return null;
		}
		Classifier resolvedType = finder.findClassifier(absoluteName);
		if (resolvedType == null){
			return null;
		}
	
		// resolve all proxies in the resource set
		Resource resource = unresolvedType.eResource();
		ResourceSet resourceSet = resource.getResourceSet();
		// Proxies are resolved first so that references held as proxies in other resources point
		// at the real object before inverse references are collected.
		EcoreUtil.resolveAll(resourceSet);
		
		// change references
		ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(unresolvedType);
		Collection settings = adapter.getInverseReferences(unresolvedType);
		Iterator iter = settings.iterator();
		while (iter.hasNext()){
			Setting setting = (Setting) iter.next();
			EStructuralFeature structuralFeature = setting.getEStructuralFeature();
			// Only references through features with ID 10 or 14 are redirected to the resolved
			// type; every other referencing feature is logged and skipped, so those references
			// stay on the unresolved type.
			if (structuralFeature.getFeatureID() == 10 || structuralFeature.getFeatureID() == 14) {
				if (structuralFeature.isChangeable()) {
					if (structuralFeature.isMany()){
						// this is a list
						List values = (List) setting.get(false); // prevents resolving of proxy
						
						if (!values.contains(resolvedType)){
							// The unresolved entry is replaced at its own index, so the list keeps
							// its order instead of gaining the resolved type at the end.
							values.set(values.indexOf(unresolvedType), resolvedType);
						}
					} else {
						setting.set(resolvedType);
					}
				}
			} else {
				JupePlugin.getDefault().println("Skipping feature "+structuralFeature.getName()+" ("+structuralFeature.getFeatureID()+") "+" while searching references to type");
				continue;
			}
		}
		
		// The placeholder is destroyed only after references have been moved to the resolved type.
		jupeProject.getModelFactory().destroyElement(unresolvedType);
		return resolvedType;
	}
	
	/**
	 * Register the type name to a local set.
	 * 
	 * @param absoluteName The name that will be registered.
	 */
	public void registerTypeName(String absoluteName){
		// The name is recorded for completion first, and then any unresolved placeholder with the
		// same name is replaced by the real type.
		typeNames.add(absoluteName);
		// resolve eventual matching unresolved types
		resolveType(absoluteName);
	}
	
	/**
	 * Unregister the type name from the local set.
	 * 
	 * @param absoluteName The name that will be unregistered.
	 */
	public void unregisterTypeName(String absoluteName){
		// This only removes the name from completion proposals; no model elements are changed.
		typeNames.remove(absoluteName);
	}
}
