package org.jalsatia.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.PlatformUI;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.serializer.ClassDiagramSerializer;
import org.jalsatia.plugin.exceptions.JupeException;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.plugin.exceptions.JupeExceptionWithPopUp;
import org.jalsatia.source.ISource;
import org.jalsatia.source.java.JavaSource;
import org.jalsatia.synchronisation.sourcechanges.IChangeHandler;
import org.jalsatia.synchronisation.sourcechanges.java.FileHandler;
import org.jalsatia.synchronisation.sourcechanges.java.FolderHandler;
import org.jalsatia.uml2model.UML2ModelFactory;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Binds one workspace project to its UML2 model file, its source management, its change handlers
 * and the class diagram editors open on it.
 */
public class JupeProject {
  private static final String PROBLEM_PERSISTENCE_PROPERTIES = "JupeProject.msg_err_persistent_properties"; //$NON-NLS-1$
  private static final String STRING_EMPTY = ""; //$NON-NLS-1$
  private static final String MODEL_NAME = "model"; //$NON-NLS-1$
  private static final String PROBLEM_SAVE_UML_MODEL = "JupeProject.msg_err_save_uml_model"; //$NON-NLS-1$
  private static final String STRING_LINE_SEPARATOR = "line.separator"; //$NON-NLS-1$
  //The workspaceProject which is opened in the workspace
  private IProject workspaceProject;
  private UML2ModelRoot modelRoot;
  //The open class diagram editors from this project.
  private Set<ClassDiagramEditor> editors = new HashSet<ClassDiagramEditor>();
  private FileHandler fileHandler;
  private FolderHandler folderHandler;
  private UML2ModelFactory modelFactory;
  private UML2ModelFinder modelFinder;
  private ISource source;

  public JupeProject(final IProject project, final ClassDiagramEditor editor) {
    this.workspaceProject = project;
    // A null editor is allowed and creates a project with no registered editor.
    if (editor != null) {
      this.editors.add(editor);
    }
    //create the source management for this project
    this.source = new JavaSource(project);
    //create uml2 model
    this.modelRoot = new UML2ModelRoot(this);
    final URI modelURI = getModelUri();
    //only file URIs are supported
    if (modelURI.isFile()) {
      final File modelFile = new File(modelURI.toFileString());
      //load existing model
      if (modelFile.exists()) {
        loadUML2Model();
      } else {
        //otherwise create a new model
        createUML2Model();
        //and save the new model into a file
        saveUML2Model(modelURI);
      }
      // Finder and factory are built only after the model is in the root.
      this.modelFinder = new UML2ModelFinder(modelRoot);
      this.modelFactory = new UML2ModelFactory(this.modelRoot, this);
      //Initialise the FileHandler
      this.fileHandler = new FileHandler(this);
      //Initialise the FolderHandler
      this.folderHandler = new FolderHandler(this);
    } else {
      // Any URI that is not a file URI aborts construction, so no handlers are created.
      throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, Messages
          .getString("JupeProject.msg_err_wrong_uri") + modelURI.toString()); //$NON-NLS-1$
    }
  }

  /**
   * Adds a new editor to the project if it is not already added.
   * 
   * @param editor
   *            The editor to add
   */
  public void addEditor(final ClassDiagramEditor editor) {
    // The set ignores an editor that is already registered.
    editors.add(editor);
  }

  /**
   * Creates the root package node.
   */
  private void createUML2Model() {
    //create the default model
    Model model = UMLFactory.eINSTANCE.createModel();
    model.setName(MODEL_NAME);
    // The model must be set before the hidden packages are set up on it.
    this.modelRoot.setUML2Model(model);
    this.modelRoot.setUpHiddenPackages();
  }

  /**
   * Translates a subset of jupe files to a exported uml model file.
   * 
   * @param jupeFiles
   *            The given set of jupe files
   * @param fileURI
   *            The output URI
   */
  public void exportModelSubSet(final Collection<IFile> jupeFiles,
      final URI fileURI) {
    final Collection<ClassDiagram> diagrams = loadJupeFiles(jupeFiles);
    ResourceSet resourceSet = new ResourceSetImpl();
    final XMLResource outputResource = (XMLResource) resourceSet
        .createResource(fileURI);
    final Collection<Element> uml2Elements = new ArrayList<Element>();
    final Set<ClassDiagram> openedDiagrams = getOpenedDiagrams();
    final Iterator<ClassDiagram> iter = diagrams.iterator();
    while (iter.hasNext()) {
      final ClassDiagram diagram = iter.next();
      // a diagram read from its file leaves no node adapters on the project's model
      final boolean readFromFile = !openedDiagrams.contains(diagram);
      if (readFromFile) {
        this.modelRoot.getUML2Model().eAdapters().remove(diagram);
      }
      Set<NodeModelElement> allChildren = diagram.getAllChildren();
      for (final Iterator iterator = allChildren.iterator(); iterator.hasNext();) {
        NodeModelElement element = (NodeModelElement) iterator.next();
        Element uml2Element = element.getUML2Element();
        uml2Elements.add(uml2Element);
        if (readFromFile) {
          uml2Element.eAdapters().remove(element);
        }
      }
    }
    // Copies are exported, so the elements stay in the project's model; an element inside another
    // exported element is copied with it.
    final EcoreUtil.Copier copier = new EcoreUtil.Copier();
    outputResource.getContents().addAll(copier.copyAll(EcoreUtil.filterDescendants(uml2Elements)));
    copier.copyReferences();
    // The copies keep the XMI IDs of their originals.
    for (final Map.Entry<EObject, EObject> entry : copier.entrySet()) {
      if (entry.getKey() instanceof Element) {
        outputResource.setID(entry.getValue(), this.modelRoot.getID((Element) entry.getKey()));
      }
    }
    try
      {
        outputResource.save(null);
      } catch (IOException e) {
        throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, e,
            Messages.getString(PROBLEM_SAVE_UML_MODEL));
      }
  }

  /**
   * Returns all registered editors.
   * 
   * @return all registered editors.
   */
  protected Set<ClassDiagramEditor> getEditors() {
    // This is the live set, so changes to it change the registered editors.
    return this.editors;
  }

  /**
   * Returns the FileHandler for this project.
   * 
   * @return the FileHandler for this project
   */
  public IChangeHandler getFileHandler() {
    return this.fileHandler;
  }

  /**
   * Returns the FolderHandler for this project.
   * 
   * @return the FolderHandler for this project
   */
  public IChangeHandler getFolderHandler() {
    return this.folderHandler;
  }

  /**
   * Returns the UML2ModelFactory for this project.
   * 
   * @return the UML2ModelFactory for this project.
   */
  public UML2ModelFactory getModelFactory() {
    return this.modelFactory;
  }

  /**
   * Returns the UML2ModelFinder for this project.
   * 
   * @return the UML2ModelFinder for this project.
   */
  public UML2ModelFinder getModelFinder() {
    return this.modelFinder;
  }

  /**
   * Returns the model root for this project.
   * 
   * @return the model root for this project.
   */
  public UML2ModelRoot getModelRoot() {
    return this.modelRoot;
  }

  /**
   * Gives back the URI of the associated umlbase model.
   * 
   * @return The URI of the associated umlbase model
   */
  private URI getModelUri() {
    try {
      //get the absolute path of the project, where the model will be saved
      final String projectPath = this.workspaceProject.getLocation().toOSString();
      //the container relative to the project root in which the file is placed
      String projectRelativePath = this.workspaceProject
          .getPersistentProperty(new QualifiedName(
              JupeResources.PROPERTY_PAGE_QUALIFIER,
              JupeResources.PROPERTY_PAGE_UML_CONTAINER));
      //if it is not in a subdirectory then we save in the project root
      if (projectRelativePath == null) {
        // An empty container places the file directly under the project root.
        projectRelativePath = JupeProject.STRING_EMPTY;
      }
      //and the file
      String filename = this.workspaceProject
          .getPersistentProperty(new QualifiedName(
              JupeResources.PROPERTY_PAGE_QUALIFIER,
              JupeResources.PROPERTY_PAGE_UML_MODEL));
      //fall back to the default model file name
      if (filename == null) {
        filename = JupeResources.DEFAULT_UML_MODEL;
      }
      //create URI for the UML2 Model file
      return URI.createFileURI(projectPath
          + File.separator + projectRelativePath + File.separator + filename);
    } catch (final CoreException e) {
      // A failed property read aborts URI creation rather than falling back to defaults.
      throw new JupeExceptionLogOnly(e, Messages
          .getString(JupeProject.PROBLEM_PERSISTENCE_PROPERTIES)
          + this.workspaceProject.getName());
    }// try
  }

  /**
   * Gets the opened diagrams for this project. This has to effect to all
   * changes in the model which are done in this open models are automatically
   * executed.
   * 
   * @return the opened diagrams for this project
   */
  public Set<ClassDiagram> getOpenedDiagrams() {
    // A new set is built on every call, and editors showing the same diagram yield it once.
    final Set<ClassDiagram> openedDiagrams = new HashSet<ClassDiagram>();
    for (final ClassDiagramEditor editor : this.editors) {
      final ClassDiagram diagram = editor.getDiagram();
      openedDiagrams.add(diagram);
    }
    return openedDiagrams;
  }

  /**
   * returns the registered workspace project.
   * 
   * @return the registered workspace project.
   */
  public IProject getProject() {
    return this.workspaceProject;
  }

  /**
   * Returns the correct scheduling rule for this project.
   * 
   * @return the correct scheduling rule for this project.
   */
  public ISchedulingRule getSchedulingRule() {
    final IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace()
        .getRuleFactory();
    final ISchedulingRule rule = ruleFactory
        .createRule(this.workspaceProject);
    // A null rule is turned into an exception, so callers never receive null.
    if (rule == null) {
      throw new JupeExceptionLogOnly(Messages
          .getString("JupeProject.msg_err_scheduling_rule")); //$NON-NLS-1$
    }
    return rule;
  }

  /**
   * Gives back the source for this project.
   * 
   * @return the source for this project.
   */
  public ISource getSource() {
    return this.source;
  }

  /**
   * Returns true if auto sync is enabled for this project. Otherwise false.
   * 
   * @return true if auto sync is enabled for this project. Otherwise false.
   */
  public boolean isAutoSync() {
    String autoSyncProp = null;
    try {
      autoSyncProp = this.workspaceProject
          .getPersistentProperty(new QualifiedName(
              JupeResources.PROPERTY_PAGE_QUALIFIER,
              JupeResources.LOCALNAME_AUTO_SYNC));
    } catch (CoreException e) {
      throw new JupeExceptionLogOnly(e, Messages
          .getString(PROBLEM_PERSISTENCE_PROPERTIES)
          + this.workspaceProject);
    }
    // An unset property means disabled, and any value other than the enabled value also counts as
    // disabled.
    if (autoSyncProp != null) {
      return autoSyncProp.equals(JupeResources.VALUE_AUTO_SYNC_ENABLED);
    }
    return false;
  }

  /**
   * Loads and deserialised the given jupe files.
   * 
   * @param jupeFilesToLoad
   *            The files to load.
   * @return All loaded class diagrams.
   */
  private Collection<ClassDiagram> loadJupeFiles(
      final Collection<IFile> jupeFilesToLoad) {
    // The caller's collection must be non-null and mutable, because files already open are removed
    // from it.
    Assert.isNotNull(jupeFilesToLoad);
    final Set<ClassDiagram> classDiagrams = new HashSet<ClassDiagram>();
    // check first for already opened diagrams
    final Set<ClassDiagram> diagrams = this.getOpenedDiagrams();
    for (final Iterator iter = diagrams.iterator(); iter.hasNext();) {
      final ClassDiagram diagram = (ClassDiagram) iter.next();
      // get associatied Editor
      final ClassDiagramEditor diagramEditor = diagram.getEditor();
      // get its resource and check if the resource is in the required files
      final IFile openJupeFile = diagramEditor.getEditorResource();
      // Open diagrams are used from memory, so their current state is exported rather than the
      // file contents.
      if (jupeFilesToLoad.contains(openJupeFile)) {
        // add to result if required
        classDiagrams.add(diagram);
        // remove from required list to avoid double load
        jupeFilesToLoad.remove(openJupeFile);
      }
    }
    // Needs an active workbench window and page. Editors are saved, with a prompt, so the files
    // read below hold current contents.
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
        .saveAllEditors(true);
    // read the contain of jupe files
    for (final Iterator<IFile> iter = jupeFilesToLoad.iterator(); iter
        .hasNext();) {
      final IFile jupeFile = iter.next();
      final StringBuffer xmlBuffer = new StringBuffer();
      // the reader, and the file stream with it, is closed also when reading fails
      try (final BufferedReader br = new BufferedReader(new InputStreamReader(jupeFile.getContents())))
        {
          while (br.ready()) {
            // Each line is followed by the platform line separator, including the last one.
            xmlBuffer.append(br.readLine());
            xmlBuffer
                .append(System.getProperty(JupeProject.STRING_LINE_SEPARATOR));
          }
        } catch (final CoreException | IOException e) {
          // a diagram that cannot be read is not exported as an empty or partial one
          throw new JupeExceptionLogOnly(e, "problem while reading diagram " + jupeFile.getFullPath());
        }// try
      // are there contains
      ClassDiagram diagram = null;
      // A file with no content yields a new empty diagram bound to the model root instead of being
      // parsed.
      if (xmlBuffer.toString().equals(JupeProject.STRING_EMPTY)) {
        diagram = new ClassDiagram(this.getModelRoot());
      } else {
        final ClassDiagramSerializer serializer = new ClassDiagramSerializer(
            this);
        diagram = serializer.convertXMLtoDiagram(xmlBuffer.toString());
      }// if
      // Both the loaded and the new diagram are attached to this project.
      diagram.setJupeProject(this);
      classDiagrams.add(diagram);
    }
    return classDiagrams;
  }

  /**
   * Loads an existing UML2 model according to the given filename.
   */
  public void loadUML2Model() {
    final ResourceSet resourceSet = new ResourceSetImpl();
    org.eclipse.uml2.uml.Package pkg = null;
    try
      {
        //load model
        final XMLResource inputResource = (XMLResource) resourceSet
            .getResource(this.getModelUri(), true);
        // The first Package in the resource becomes the model. If none is found, the model root is
        // left unchanged.
        pkg = (org.eclipse.uml2.uml.Package) EcoreUtil.getObjectByType(
            inputResource.getContents(), UMLPackage.eINSTANCE.getPackage());
        if (pkg != null) {
          this.modelRoot.setUML2Model((Model) pkg);
          // The lookup table is rebuilt from the loaded resource only after the model is set.
          this.modelRoot.repopulateHashTable(inputResource);
        }
      } catch (final WrappedException we) {
        throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, we.exception(),
            Messages.getString("JupeProject.msg_err_loading_uml_model")); //$NON-NLS-1$
      }// catch
  }

  /**
   * Removes the given editor from the registered editors.
   * 
   * @param editor
   *            The editor to remove.
   * @return Returns true if the editor could be removed. otherwise false
   */
  public boolean removeEditor(final ClassDiagramEditor editor) {
    // Returns false if the editor was not registered.
    return editors.remove(editor);
  }

  /**
   * Saves the managed UML Model in a file.
   */
  public void saveUML2Model() {
    // The target is computed from the project properties at save time, so changed properties
    // redirect the save.
    this.saveUML2Model(this.getModelUri());
  }

  /**
   * Saves the model at a user defined FileURI.
   * 
   * @param fileURI
   *            File location for the saved model
   */
  public void saveUML2Model(final URI fileURI) {
    final ResourceSet resourceSet = new ResourceSetImpl();
    //save model
    final XMLResource outputResource = (XMLResource) resourceSet
        .createResource(fileURI);
    // The model becomes the content of this new resource, which removes it from any resource that
    // held it before.
    outputResource.getContents().add(this.modelRoot.getUML2Model());
    // IDs are set after the model is added and before saving.
    this.modelRoot.setXmiIDs(outputResource);
    try
      {
        outputResource.save(null);
        // EMF writes past the workspace, which a job then tells of it, as the caller may be in a build
        // (not after the workbench closed, when the workspace is already saved)
        Job.create(fileURI.lastSegment(), monitor -> {
          if (workspaceProject.isAccessible() && PlatformUI.isWorkbenchRunning()) {
            workspaceProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
          }
        }).schedule();
      } catch (IOException e) {
        throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, e,
            Messages.getString(PROBLEM_SAVE_UML_MODEL));
      }
  }

  /**
   * Sets a new source management for this project.
   * 
   * @param newSource
   *            The source to set
   */
  public void setSource(final ISource newSource) {
    this.source = newSource;
  }
}
