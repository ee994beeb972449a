/*
 * Tests for the XMI and graphic export wizards, run on a Java project that holds a diagram a.jupe
 * with one class, written out by ClassDiagramSerializer. Each test builds a wizard's dialog
 * through choose, which selects a.jupe in the first page's tree and types a destination into the
 * last page. The test then calls performFinish directly, without ever opening the dialog. setUp
 * registers the JupeProject with the plugin. tearDown closes every editor, including ones the
 * wizard opened, then unregisters the project and deletes the test projects, so nothing carries
 * over into the next test. The helpers find and findItem search SWT controls and tree items depth
 * first and return the first match.
 */
package org.jalsatia.tests.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.editors.classdiagram.EditorRunnable;
import org.jalsatia.editors.classdiagram.EditorUtil;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.commands.NodeCreateCommand;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.serializer.ClassDiagramSerializer;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.wizards.exports.graphic.ExportGraphicWizard;
import org.jalsatia.plugin.wizards.exports.xmi.ExportXMIWizard;
import org.jalsatia.tests.TestProjects;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The export wizards driven through their pages on a diagram a.jupe that shows one class.
 */
public class ExportWizardsTest {

	/**
	 * These fields are set afresh in setUp for each test.
	 */
	private IProject project;
	private JupeProject jupeProject;
	/**
	 * This is the UML2 class behind the diagram's only node, compared against the copy read back
	 * from the exported XMI.
	 */
	private org.eclipse.uml2.uml.Class uml2Class;
	/**
	 * This is the written a.jupe, which choose selects in every wizard's tree and the tests open
	 * in editors.
	 */
	private IFile jupeFile;

	@Before
	public void setUp() throws CoreException {
		project = TestProjects.createJavaProject("export").getProject();
		jupeProject = new JupeProject(project, null);
		// The project is registered with the plugin so the wizards and editors can look it up;
		// tearDown removes it again.
		JupePlugin.getDefault().addJupeProject(jupeProject);
		ClassDiagram diagram = new ClassDiagram(jupeProject.getModelRoot());
		diagram.setJupeProject(jupeProject);
		ClassElement node = new ClassElement();
		// Executing the command both adds the node to the diagram and creates its UML2 class,
		// which is read back on the next line.
		new NodeCreateCommand(node, diagram, new Rectangle(20, 20, -1, -1)).execute();
		uml2Class = (org.eclipse.uml2.uml.Class) node.getUML2Element();
		// After setUp the diagram exists only as XML in a.jupe; the test keeps no diagram object
		// open.
		jupeFile = TestProjects.writeFile(project, "a.jupe",
				new ClassDiagramSerializer(jupeProject).convertDiagramToXML(diagram));
	}

	@After
	public void tearDown() throws CoreException {
		// Editors are closed without saving, so a dirty diagram cannot hold up the teardown.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		JupePlugin.getDefault().removeJupeProject(jupeProject);
		TestProjects.deleteAll();
	}

	@Test
	public void xmiWizardExportsCopiesOfTheShownClasses() throws Exception {
		// This snapshot of the class's adapters is compared at the end, to check that the export
		// neither added nor removed any.
		List<Adapter> adapters = new ArrayList<Adapter>(uml2Class.eAdapters());
		ExportXMIWizard wizard = xmiWizard();
		// The dialog is created but never opened; performFinish runs on the state that choose left
		// in the pages.
		WizardDialog dialog = choose(wizard, "out");
		assertTrue(wizard.performFinish());
		dialog.close();

		// The file is read into a fresh resource set, apart from the project's model; the test
		// expects the destination "out" to land as out.xmi in the project's folder.
		Resource xmi = new ResourceSetImpl().getResource(
				URI.createFileURI(project.getLocation().append("out.xmi").toOSString()), true);
		org.eclipse.uml2.uml.Class exported = (org.eclipse.uml2.uml.Class) EcoreUtil
				.getObjectByType(xmi.getContents(), UMLPackage.Literals.CLASS);
		assertEquals(uml2Class.getName(), exported.getName());
		// The exported copy's XMI ID must equal the ID the model root gives the original, so
		// element identities survive the export.
		assertEquals(jupeProject.getModelRoot().getID(uml2Class), ((XMLResource) xmi).getID(exported));
		// the project's model keeps its class, with no adapters of the diagram read for the export
		Model model = jupeProject.getModelRoot().getUML2Model();
		assertTrue(model.getPackagedElements().contains(uml2Class));
		assertSame(model.eResource(), uml2Class.eResource());
		assertEquals(adapters, uml2Class.eAdapters());
	}

	@Test
	public void xmiWizardWithoutResourceSelectedOffersTheActiveEditorsProject() throws Exception {
		// Opening a.jupe makes its editor active; the wizard then gets an empty selection, and
		// choose still has to find a.jupe in the tree and reach canFinish.
		IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), jupeFile);
		ExportXMIWizard wizard = new ExportXMIWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		// choosing a.jupe needs the project's tree
		choose(wizard, "out").close();
	}

	@Test
	public void graphicWizardWritesTheDiagramAsDrawnToPng() throws Exception {
		// in a folder that does not exist yet
		String png = project.getLocation().append("nonexist/a.png").toOSString();
		// The graphic wizard gets no init call, yet choose still expects a.jupe in its first
		// page's tree.
		ExportGraphicWizard wizard = new ExportGraphicWizard();
		WizardDialog dialog = choose(wizard, png);
		assertTrue(wizard.performFinish());
		dialog.close();

		// the wizard opened the editor
		GraphicalViewer viewer = EditorUtil.getOpenEditor(jupeFile, GraphicalViewer.class, false, "")
				.getAdapter(GraphicalViewer.class);
		// The PNG is expected to cover exactly the freeform extent of the printable layers. The
		// class figure must lie inside that extent, and the image's width and height must equal
		// it.
		Rectangle extent = ((FreeformFigure) ((LayerManager) viewer.getRootEditPart())
				.getLayer(LayerConstants.PRINTABLE_LAYERS)).getFreeformExtent();
		IFigure classFigure = ((GraphicalEditPart) viewer.getContents().getChildren().get(0)).getFigure();
		assertTrue(extent.contains(classFigure.getBounds()));
		// ImageLoader.load returns one ImageData per frame; a PNG has one.
		ImageData image = new ImageLoader().load(png)[0];
		assertEquals(extent.width, image.width);
		assertEquals(extent.height, image.height);
		// This collects the distinct pixel values. An image filled with a single colour gives a
		// set of size 1, so more than one value means something was drawn.
		Set<Integer> pixels = new HashSet<Integer>();
		for (int x = 0; x < image.width; x++) {
			for (int y = 0; y < image.height; y++) {
				pixels.add(image.getPixel(x, y));
			}
		}
		assertTrue("something is drawn", pixels.size() > 1);

		// without an active window (asked off the UI thread) the editor lookup finds none
		EditorRunnable lookup = new EditorRunnable(jupeFile, GraphicalViewer.class, false, "");
		// get blocks until the other thread has finished run, so getEditor is read after the
		// lookup is done; an exception thrown by run comes back wrapped in an ExecutionException.
		FutureTask<Object> task = new FutureTask<Object>(lookup, null);
		new Thread(task).start();
		task.get();
		assertNull(lookup.getEditor());
	}

	@Test
	public void diagramPageWithNothingChosenShowsItsErrorAndCannotFinish() {
		// The two arrays run in parallel: errors[i] is the message the first page of wizards[i]
		// must show.
		Wizard[] wizards = { xmiWizard(), new ExportGraphicWizard() };
		String[] errors = {
				org.jalsatia.plugin.wizards.exports.xmi.Messages
						.getString("Page_ChooseJupeFiles.msg_error_no_file_selected"),
				org.jalsatia.plugin.wizards.exports.graphic.Messages
						.getString("Page_ExportGraphic.msg_error_no_jupe_file_selected") };
		for (int i = 0; i < wizards.length; i++) {
			// choose first selects a.jupe and asserts canFinish, so each wizard starts out
			// completable before its selection is cleared.
			WizardDialog dialog = choose(wizards[i], "out");
			IWizardPage page = wizards[i].getPages()[0];
			// A null element clears the tree's selection and still fires the Selection event.
			select(page, null);
			assertEquals(errors[i], page.getErrorMessage());
			assertFalse(page.isPageComplete());
			assertFalse(wizards[i].canFinish());
			dialog.close();
		}
	}

	private ExportXMIWizard xmiWizard() {
		ExportXMIWizard wizard = new ExportXMIWizard();
		// The selection holds the project, so the first page's tree is expected to offer a.jupe.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		return wizard;
	}

	/**
	 * creates the wizard's dialog (not opened), chooses a.jupe on the first page and types the
	 * destination on the last one
	 */
	private WizardDialog choose(Wizard wizard, String destination) {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create builds the shell and every page's controls without opening the dialog, so the
		// trees and text fields exist for find to reach.
		dialog.create();
		select(wizard.getPages()[0], jupeFile);
		// The destination goes into the first Text found depth first on the last page; in a
		// one-page wizard, that is the first page.
		find(wizard.getPages()[wizard.getPageCount() - 1].getControl(), Text.class).setText(destination);
		assertTrue(wizard.canFinish());
		return dialog;
	}

	/** selects the element (null: nothing) in the page's tree as a click does */
	private static void select(IWizardPage page, Object element) {
		Tree tree = find(page.getControl(), Tree.class);
		// Everything is deselected first, so a null element, or one missing from the tree, leaves
		// nothing selected.
		tree.deselectAll();
		TreeItem item = findItem(tree.getItems(), element);
		if (item != null) {
			tree.setSelection(item);
		}
		// Tree.setSelection sends no Selection event, so one is fired by hand; this makes the
		// page's listener read the new selection as it would after a click.
		tree.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The search is depth first and pre-order, through the items the tree has created. A null
	 * element never matches, so the whole tree is walked and null comes back.
	 */
	private static TreeItem findItem(TreeItem[] items, Object element) {
		for (TreeItem item : items) {
			if (element != null && element.equals(item.getData())) {
				return item;
			}
			TreeItem found = findItem(item.getItems(), element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * This returns the control itself if it has the type; otherwise it searches the children of a
	 * Composite in order and returns the first match, or null if there is none.
	 */
	private static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
