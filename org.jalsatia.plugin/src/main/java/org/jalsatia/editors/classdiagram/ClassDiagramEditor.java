/*
 * Connects one diagram file to the shared JupeProject of its project. init finds or creates and
 * registers that JupeProject, parses the file (empty content gives a new diagram over the model
 * root), and adds the editor to it; dispose undoes the editor registration and removes the
 * resource listener. isDirty combines the GEF command stack with the dirty flag, which
 * changedByModel sets only when the commandRunning flag, kept up to date by a command stack
 * listener, shows no command running. doSave writes the diagram XML, saves the UML2 model, marks
 * the save location and clears the flag.
 */
package org.jalsatia.editors.classdiagram;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightAction;
import org.eclipse.gef.ui.actions.MatchWidthAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.jalsatia.editors.classdiagram.actions.UML2ElementDeleteAction;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.serializer.ClassDiagramSerializer;
import org.jalsatia.editors.classdiagram.parts.ClassDiagramEditPartFactory;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeException;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.plugin.exceptions.JupeExceptionWithPopUp;

/**
 * The graphical editor of a class diagram (a .jupe file) with its palette. The diagram shows
 * elements of the UML2 model of the file's project, whose JupeProject the editor joins while it is
 * open. Saving writes the diagram to its file and the UML2 model to the model file.
 */
public class ClassDiagramEditor extends GraphicalEditorWithFlyoutPalette
{
  /**
   * Built in init, either parsed from the file or new and empty, and handed to the viewer as its
   * contents.
   */
  private ClassDiagram diagram;
  /**
   * Obtained from the plug-in's registry or created and registered there in init; this editor only
   * adds itself to it and removes itself again.
   */
  private JupeProject jupeProject;
  /**
   * Created on the first request and reused afterwards.
   */
  private PaletteRoot paletteRoot;
  /** set by changes outside the command stack, e.g. deletions from the model */
  private boolean dirty;
  /** true while the command stack runs a command, whose changes it counts itself */
  private boolean commandRunning;

  /**
   * Closes the editor when its file is deleted and follows the file when it is moved.
   */
  private IResourceChangeListener resourceListener = new IResourceChangeListener() {
    public void resourceChanged( IResourceChangeEvent event ) {
      // A new visitor per event, built for the file currently edited, so after a move it watches
      // the new path.
      JupeResourceDeltaVisitor visitor = new JupeResourceDeltaVisitor( getEditorResource() );
      try {
        event.getDelta().accept( visitor );
      }
      catch( CoreException e ) {
        // resourceChanged cannot throw a CoreException, so the failure is rethrown wrapped in an
        // unchecked exception.
        throw new JupeExceptionLogOnly( e, "could not follow the diagram file" );
      }
      if( visitor.hasFileRemoved() ) {
        // A removed file that was also replaced counts as a move to the replaced path; otherwise
        // the file is gone.
        final IFile movedFile = visitor.hasFileReplaced() ? 
          ResourcesPlugin.getWorkspace().getRoot().getFile( visitor.getReplacedPath() ) : null;
        // Resource events may arrive on any thread, so changing the input or closing the editor is
        // done later on the UI thread.
        Display.getDefault().asyncExec( new Runnable() {
          public void run() {
            if( movedFile != null ) {
              setInput( new FileEditorInput( movedFile ) );
            }
            else {
              // Closed without saving (false), as the file no longer exists.
              getSite().getPage().closeEditor( ClassDiagramEditor.this, false );
            }
          }
        } );
      }
    }
  };

  public ClassDiagramEditor() {
    // The edit domain is set first so that getCommandStack works for the listener below.
    setEditDomain( new DefaultEditDomain( this ) );
    getCommandStack().addCommandStackEventListener( new CommandStackEventListener() {
      public void stackChanged( CommandStackEvent event ) {
        // Pre-change events come before a command executes, undoes or redoes, and post-change
        // events after, so the flag is true only while a command is running.
        commandRunning = event.isPreChangeEvent();
      }
    } );
  }

  /**
   * Loads the diagram of the file and joins the project's JupeProject, which is created (with its
   * UML2 model) for the first diagram of the project; the project gets the JUpe nature.
   */
  public void init( IEditorSite site, IEditorInput input ) throws PartInitException {
    // The cast assumes a file input; any other editor input fails here with a ClassCastException.
    IFile file = ( (IFileEditorInput) input ).getFile();
    IProject project = file.getProject();
    jupeProject = JupePlugin.getDefault().getJupeProject( project );
    // The first editor of a project creates its JupeProject and registers it; later editors of the
    // same project reuse it.
    if( jupeProject == null ) {
      jupeProject = new JupeProject( project, null );
      JupePlugin.getDefault().addJupeProject( jupeProject );
    }
    // Reads the whole file as UTF-8, the same charset doSave writes with.
    try( InputStream in = file.getContents() ) {
      String xml = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
      // Content of only whitespace, such as a newly created file, counts as empty; the new diagram
      // is rooted at the project's model root.
      diagram = xml.trim().isEmpty() ? new ClassDiagram( jupeProject.getModelRoot() )
        : new ClassDiagramSerializer( jupeProject ).convertXMLtoDiagram( xml );
    }
    catch( CoreException e ) {
      // Both failures become a PartInitException, so the editor does not open.
      throw new PartInitException( e.getStatus() );
    }
    catch( IOException e ) {
      throw new PartInitException( e.getMessage(), e );
    }
    // Set after loading, whichever way the diagram was made.
    diagram.setJupeProject( jupeProject );
    diagram.setEditor( this );
    jupeProject.addEditor( this );
    // Every project with an open diagram gets the nature, and with it the builder that brings Java
    // changes into the model.
    JupePlugin.getDefault().addJupeNature( project );
    // super.init sets the input and calls createActions, so jupeProject must already be set for
    // the delete action, and getEditorResource only works after this call.
    super.init( site, input );
    // Only POST_CHANGE events, delivered after a workspace change is complete.
    ResourcesPlugin.getWorkspace().addResourceChangeListener( resourceListener, IResourceChangeEvent.POST_CHANGE );
  }

  protected void setInput( IEditorInput input ) {
    super.setInput( input );
    // Also reached after a move, so the tab shows the new file name.
    setPartName( input.getName() );
  }

  public ClassDiagram getDiagram() {
    return diagram;
  }

  public IFile getEditorResource() {
    // Valid only once init has set the input.
    return ( (IFileEditorInput) getEditorInput() ).getFile();
  }

  public void setDirty( boolean isDirty ) {
    dirty = isDirty;
    // Firing PROP_DIRTY makes the workbench ask isDirty again.
    firePropertyChange( PROP_DIRTY );
  }

  /**
   * Marks the diagram dirty after the UML2 model changed it, unless the change comes from a command
   * of this editor.
   */
  public void changedByModel() {
    // A command's changes already move the command stack off its save location; setting the flag
    // for them as well would keep the editor dirty even after undoing back to the save point.
    if( !commandRunning ) {
      setDirty( true );
    }
  }

  public boolean isDirty() {
    // Dirty when the flag is set or the command stack is away from its save location.
    return dirty || super.isDirty();
  }

  public void commandStackChanged( EventObject event ) {
    super.commandStackChanged( event );
    // Any stack change can flip isDirty, so the workbench is told every time.
    firePropertyChange( PROP_DIRTY );
  }

  /**
   * Writes the diagram to its file and the UML2 model to the model file.
   */
  public void doSave( IProgressMonitor monitor ) {
    String xml = new ClassDiagramSerializer( jupeProject ).convertDiagramToXML( diagram );
    try {
      // Force and keep history are both true. The diagram is written first, and the model only
      // afterwards.
      getEditorResource().setContents( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ), 
        true, true, monitor );
    }
    catch( CoreException e ) {
      // Because the method leaves here, the model is not saved when writing the diagram fails.
      throw new JupeExceptionWithPopUp( JupeException.SEVERITY_ERROR, e, "could not save the diagram " 
        + getEditorResource().getFullPath() );
    }
    jupeProject.saveUML2Model();
    // Resets both things isDirty combines: the stack's save location and the flag.
    getCommandStack().markSaveLocation();
    setDirty( false );
  }

  protected PaletteRoot getPaletteRoot() {
    if( paletteRoot == null ) {
      paletteRoot = ClassDiagramEditorPaletteFactory.createPalette();
    }
    return paletteRoot;
  }

  protected FlyoutPreferences getPalettePreferences() {
    return ClassDiagramEditorPaletteFactory.createPalettePreferences();
  }

  /**
   * Entries of the palette can be dragged onto the diagram.
   */
  protected PaletteViewerProvider createPaletteViewerProvider() {
    return new PaletteViewerProvider( getEditDomain() ) {
      protected void configurePaletteViewer( PaletteViewer viewer ) {
        super.configurePaletteViewer( viewer );
        viewer.addDragSourceListener( new TemplateTransferDragSourceListener( viewer ) );
      }
    };
  }

  protected void configureGraphicalViewer() {
    super.configureGraphicalViewer();
    GraphicalViewer viewer = getGraphicalViewer();
    viewer.setRootEditPart( new ScalableFreeformRootEditPart() );
    viewer.setEditPartFactory( new ClassDiagramEditPartFactory() );
    // Registered with the site as well, so other plug-ins can contribute to the menu.
    ContextMenuProvider menuProvider = new ClassDiagramEditorContextMenuProvider( viewer, getActionRegistry() );
    viewer.setContextMenu( menuProvider );
    getSite().registerContextMenu( menuProvider, viewer );
    KeyHandler keyHandler = new GraphicalViewerKeyHandler( viewer );
    // F2 starts direct editing of the selection.
    keyHandler.put( KeyStroke.getPressed( SWT.F2, 0 ), getActionRegistry().getAction( GEFActionConstants.DIRECT_EDIT ) );
    viewer.setKeyHandler( keyHandler );
  }

  protected void initializeGraphicalViewer() {
    super.initializeGraphicalViewer();
    GraphicalViewer viewer = getGraphicalViewer();
    // diagram is already set, because init runs before the viewer is created.
    viewer.setContents( diagram );
    viewer.addDropTargetListener( new TemplateTransferDropTargetListener( viewer ) );
  }

  /**
   * Registers the actions of the context menu: direct edit, alignment, matching of sizes and the
   * deletion from the model.
   */
  protected void createActions() {
    super.createActions();
    IWorkbenchPart part = this;
    addSelectionAction( new DirectEditAction( part ) );
    int[] alignments = { PositionConstants.LEFT, PositionConstants.CENTER, PositionConstants.RIGHT, 
      PositionConstants.TOP, PositionConstants.MIDDLE, PositionConstants.BOTTOM };
    for( int alignment : alignments ) {
      addSelectionAction( new AlignmentAction( part, alignment ) );
    }
    addSelectionAction( new MatchWidthAction( part ) );
    addSelectionAction( new MatchHeightAction( part ) );
    // Uses the jupeProject that init set before super.init, which is where createActions is
    // reached from.
    addSelectionAction( new UML2ElementDeleteAction( part, jupeProject ) );
  }

  @SuppressWarnings( "unchecked" )
  private void addSelectionAction( IAction action ) {
    getActionRegistry().registerAction( action );
    // Actions listed here are updated when the selection changes; the raw list of the superclass
    // requires the unchecked call.
    getSelectionActions().add( action.getId() );
  }

  /**
   * The Properties view shows the model element of a selected edit part; its changes go through
   * the command stack.
   */
  public Object getAdapter( @SuppressWarnings( "rawtypes" ) Class type ) {
    Object adapter = super.getAdapter( type );
    // Only the property sheet page is adjusted; every other adapter is returned as the superclass
    // gives it.
    if( type == IPropertySheetPage.class ) {
      ( (PropertySheetPage) adapter ).setPropertySourceProvider( new IPropertySourceProvider() {
        public IPropertySource getPropertySource( Object object ) {
          // Edit parts are unwrapped to their model and other objects are taken as they are;
          // anything that is not an IPropertySource shows no properties.
          Object model = object instanceof EditPart ? ( (EditPart) object ).getModel() : object;
          return model instanceof IPropertySource ? (IPropertySource) model : null;
        }
      } );
    }
    return adapter;
  }

  public void dispose() {
    // Undoes the listener and the editor registration from init; the JupeProject itself stays
    // registered with the plug-in.
    ResourcesPlugin.getWorkspace().removeResourceChangeListener( resourceListener );
    jupeProject.removeEditor( this );
    super.dispose();
  }
}
