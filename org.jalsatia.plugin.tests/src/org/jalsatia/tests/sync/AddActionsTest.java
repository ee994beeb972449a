/*
 * Tests of the pop-up add actions, and of how Java builds carry source changes into an open class
 * diagram. setUp makes a Java project, gives it the Jupe nature, registers a JupeProject and
 * builds once. Each test writes sources through TestProjects and builds so that the types reach
 * the UML2 model. It then opens an empty test.jupe in a ClassDiagramEditor and drives an action:
 * selectionChanged on a plain Action, then run. Results are checked through the diagram's complete
 * map from UML2 elements to nodes, with the elements looked up by UML2ModelFinder.
 */
package org.jalsatia.tests.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.actions.AbstractAddAction;
import org.jalsatia.editors.classdiagram.actions.AddJavaFileAction;
import org.jalsatia.editors.classdiagram.actions.AddPackageAction;
import org.jalsatia.editors.classdiagram.actions.AddProjectAction;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.tests.TestProjects;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pop-up actions that put existing Java types into the open class diagrams.
 */
public class AddActionsTest {

	private IJavaProject javaProject;
	private IProject project;
	private JupeProject jupeProject;
	private IWorkbenchPage page;

	@Before
	public void setUp() throws Exception {
		javaProject = TestProjects.createJavaProject("AddActions");
		project = javaProject.getProject();
		// The tests rely on builds of this project to bring the Java types into the model.
		JupePlugin.getDefault().addJupeNature(project);
		jupeProject = new JupeProject(project, null);
		JupePlugin.getDefault().addJupeProject(jupeProject);
		TestProjects.build();
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@After
	public void tearDown() throws Exception {
		// Editors close without saving, so the diagrams the tests changed raise no prompt.
		page.closeAllEditors(false);
		JupePlugin.getDefault().removeJupeProject(jupeProject);
		TestProjects.deleteAll();
	}

	private ClassDiagramEditor openDiagram() throws Exception {
		// The file is written empty, and it opens as an empty diagram.
		IFile file = TestProjects.writeFile(project, "test.jupe", "");
		return (ClassDiagramEditor) IDE.openEditor(page, file);
	}

	private IAction select(AbstractAddAction delegate, Object selected) {
		// An empty anonymous Action stands in as the IAction whose enabled state selectionChanged
		// sets.
		IAction action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(selected));
		return action;
	}

	private void run(AbstractAddAction delegate, Object selected) {
		IAction action = select(delegate, selected);
		// run asserts that the action is enabled first, so a disabled action fails the test rather
		// than running.
		assertTrue(action.isEnabled());
		delegate.run(action);
	}

	private static String shownLabel(ClassDiagramEditor editor, Element element) {
		// The path runs from the element through the complete map to its node, then through the
		// viewer's registry to the edit part, whose figure is taken to be a Label.
		Object part = ((GraphicalViewer) editor.getAdapter(GraphicalViewer.class)).getEditPartRegistry()
				.get(editor.getDiagram().getCompleteHashMap().get(element));
		return ((Label) ((GraphicalEditPart) part).getFigure()).getText();
	}

	/** the types are in the model already (brought in by the build), but not in the diagram */
	@Test
	public void addActionsPutTypesAndPackagesIntoTheOpenDiagram() throws Exception {
		IFile foo = TestProjects.writeJavaFile(javaProject, "a.b.c", "Foo",
				"package a.b.c;\npublic class Foo {\n  String name;\n  void run() {}\n}\n");
		TestProjects.writeJavaFile(javaProject, "q", "Bar", "package q;\npublic interface Bar {\n}\n");
		TestProjects.writeJavaFile(javaProject, "", "Baz", "public class Baz {\n}\n");
		TestProjects.build();
		ClassDiagramEditor editor = openDiagram();
		UML2ModelFinder finder = jupeProject.getModelFinder();

		// Adding Foo also brings its package chain: the node for a.b.c is Foo's parent, a.b is the
		// parent of a.b.c, and Foo's operation run gets a node as well.
		run(new AddJavaFileAction(), foo);
		Map<Element, NodeModelElement> nodes = editor.getDiagram().getCompleteHashMap();
		org.eclipse.uml2.uml.Class fooClass = finder.findClass("a.b.c.Foo");
		assertSame(nodes.get(finder.findPackage("a.b.c")), nodes.get(fooClass).getParent());
		assertSame(nodes.get(finder.findPackage("a.b")), nodes.get(finder.findPackage("a.b.c")).getParent());
		assertNotNull(nodes.get(fooClass.getOwnedOperation("run", null, null)));
		assertTrue(editor.isDirty());

		// The fragment is looked up by the path src/q, where the test expects TestProjects to have
		// put package q.
		run(new AddPackageAction(), javaProject.findPackageFragment(project.getFullPath().append("src/q")));
		run(new AddProjectAction(), javaProject);
		nodes = editor.getDiagram().getCompleteHashMap();
		assertNotNull(nodes.get(finder.findInterface("q.Bar")));
		assertNotNull(nodes.get(finder.findClass("Baz")));
	}

	/** a source folder below a top-level folder, as in src/main/java */
	@Test
	public void addProjectFindsANestedSourceFolder() throws Exception {
		project.getFolder("src/main").create(true, true, null);
		project.getFolder("src/main/java").create(true, true, null);
		// The classpath is replaced with only src/main/java and the JRE, and bin as the output
		// folder.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src/main/java")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		javaProject.getPackageFragmentRoot(project.getFolder("src/main/java")).createPackageFragment("shop", true, null)
				.createCompilationUnit("Item.java", "package shop;\npublic class Item {\n}\n", true, null);
		TestProjects.build();
		ClassDiagramEditor editor = openDiagram();

		run(new AddProjectAction(), javaProject);
		assertNotNull(editor.getDiagram().getCompleteHashMap().get(jupeProject.getModelFinder().findClass("shop.Item")));
	}

	/** members written in Java reach a shown class, which is then to be saved, and stay with it when its file moves */
	@Test
	public void editedAndMovedSourceReachesTheOpenDiagram() throws Exception {
		IFile foo = TestProjects.writeJavaFile(javaProject, "p", "Foo", "package p;\npublic class Foo {\n}\n");
		IFile bar = TestProjects.writeJavaFile(javaProject, "q", "Bar", "package q;\npublic interface Bar {\n}\n");
		TestProjects.build();
		ClassDiagramEditor editor = openDiagram();
		run(new AddJavaFileAction(), foo);
		run(new AddJavaFileAction(), bar);
		// Saving clears the dirty flag, so the later isDirty shows that the build's changes alone
		// made the diagram dirty again.
		editor.doSave(null);

		TestProjects.writeJavaFile(javaProject, "p", "Foo",
				"package p;\npublic class Foo {\n  String name = \"x\";\n  int count = -5;\n  boolean flag = true;\n"
				+ "  int run(String s) { return 0; }\n}\n");
		TestProjects.build();
		org.eclipse.uml2.uml.Class fooClass = jupeProject.getModelFinder().findClass("p.Foo");
		// The model stores the string initializer without its quotes.
		assertEquals("x", fooClass.getAttribute("name", null).getDefault());
		// the shown fields hold the initial values of the source
		assertEquals("count : int = -5", shownLabel(editor, fooClass.getAttribute("count", null)));
		assertEquals("flag : boolean = true", shownLabel(editor, fooClass.getAttribute("flag", null)));
		assertNotNull(editor.getDiagram().getCompleteHashMap().get(fooClass.getOwnedOperation("run", null, null)));
		// the diagram changed by the model is to be saved
		assertTrue(editor.isDirty());

		// Foo's compilation unit moves into Bar's package q; force is false.
		JavaCore.createCompilationUnitFrom(foo).move(javaProject.findPackageFragment(bar.getParent().getFullPath()),
				null, null, false, null);
		TestProjects.build();
		Map<Element, NodeModelElement> nodes = editor.getDiagram().getCompleteHashMap();
		// The same fooClass found before the move still keys the map, and its node now sits under
		// q's node while keeping its attribute node.
		assertSame(nodes.get(fooClass), nodes.get(fooClass.getAttribute("name", null)).getParent());
		assertSame(nodes.get(jupeProject.getModelFinder().findPackage("q")), nodes.get(fooClass).getParent());
	}

	@Test
	public void addActionDisabledWhileTheProjectHasCompileErrors() throws Exception {
		// The missing closing brace leaves a compile error, so the action is disabled for that
		// file. It is enabled again once the fixed file has been built, since each
		// selectionChanged works the state out afresh.
		IFile broken = TestProjects.writeJavaFile(javaProject, "", "Broken", "public class Broken {\n");
		TestProjects.build();
		openDiagram();
		assertFalse(select(new AddJavaFileAction(), broken).isEnabled());

		TestProjects.writeJavaFile(javaProject, "", "Broken", "public class Broken {\n}\n");
		TestProjects.build();
		assertTrue(select(new AddJavaFileAction(), broken).isEnabled());
	}
}
