/*
 * Tests of the class diagram editor, each on a new Java project "editor" holding an empty
 * diagram.jupe that the workbench opens in the editor. The tests drive the editor as its tools do:
 * they build GEF requests, ask edit parts for commands, run them on the editor's command stack and
 * flush the viewer. They then check the diagram nodes, the UML2 elements, the edit parts and
 * figures and, with auto-sync on, the Java files on disk. Every helper reads the editor, viewer
 * and stack fields that open() sets, so open() must run first; setUp calls it, and a test that
 * reopens the diagram calls it again. Teardown closes the editors without saving, drops the
 * project from the plugin, waits for builds and deletes every workspace project.
 */
package org.jalsatia.tests.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.VisibilityKind;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.actions.UML2ElementDeleteAction;
import org.jalsatia.editors.classdiagram.graphics.connections.CommentConnectionFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.DependencyFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.HierarchicFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.RelationFigure;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.editors.classdiagram.parts.nodes.ClassEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.CommentEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.InterfaceEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.ObjectEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.PackageEditPart;
import org.jalsatia.plugin.JupeNature;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.JupeResources;
import org.jalsatia.tests.TestProjects;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The class diagram editor as Eclipse opens it on a .jupe file of a Java project; requests and
 * commands go through its viewer and command stack as the palette tools, the selection tool and
 * the actions send them.
 */
public class ClassDiagramEditorTest {

	/**
	 * The workspace project for this test; createJavaProject deletes any leftover project of the
	 * same name, so it starts with only src, bin and the JRE.
	 */
	private IProject project;
	/**
	 * The diagram file the editor is opened on; it starts empty, and the last test moves and
	 * deletes it.
	 */
	private IFile file;
	/**
	 * Replaced by each call to open(), so after a reopen the helpers act on the new editor.
	 */
	private ClassDiagramEditor editor;
	/**
	 * Fetched through the editor's adapter; part() looks up edit parts in its registry.
	 */
	private GraphicalViewer viewer;
	/**
	 * The editor's own command stack; tests undo and redo on it to check that each change is
	 * reversible.
	 */
	private CommandStack stack;

	@Before
	public void setUp() throws CoreException {
		// A project with the Java nature, a src folder and the JRE container, but no Jupe nature
		// yet; opening the diagram adds that nature.
		project = TestProjects.createJavaProject("editor").getProject();
		// An empty .jupe file is enough: the first test checks that opening it creates the model
		// and registers the project.
		file = TestProjects.writeFile(project, "diagram.jupe", "");
		open();
	}

	@After
	public void tearDown() throws CoreException {
		// Closing with false drops unsaved changes, so a dirty diagram cannot stop teardown with a
		// save prompt.
		page().closeAllEditors(false);
		// The plugin's record for the project is removed while the project still exists, before
		// the deletion below.
		JupePlugin.getDefault().removeJupeProject(JupePlugin.getDefault().getJupeProject(project));
		// Builds started by the test's changes finish before deleteAll removes the projects and
		// their content.
		TestProjects.waitForJobs();
		TestProjects.deleteAll();
	}

	/**
	 * The active page of the active window; the tests need a running workbench with a window,
	 * since a missing one fails here with a null pointer.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private void open() throws CoreException {
		// IDE.openEditor picks the editor bound to the .jupe extension; the cast fails if some
		// other editor opens the file.
		editor = (ClassDiagramEditor) IDE.openEditor(page(), file);
		viewer = (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
		stack = (CommandStack) editor.getAdapter(CommandStack.class);
	}

	/**
	 * The edit part the viewer registered for a model object, or null when nothing shows it; the
	 * delete tests rely on that null. Connection parts fit the cast too, because GEF connection
	 * parts are graphical edit parts.
	 */
	private GraphicalEditPart part(Object model) {
		return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
	}

	private void execute(Command command) {
		// A null command means no edit policy took the request; asserting here makes a refused
		// request fail the test instead of doing nothing.
		assertTrue(command != null && command.canExecute());
		stack.execute(command);
		// Flushing applies pending viewer updates, so the assertions that follow find the new or
		// removed parts and figures.
		viewer.flush();
	}

	/**
	 * Hands out the same object on every call. The type is what the edit policies decide on: a
	 * node class, a visibility string for members, or a kind string for connections.
	 */
	private static CreationFactory factory(final Object newObject, final Object type) {
		return new CreationFactory() {
			public Object getNewObject() {
				return newObject;
			}

			public Object getObjectType() {
				return type;
			}
		};
	}

	/** what a creation tool of the palette sends to the part under the mouse */
	private Command createCommand(Object container, Object newObject, Object type) {
		// A new request for each call, so no location or factory carries over from an earlier
		// creation.
		CreateRequest request = new CreateRequest();
		request.setFactory(factory(newObject, type));
		IFigure pane = part(container).getContentPane();
		// Twenty pixels in from the content pane's corner puts the drop point inside the
		// container, not on its border or caption. For example, a pane at (10, 30) gives (30, 50)
		// before translation. translate changes the point that getTopLeft returned, not the pane's
		// bounds.
		Point where = pane.getBounds().getTopLeft().translate(20, 20);
		// Request locations are in absolute viewer coordinates, so the pane-relative point is
		// converted the way a mouse position would be.
		pane.translateToAbsolute(where);
		request.setLocation(where);
		// The container's part answers, as the part under the mouse does for a palette tool. The
		// result may be null or not executable, which the refusal asserts check.
		return part(container).getCommand(request);
	}

	private <T extends NodeModelElement> T create(Object container, T node) {
		// The node's own class is the object type, as the palette's node entries give it.
		execute(createCommand(container, node, node.getClass()));
		// The same instance that was passed in, so the caller keeps a handle to the node the
		// command added.
		return node;
	}

	/** what the connection tool sends to the source and the target part */
	private Command connectCommand(NodeModelElement source, NodeModelElement target, String kind) {
		CreateConnectionRequest request = new CreateConnectionRequest();
		// No new object: the edit policies build the connection from the kind string alone, and
		// connect() reads the made connection back from the source.
		request.setFactory(factory(null, kind));
		// Start phase, as a click on the source gives it: the source part is also the target at
		// this point.
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setSourceEditPart(part(source));
		request.setTargetEditPart(part(source));
		// The source's answer is stored in the request, so the target's policy can build the end
		// command on it.
		request.setStartCommand(part(source).getCommand(request));
		// The same request is retyped and retargeted, the way the connection tool reuses one
		// request between its two clicks.
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setTargetEditPart(part(target));
		// Null or not executable when the kind does not fit the two ends; three asserts in the
		// connection test rely on that.
		return part(target).getCommand(request);
	}

	private ConnectionElement connect(NodeModelElement source, NodeModelElement target, String kind) {
		execute(connectCommand(source, target, kind));
		// Assumes the new connection is appended last to the source's list; after three
		// connections from a node, it is read at index 2.
		List<ConnectionElement> connections = source.getSourceConnections();
		return connections.get(connections.size() - 1);
	}

	/** the registered action, enabled for the given selection as the menus show it */
	private IAction action(String actionId, Object... models) {
		// Each model object is mapped to its edit part, so every object must already be shown in
		// the viewer.
		List<EditPart> parts = new ArrayList<EditPart>();
		for (Object model : models) {
			parts.add(part(model));
		}
		// Actions judge their enablement from the viewer selection, so it is set before the action
		// is fetched.
		viewer.setSelection(new StructuredSelection(parts));
		// The action comes from the editor's registry; the cast below needs it to be an
		// UpdateAction.
		IAction action = ((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(actionId);
		((UpdateAction) action).update();
		// update() recomputes enablement as menus do before they show, so a disabled action fails
		// here instead of running as a no-op.
		assertTrue(action.isEnabled());
		return action;
	}

	private void run(String actionId, Object... models) {
		action(actionId, models).run();
		// The flush applies the viewer updates before the caller inspects parts or figures.
		viewer.flush();
	}

	/** double-click: the text editor over the element, typed text, Enter */
	private void directEdit(Object model, String newText) {
		// A plain direct-edit request is what the edit parts expect by default; the interface case
		// passes an open request instead.
		directEdit(model, newText, new DirectEditRequest());
	}

	private void directEdit(Object model, String newText, Request request) {
		// The request makes the part open its cell editor over the figure, a Text child of the
		// viewer's control.
		part(model).performRequest(request);
		Text text = null;
		// If several Text children exist, the last one is taken.
		for (Control control : ((Composite) viewer.getControl()).getChildren()) {
			if (control instanceof Text) {
				text = (Text) control;
			}
		}
		// No Text means the part did not open an editor for this request.
		assertNotNull(text);
		text.setText(newText);
		// DefaultSelection is the event Enter raises in a Text, which commits the typed value.
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	private static String name(NodeModelElement node) {
		// Only named elements fit the cast; for comments the test reads the body instead.
		return ((NamedElement) node.getUML2Element()).getName();
	}

	@Test
	public void openingRegistersTheProjectWithItsModelAndNature() throws CoreException {
		// Opening the diagram registered a Jupe project for the workspace project.
		JupeProject jupeProject = JupePlugin.getDefault().getJupeProject(project);
		assertNotNull(jupeProject);
		// The editor and its diagram refer to each other, and the viewer shows that diagram as its
		// contents.
		assertTrue(jupeProject.getOpenedDiagrams().contains(editor.getDiagram()));
		assertSame(editor, editor.getDiagram().getEditor());
		assertSame(editor.getDiagram(), viewer.getContents().getModel());
		assertTrue(project.hasNature(JupeNature.NATURE_ID));
		// Checked on the file system through the project location, so no workspace refresh is
		// needed.
		assertTrue(project.getLocation().append("jupecoremodel.uml").toFile().exists());
		// Opening alone leaves nothing to save.
		assertFalse(editor.isDirty());
	}

	@Test
	public void eachNodeKindIsDrawnOnTheCanvasAndInAPackage() {
		PackageElement pkg = create(editor.getDiagram(), new PackageElement());
		// Two passes: on the canvas, then inside the package; each pass also adds a nested
		// package.
		for (Object container : new Object[] { editor.getDiagram(), pkg }) {
			ClassElement cls = create(container, new ClassElement());
			InterfaceElement iface = create(container, new InterfaceElement());
			ObjectElement object = create(container, new ObjectElement());
			CommentElement comment = create(container, new CommentElement());
			PackageElement inner = create(container, new PackageElement());
			assertTrue(part(cls) instanceof ClassEditPart && part(iface) instanceof InterfaceEditPart
					&& part(object) instanceof ObjectEditPart && part(comment) instanceof CommentEditPart
					&& part(inner) instanceof PackageEditPart);
			assertSame(part(container), part(cls).getParent());
			// The UML2 owner follows the diagram container: the package's element inside it, the
			// diagram's element on the canvas.
			Element owner = container == pkg ? pkg.getUML2Element() : editor.getDiagram().getUML2Element();
			assertSame(owner, cls.getUML2Element().getOwner());
			assertSame(owner, comment.getUML2Element().getOwner());
		}
		assertTrue(editor.isDirty());
		// undone, the diagram is clean again: what its own commands change counts on the command stack
		while (stack.canUndo()) {
			stack.undo();
		}
		assertFalse(editor.isDirty());
	}

	@Test
	public void membersGetTheVisibilityOfThePaletteEntry() {
		ClassElement cls = create(editor.getDiagram(), new ClassElement());
		InterfaceElement iface = create(editor.getDiagram(), new InterfaceElement());
		ObjectElement object = create(editor.getDiagram(), new ObjectElement());
		// Member nodes are made here and not through create(), because their object type is a
		// visibility string, not their class.
		AttributeElement field = new AttributeElement();
		MethodElement method = new MethodElement();
		AttributeElement constant = new AttributeElement();
		SlotElement slot = new SlotElement();
		// The object type carries the palette entry's visibility, which becomes the UML2
		// visibility asserted below.
		execute(createCommand(cls, field, IConstants.PRIVATE_STR));
		execute(createCommand(cls, method, IConstants.PROTECTED_STR));
		execute(createCommand(iface, constant, IConstants.PUBLIC_STR));
		// Slots take the class as type, since they carry no visibility.
		execute(createCommand(object, slot, SlotElement.class));
		assertSame(VisibilityKind.PRIVATE_LITERAL, ((NamedElement) field.getUML2Element()).getVisibility());
		assertSame(VisibilityKind.PROTECTED_LITERAL, ((NamedElement) method.getUML2Element()).getVisibility());
		assertSame(VisibilityKind.PUBLIC_LITERAL, ((NamedElement) constant.getUML2Element()).getVisibility());
		assertSame(cls.getUML2Element(), method.getUML2Element().getOwner());
		assertSame(object.getUML2Element(), slot.getUML2Element().getOwner());
		assertSame(part(cls), part(field).getParent());
		assertSame(part(object), part(slot).getParent());
		// the value compartment is measured as itself, not as the whole object with its caption
		IFigure values = part(slot).getFigure().getParent();
		assertTrue(values.getPreferredSize().height < part(object).getFigure().getPreferredSize().height);
		// slots only go into objects, attributes only into classes and interfaces
		assertFalse(createCommand(cls, new SlotElement(), SlotElement.class).canExecute());
		assertFalse(createCommand(object, new AttributeElement(), IConstants.PUBLIC_STR).canExecute());
	}

	@Test
	public void eachConnectionKindIsDrawnWithItsFigureOnItsUML2Relationship() {
		ClassElement a = create(editor.getDiagram(), new ClassElement());
		ClassElement b = create(editor.getDiagram(), new ClassElement());
		InterfaceElement i = create(editor.getDiagram(), new InterfaceElement());
		CommentElement note = create(editor.getDiagram(), new CommentElement());
		// Each row holds the kind, the source, the target, the expected figure class and the
		// expected UML2 class; the null in the last row skips the UML2 check for the comment link.
		Object[][] expected = { { IConstants.ASSOCIATION_STR, a, b, RelationFigure.class, Association.class },
				{ IConstants.AGGREGATION_STR, a, b, RelationFigure.class, Association.class },
				{ IConstants.COMPOSITION_STR, a, b, RelationFigure.class, Association.class },
				{ IConstants.GENERALIZATION_STR, a, b, HierarchicFigure.class, Generalization.class },
				{ IConstants.IMPLEMENTATION_STR, a, i, HierarchicFigure.class, InterfaceRealization.class },
				{ IConstants.DEPENDENCY_STR, a, i, DependencyFigure.class, Dependency.class },
				{ IConstants.COMMENT_CONN_STR, note, a, CommentConnectionFigure.class, null } };
		for (Object[] row : expected) {
			// Rows are run in order, so a's source connections fill as association 0, aggregation
			// 1, composition 2, generalization 3, implementation 4 and dependency 5.
			ConnectionElement connection = connect((NodeModelElement) row[1], (NodeModelElement) row[2], (String) row[0]);
			// The kind string is the failure message, naming the row that failed.
			assertTrue(row[0].toString(), ((Class<?>) row[3]).isInstance(part(connection).getFigure()));
			assertSame(part(row[2]), ((org.eclipse.gef.ConnectionEditPart) part(connection)).getTarget());
			if (row[4] != null) {
				assertTrue(((Class<?>) row[4]).isInstance(connection.getUML2Element()));
			}
		}
		// Index 2 is the composition connection; its relation type property is compared with 2.
		assertEquals(Integer.valueOf(2), a.getSourceConnections().get(2).getPropertyValue("Connection.RelationType"));
		// kinds that do not fit the ends are refused
		assertFalse(connectCommand(i, a, IConstants.IMPLEMENTATION_STR).canExecute());
		assertFalse(connectCommand(a, i, IConstants.GENERALIZATION_STR).canExecute());
		assertFalse(connectCommand(note, a, IConstants.DEPENDENCY_STR).canExecute());
		// undo takes the UML2 relationship away again
		Element generalization = a.getSourceConnections().get(3).getUML2Element();
		// The four undos remove the comment link, the dependency, the implementation and the
		// generalization; the refused commands were never on the stack.
		for (int undos = 0; undos < 4; undos++) {
			stack.undo();
		}
		// With no container, the relationship has left the UML2 model.
		assertNull(generalization.eContainer());
		// Only the association, the aggregation and the composition remain.
		assertEquals(3, a.getSourceConnections().size());
	}

	@Test
	public void reconnectingMovesTheRelationshipToTheNewNode() {
		ClassElement a = create(editor.getDiagram(), new ClassElement());
		ClassElement b = create(editor.getDiagram(), new ClassElement());
		ClassElement c = create(editor.getDiagram(), new ClassElement());
		ConnectionElement generalization = connect(a, b, IConstants.GENERALIZATION_STR);
		// Moves the target end, as dragging the connection's target handle does.
		org.eclipse.gef.requests.ReconnectRequest request = new org.eclipse.gef.requests.ReconnectRequest(
				RequestConstants.REQ_RECONNECT_TARGET);
		request.setConnectionEditPart((org.eclipse.gef.ConnectionEditPart) part(generalization));
		request.setTargetEditPart(part(c));
		// The new end's part answers the reconnect request.
		execute(part(c).getCommand(request));
		assertSame(c, generalization.getEndPoint());
		// Reconnecting also changes the UML2 general, not just the drawn end.
		assertSame(c.getUML2Element(), ((Generalization) generalization.getUML2Element()).getGeneral());
		stack.undo();
		// One undo restores the old general on the same Generalization.
		assertSame(b.getUML2Element(), ((Generalization) generalization.getUML2Element()).getGeneral());
	}

	@Test
	public void directEditReachesTheModel() {
		ClassElement cls = create(editor.getDiagram(), new ClassElement());
		InterfaceElement iface = create(editor.getDiagram(), new InterfaceElement());
		PackageElement pkg = create(editor.getDiagram(), new PackageElement());
		CommentElement comment = create(editor.getDiagram(), new CommentElement());
		ObjectElement object = create(editor.getDiagram(), new ObjectElement());
		AttributeElement attribute = new AttributeElement();
		MethodElement method = new MethodElement();
		SlotElement slot = new SlotElement();
		execute(createCommand(cls, attribute, IConstants.PUBLIC_STR));
		execute(createCommand(cls, method, IConstants.PUBLIC_STR));
		execute(createCommand(object, slot, SlotElement.class));
		// Each edit opens, fills and commits its own cell editor.
		directEdit(cls, "Customer");
		// a double-click sends an open request
		directEdit(iface, "Shape", new Request(RequestConstants.REQ_OPEN));
		directEdit(pkg, "shop");
		directEdit(comment, "a note");
		directEdit(attribute, "count");
		// One text sets two things: the part before the colon becomes the object's type, the part
		// after it becomes its name.
		directEdit(object, "Car : myCar");
		// the text the method label shows is read back
		directEdit(method, "run(a : int) : int {query}");
		// The slot's name is set directly, so the edit below supplies only its value.
		slot.setPropertyValue(SlotElement.NAME_PROP, "wheels");
		directEdit(slot, "4");
		assertEquals("Customer", name(cls));
		assertEquals("Shape", name(iface));
		assertEquals("shop", name(pkg));
		assertEquals("a note", ((Comment) comment.getUML2Element()).getBody());
		assertEquals("count", name(attribute));
		assertEquals("Car", object.getPropertyValue(ObjectElement.TYPE_PROP));
		assertEquals("myCar", name(object));
		Operation operation = (Operation) method.getUML2Element();
		assertEquals("run", operation.getName());
		assertEquals("int", operation.getType().getName());
		// The parameter from the edited text now exists on the operation.
		assertNotNull(operation.getOwnedParameter("a", null));
		assertTrue(((Label) part(method).getFigure()).getText().contains("run(a : int) : int"));
		assertTrue(((Label) part(slot).getFigure()).getText().contains("4"));
		assertEquals("4", slot.getPropertyValue(SlotElement.VALUE_PROP));
		// a second edit replaces the parameters
		directEdit(method, "run(b : int) : int");
		assertNotNull(operation.getOwnedParameter("b", null));
		assertNull(operation.getOwnedParameter("a", null));
		// text the method parser cannot read changes nothing
		directEdit(method, "no method");
		assertEquals("run", operation.getName());
	}

	@Test
	public void propertiesViewEditsThroughTheValidatorsAndTheCommandStack() {
		ClassElement cls = create(editor.getDiagram(), new ClassElement());
		String oldName = name(cls);
		PropertySheetPage page = (PropertySheetPage) editor.getAdapter(IPropertySheetPage.class);
		// A throwaway shell hosts the page's control; the finally block disposes both, even when
		// an assertion fails.
		Shell shell = new Shell(Display.getCurrent());
		try {
			page.createControl(shell);
			// The page shows the properties of the selected class part.
			page.selectionChanged(editor, new StructuredSelection(part(cls)));
			IPropertySheetEntry entry = entry(((Tree) page.getControl()).getItems(), "Name");
			assertEquals(oldName, entry.getValueAsString());
			// An illegal name: the entry reports an error and the class keeps its old name.
			entry.getEditor(shell).setValue("1Customer");
			entry.applyEditorValue();
			assertNotNull(entry.getErrorText());
			assertEquals(oldName, name(cls));
			// A valid name goes through the command stack, so one undo brings the old name back.
			entry.getEditor(shell).setValue("Customer");
			entry.applyEditorValue();
			assertEquals("Customer", name(cls));
			stack.undo();
			assertEquals(oldName, name(cls));
		} finally {
			page.dispose();
			shell.dispose();
		}
	}

	/**
	 * Depth-first search of the property tree for the first entry with the given display name;
	 * returns null when none matches.
	 */
	private static IPropertySheetEntry entry(TreeItem[] items, String displayName) {
		for (TreeItem item : items) {
			if (item.getData() instanceof IPropertySheetEntry
					&& displayName.equals(((IPropertySheetEntry) item.getData()).getDisplayName())) {
				return (IPropertySheetEntry) item.getData();
			}
			// The Expand event is sent before the children are read, as a click would send it, so
			// the viewer can fill the child items.
			Event expand = new Event();
			expand.item = item;
			item.getParent().notifyListeners(SWT.Expand, expand);
			IPropertySheetEntry entry = entry(item.getItems(), displayName);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}

	@Test
	public void nodesAreMovedResizedAlignedAndMatched() {
		ClassElement a = create(editor.getDiagram(), new ClassElement());
		ClassElement b = create(editor.getDiagram(), new ClassElement());
		Point location = a.getLocation();
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(part(a));
		// A delta of (150, 200) moves a node at (10, 10) to (160, 210).
		move.setMoveDelta(new Point(150, 200));
		execute(part(a).getCommand(move));
		assertEquals(location.getTranslated(150, 200), a.getLocation());
		// The expected size is the figure's current size grown by (50, 20), so 100 by 60 would
		// become 150 by 80.
		Dimension size = part(b).getFigure().getSize();
		ChangeBoundsRequest resize = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
		resize.setEditParts(part(b));
		resize.setSizeDelta(new Dimension(50, 20));
		execute(part(b).getCommand(resize));
		assertEquals(size.getExpanded(50, 20), b.getSize());
		// Align left moves a to b's x.
		run(GEFActionConstants.ALIGN_LEFT, a, b);
		assertEquals(b.getLocation().x, a.getLocation().x);
		// Match width is checked on a's figure against b's model width.
		run(GEFActionConstants.MATCH_WIDTH, a, b);
		assertEquals(b.getSize().width, part(a).getFigure().getSize().width);
		// The two undos revert the width match and the alignment, leaving a where the move put it.
		stack.undo();
		stack.undo();
		assertEquals(location.getTranslated(150, 200), a.getLocation());
	}

	@Test
	public void nodeDraggedIntoAPackageMovesItsUML2ElementThere() {
		PackageElement pkg = create(editor.getDiagram(), new PackageElement());
		ClassElement cls = create(editor.getDiagram(), new ClassElement());
		// Dragged through an orphan and an add, as the selection tool does it.
		drag(cls, pkg);
		assertSame(pkg, cls.getParent());
		assertSame(part(pkg), part(cls).getParent());
		// The UML2 class moves into the package along with the diagram node.
		assertSame(pkg.getUML2Element(), cls.getUML2Element().getOwner());
		stack.undo();
		// Undo puts both the node and its UML2 element back on the canvas.
		assertSame(editor.getDiagram(), cls.getParent());
		assertSame(editor.getDiagram().getUML2Element(), cls.getUML2Element().getOwner());
	}

	/** the selection tool asks the old parent to orphan the dragged node and the new one to add it */
	private void drag(NodeModelElement node, Object container) {
		ChangeBoundsRequest orphan = new ChangeBoundsRequest(RequestConstants.REQ_ORPHAN);
		orphan.setEditParts(part(node));
		ChangeBoundsRequest add = new ChangeBoundsRequest(RequestConstants.REQ_ADD);
		add.setEditParts(part(node));
		// The drop point is 20 pixels inside the container's content pane, in absolute
		// coordinates.
		Point where = part(container).getContentPane().getBounds().getTopLeft().translate(20, 20);
		part(container).getContentPane().translateToAbsolute(where);
		Point from = part(node).getFigure().getBounds().getTopLeft();
		part(node).getFigure().translateToAbsolute(from);
		// The delta is the drop point minus the node's absolute corner; a target of (120, 80) and
		// a node at (300, 40) give (-180, 40).
		add.setMoveDelta(where.translate(from.negate()));
		CompoundCommand drag = new CompoundCommand();
		drag.add(part(node).getCommand(orphan));
		drag.add(part(container).getCommand(add));
		// execute asserts that the compound can run, so both the old parent and the new one must
		// accept their half.
		execute(drag);
	}

	private static String contents(IFile file) throws CoreException, IOException {
		// The whole file is read and decoded as UTF-8.
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void withAutoSyncAReparentedClassOrPackageTakesItsJavaSourceAlong() throws CoreException, IOException {
		// The project property that turns on auto-sync, so moves in the diagram also move the Java
		// sources.
		project.setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER,
				JupeResources.LOCALNAME_AUTO_SYNC), JupeResources.VALUE_AUTO_SYNC_ENABLED);
		// the first build after the nature was added is a full one, without a delta
		TestProjects.build();
		IJavaProject javaProject = JavaCore.create(project);
		// Cart has a method body that the later checks search for, to show the content survived
		// the moves.
		TestProjects.writeJavaFile(javaProject, "shop", "Cart", "package shop;\npublic class Cart {\n  int total(int a) { return a + 1; }\n}\n");
		TestProjects.writeJavaFile(javaProject, "shop.sub", "Box", "package shop.sub;\npublic class Box {\n}\n");
		// the build brings the packages and classes into the model and the open diagram
		TestProjects.build();
		// The UML2 class found by qualified name; the diagram maps it to its node.
		org.eclipse.uml2.uml.Class cart = JupePlugin.getDefault().getJupeProject(project).getModelFinder().findClass("shop.Cart");
		NodeModelElement cartNode = editor.getDiagram().getCompleteHashMap().get(cart);
		// The node's parent is the node for the shop package that the build created.
		NodeModelElement shop = cartNode.getParent();

		// Dropping Cart on the canvas puts it in the default package.
		drag(cartNode, editor.getDiagram());
		assertFalse(project.getFile("src/shop/Cart.java").exists());
		String moved = contents(project.getFile("src/Cart.java"));
		// The body is kept and the package declaration is gone.
		assertTrue(moved.contains("int total(int a) { return a + 1; }") && !moved.contains("package"));
		// the builder does not bring the move back
		TestProjects.build();
		assertSame(editor.getDiagram().getUML2Element(), cart.getOwner());
		assertSame(editor.getDiagram(), cartNode.getParent());
		// Undo moves the file back and restores its package line.
		stack.undo();
		assertFalse(project.getFile("src/Cart.java").exists());
		String back = contents(project.getFile("src/shop/Cart.java"));
		assertTrue(back.startsWith("package shop;") && back.contains("int total(int a) { return a + 1; }"));

		// The new package gets whatever name the creation gives it; the paths below are built from
		// that name.
		PackageElement other = create(editor.getDiagram(), new PackageElement());
		drag(shop, other);
		assertFalse(project.getFolder("src/shop").exists());
		// The whole tree moves with its subpackage, and each package line gets the prefix; with a
		// package named p, Box would start with "package p.shop.sub;".
		assertTrue(contents(project.getFile("src/" + name(other) + "/shop/sub/Box.java")).startsWith("package " + name(other) + ".shop.sub;"));
		assertTrue(contents(project.getFile("src/" + name(other) + "/shop/Cart.java")).contains("return a + 1;"));
		// Undo restores the old sources and removes the moved shop folder, but keeps the folder of
		// the new package.
		stack.undo();
		assertTrue(project.getFile("src/shop/sub/Box.java").exists());
		assertTrue(contents(project.getFile("src/shop/Cart.java")).startsWith("package shop;"));
		assertFalse(project.getFolder("src/" + name(other) + "/shop").exists());
		assertTrue(project.getFolder("src/" + name(other)).exists());
	}

	@Test
	public void aSecondOpenDiagramFollowsAReparentAndLaterJavaEdits() throws CoreException {
		// This package is shown only in the first diagram, which matters further down.
		PackageElement hidden = create(editor.getDiagram(), new PackageElement());
		// A second editor on its own file in the same project.
		ClassDiagramEditor second = (ClassDiagramEditor) IDE.openEditor(page(), TestProjects.writeFile(project, "second.jupe", ""));
		// the first build after the nature was added is a full one, without a delta
		TestProjects.build();
		IJavaProject javaProject = JavaCore.create(project);
		TestProjects.writeJavaFile(javaProject, "shop", "Cart", "package shop;\npublic class Cart {\n  int total;\n}\n");
		TestProjects.build();
		org.eclipse.uml2.uml.Class cart = JupePlugin.getDefault().getJupeProject(project).getModelFinder().findClass("shop.Cart");
		// The second diagram's node for the class the build brought in.
		NodeModelElement shown = second.getDiagram().getCompleteHashMap().get(cart);
		NodeModelElement shop = shown.getParent();
		// Saving first means any dirty state later comes from the model change.
		second.doSave(null);

		// The drag happens in the first editor; the second diagram must follow through the shared
		// model.
		drag(editor.getDiagram().getCompleteHashMap().get(cart), editor.getDiagram());
		assertSame(second.getDiagram(), shown.getParent());
		// the diagram changed by the model is to be saved
		assertTrue(second.isDirty());
		// Its one child is the node for the total field.
		assertEquals(1, shown.getChildren().size());
		stack.undo();
		// After undo the second diagram's node is back under the shop package node.
		assertSame(shop, shown.getParent());
		// out to a package the second diagram does not show and back: it comes back with its member
		drag(editor.getDiagram().getCompleteHashMap().get(cart), hidden);
		// The second diagram does not show the target package, so Cart's node leaves it.
		assertNull(second.getDiagram().getCompleteHashMap().get(cart));
		stack.undo();
		// After undo Cart's node is back, along with the node for its total field.
		assertNotNull(second.getDiagram().getCompleteHashMap().get(cart.getAttribute("total", null)));

		// The class changes in Java: it is no longer public and has a new count field.
		TestProjects.writeJavaFile(javaProject, "shop", "Cart", "package shop;\nclass Cart {\n  int total;\n  int count;\n}\n");
		TestProjects.build();
		// After the build, both diagrams show a node for the new field.
		assertNotNull(second.getDiagram().getCompleteHashMap().get(cart.getAttribute("count", null)));
		assertNotNull(editor.getDiagram().getCompleteHashMap().get(cart.getAttribute("count", null)));
	}

	@Test
	public void deleteFromTheDiagramKeepsTheModelAndIsUndone() {
		ClassElement a = create(editor.getDiagram(), new ClassElement());
		ClassElement b = create(editor.getDiagram(), new ClassElement());
		ConnectionElement association = connect(a, b, IConstants.ASSOCIATION_STR);
		// The diagram's delete action on the selected class.
		run(ActionFactory.DELETE.getId(), a);
		assertFalse(editor.getDiagram().getChildren().contains(a));
		assertNull(part(a));
		// Deleting the node also takes away its connection's part.
		assertNull(part(association));
		// The UML2 class stays in the model; only the diagram loses the node.
		assertNotNull(a.getUML2Element().eContainer());
		stack.undo();
		assertNotNull(part(a));
		// Undo brings back the node and reattaches the connection to it.
		assertSame(part(a), ((org.eclipse.gef.ConnectionEditPart) part(association)).getSource());
		stack.redo();
		assertNull(part(a));
	}

	@Test
	public void deleteFromTheModelAsksAndDestroysTheUML2Element() {
		ClassElement cls = create(editor.getDiagram(), new ClassElement());
		// a field of another class: members are deleted from the model too
		AttributeElement field = create(create(editor.getDiagram(), new ClassElement()), new AttributeElement());
		// Marks the save point, so the dirty check at the end can only come from the deletion.
		stack.markSaveLocation();
		Element uml2Class = cls.getUML2Element();
		Element uml2Field = field.getUML2Element();
		IAction deleteFromModel = action(UML2ElementDeleteAction.MY_ID, cls, field);
		final Display display = Display.getCurrent();
		// The action opens a message dialog with its own event loop, so this runnable is queued
		// before run() and executes inside that loop.
		display.asyncExec(new Runnable() {
			private int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window sets its shell's data to itself; the button pressed is the
					// first of the dialog's buttons.
					if (shell.getData() instanceof MessageDialog && press(shell, 0)) {
						return;
					}
				}
				// Requeues itself up to 100 times while the dialog is not yet open.
				if (--tries > 0) {
					display.asyncExec(this);
				}
			}
		});
		// Returns once the dialog has been answered and the deletion has run.
		deleteFromModel.run();
		// Both UML2 elements have left the model.
		assertNull(uml2Class.eContainer());
		assertNull(uml2Field.eContainer());
		assertFalse(editor.getDiagram().getChildren().contains(cls));
		assertNull(part(cls));
		assertTrue(editor.isDirty());
	}

	/**
	 * Depth-first search of the composite tree for a button whose data is the id; it selects the
	 * first match and returns true.
	 */
	private static boolean press(Composite composite, int buttonId) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && Integer.valueOf(buttonId).equals(control.getData())) {
				control.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (control instanceof Composite && press((Composite) control, buttonId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savedDiagramIsShownAgainAfterReopening() throws CoreException, IOException, InterruptedException {
		PackageElement pkg = create(editor.getDiagram(), new PackageElement());
		ClassElement a = create(editor.getDiagram(), new ClassElement());
		InterfaceElement i = create(pkg, new InterfaceElement());
		// A private attribute inside class a, to check after reopening.
		execute(createCommand(a, new AttributeElement(), IConstants.PRIVATE_STR));
		connect(a, i, IConstants.IMPLEMENTATION_STR);
		directEdit(a, "Customer");
		// Saving writes the diagram file and marks the editor clean.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		// the model file is brought in step with the workspace
		for (Job job : Job.getJobManager().find(null)) {
			if (job.getName().equals("jupecoremodel.uml")) {
				job.join();
			}
		}
		// The saved model holds the class name given by the direct edit.
		assertTrue(new String(project.getFile("jupecoremodel.uml").getContents().readAllBytes(), StandardCharsets.UTF_8).contains("Customer"));
		// The diagram file holds the serialized class node.
		assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("ClassElement"));
		Point location = a.getLocation();
		// Closing without saving is safe since everything was just saved; open() then sets the
		// editor, viewer and stack again.
		page().closeAllEditors(false);
		open();
		List<NodeModelElement> nodes = editor.getDiagram().getChildren();
		assertEquals(2, nodes.size());
		// The order of the two reopened children is not assumed.
		ClassElement reopened = (ClassElement) nodes.get(nodes.get(0) instanceof ClassElement ? 0 : 1);
		PackageElement reopenedPackage = (PackageElement) nodes.get(nodes.get(0) instanceof ClassElement ? 1 : 0);
		// The reopened node refers to the same UML2 class instance.
		assertSame(a.getUML2Element(), reopened.getUML2Element());
		assertEquals(location, reopened.getLocation());
		assertSame(i.getUML2Element(), reopenedPackage.getChildren().get(0).getUML2Element());
		// The attribute and the implementation come back as parts too.
		assertEquals(1, reopened.getChildren().size());
		assertNotNull(part(reopened.getChildren().get(0)));
		assertEquals(1, reopened.getSourceConnections().size());
		assertNotNull(part(reopened.getSourceConnections().get(0)));
	}

	@Test
	public void editorFollowsItsFileWhenMovedAndClosesWhenDeleted() throws CoreException {
		// The relative path is resolved against the file's parent, so the file stays in the same
		// project.
		file.move(new Path("moved.jupe"), true, null);
		// Pending UI events are run first, so updates the editor makes on the UI thread after the
		// resource change are applied.
		TestProjects.processUIEvents();
		assertEquals(project.getFile("moved.jupe"), editor.getEditorResource());
		assertEquals("moved.jupe", editor.getPartName());
		project.getFile("moved.jupe").delete(true, null);
		TestProjects.processUIEvents();
		// No editor remains for the deleted file, so the editor closed itself.
		assertNull(page().findEditor(new org.eclipse.ui.part.FileEditorInput(project.getFile("moved.jupe"))));
	}
}
