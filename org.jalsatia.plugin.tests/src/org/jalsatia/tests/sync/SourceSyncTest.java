/*
 * Drives the Java-to-UML direction: each test writes, moves or deletes Java sources in a fresh
 * project with the JUpe nature, runs a workspace build, and then reads the UML2 model through the
 * project's model finder. setUp registers the JupeProject with the plug-in before the first build,
 * and tearDown unregisters it before deleting the projects, so every test starts from an empty
 * model. Several tests keep a model element across builds to check that the same object is updated
 * in place rather than replaced.
 */
package org.jalsatia.tests.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.JupeResources;
import org.jalsatia.synchronisation.SyncBlock;
import org.jalsatia.tests.TestProjects;
import org.jalsatia.uml2model.UML2ModelFinder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Java source changes reaching the UML2 model through the builder of the JUpe nature.
 */
public class SourceSyncTest {

	private IJavaProject javaProject;
	private IProject project;
	private JupeProject jupeProject;

	@Before
	public void setUp() throws Exception {
		javaProject = TestProjects.createJavaProject("SourceSync");
		project = javaProject.getProject();
		// The nature is what brings the builder into the project's builds;
		// removedNatureStopsTheSync removes it again to show that nothing reaches the model
		// without it.
		JupePlugin.getDefault().addJupeNature(project);
		jupeProject = new JupeProject(project, null);
		JupePlugin.getDefault().addJupeProject(jupeProject);
		// A first build on the still empty project, so later builds in a test only carry the
		// changes that test makes.
		TestProjects.build();
	}

	@After
	public void tearDown() throws Exception {
		// The reverse order of setUp: the project is unregistered from the plug-in before it is
		// deleted.
		JupePlugin.getDefault().removeJupeProject(jupeProject);
		TestProjects.deleteAll();
	}

	/**
	 * Asks the JupeProject registered in setUp on each call, so lookups see the model as the
	 * builds left it.
	 */
	private UML2ModelFinder finder() {
		return jupeProject.getModelFinder();
	}

	@Test
	public void editedSourceReachesTheSavedModel() throws Exception {
		// p/A.java with one method m; after the build, class p.A must carry the operation m.
		TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n  void m() {}\n}\n");
		TestProjects.build();
		// The reference is kept across the next build: the assertions below expect this same Class
		// object to gain x and lose m.
		org.eclipse.uml2.uml.Class a = finder().findClass("p.A");
		assertNotNull(a.getOwnedOperation("m", null, null));

		TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n  int x;\n}\n");
		TestProjects.build();
		assertNotNull(a.getAttribute("x", null));
		assertNull(a.getOwnedOperation("m", null, null));
		// Reads the default model file from disk, so the test also expects the build to have saved
		// the model, not just changed it in memory.
		String saved = new String(Files.readAllBytes(project.getLocation().append(JupeResources.DEFAULT_UML_MODEL)
				.toFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("name=\"x\""));
	}

	/** each overload has an operation of its own; an initialiser that is no literal leaves no default value */
	@Test
	public void overloadsAndInitialisersReachTheModel() throws Exception {
		TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n  static final int MAX = 3;\n"
				+ "  int n = -5;\n  int m = MAX;\n  boolean b = !true;\n  String s = \"a\" + MAX;\n"
				+ "  void put(int a) {}\n  void put(String t) {}\n}\n");
		TestProjects.build();
		org.eclipse.uml2.uml.Class a = finder().findClass("p.A");
		// Only the literal -5 yields a default value; MAX, !true and "a" + MAX are expressions, so
		// their attributes get none.
		assertEquals(-5, a.getAttribute("n", null).getDefaultValue().integerValue());
		assertNull(a.getAttribute("m", null).getDefaultValue());
		assertNull(a.getAttribute("b", null).getDefaultValue());
		assertNull(a.getAttribute("s", null).getDefaultValue());
		// The two overloads of put give two operations in source order: the first has parameter a,
		// the second t.
		assertEquals(2, a.getOwnedOperations().size());
		assertNotNull(a.getOwnedOperations().get(0).getOwnedParameter("a", null));
		assertNotNull(a.getOwnedOperations().get(1).getOwnedParameter("t", null));

		TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n  void put(String t) {}\n}\n");
		TestProjects.build();
		// Dropping the int overload leaves one operation, and it must be the String one, so the
		// kept operation is matched by more than its name.
		assertEquals(1, a.getOwnedOperations().size());
		assertNotNull(a.getOwnedOperation("put", null, null).getOwnedParameter("t", null));
	}

	/** the model waits for a clean compile and then gets every change made meanwhile */
	@Test
	public void changeThatBreaksAnotherFileReachesTheModelAfterTheFix() throws Exception {
		TestProjects.writeJavaFile(javaProject, "shop", "Sized", "package shop;\npublic interface Sized {\n  int size();\n}\n");
		TestProjects.writeJavaFile(javaProject, "shop", "Cart", "package shop;\npublic class Cart implements Sized {\n  public int size() { return 0; }\n}\n");
		TestProjects.build();
		TestProjects.writeJavaFile(javaProject, "shop", "Sized", "package shop;\npublic interface Sized {\n  int size(int k);\n}\n");
		// After this build Cart no longer implements Sized's method, so the project has a compile
		// error. The assertion expects the model to still show size without k.
		TestProjects.build();
		assertNull(finder().findInterface("shop.Sized").getOwnedOperation("size", null, null).getOwnedParameter("k", null));

		TestProjects.writeJavaFile(javaProject, "shop", "Cart", "package shop;\npublic class Cart implements Sized {\n  public int size(int k) { return k; }\n}\n");
		// With Cart fixed the build compiles cleanly, and the model now also receives the Sized
		// change from the earlier build.
		TestProjects.build();
		assertNotNull(finder().findInterface("shop.Sized").getOwnedOperation("size", null, null).getOwnedParameter("k", null));
	}

	@Test
	public void packageVisibleClassInNestedPackages() throws Exception {
		TestProjects.writeJavaFile(javaProject, "a.b.c", "D", "package a.b.c;\nclass D {\n}\n");
		TestProjects.build();
		org.eclipse.uml2.uml.Class d = finder().findClass("a.b.c.D");
		// a.b.c.D needs packages a, a.b and a.b.c in the model; D's package must nest in the very
		// a.b object the finder returns.
		assertSame(finder().findPackage("a.b"), d.getPackage().getNestingPackage());
	}

	@Test
	public void movedRenamedAndDeletedFiles() throws Exception {
		IFile file = TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n  A() {}\n}\n");
		// Package q is created before the build, so the move below has an existing target
		// fragment.
		IPackageFragment q = javaProject.getPackageFragmentRoot(project.getFolder("src")).createPackageFragment("q",
				true, null);
		TestProjects.build();
		org.eclipse.uml2.uml.Class a = finder().findClass("p.A");

		// Moving the compilation unit to q must keep the same Class object, now found as q.A and
		// no longer as p.A.
		JavaCore.createCompilationUnitFrom(file).move(q, null, null, false, null);
		TestProjects.build();
		assertSame(a, finder().findClass("q.A"));
		assertNull(finder().findClass("p.A"));

		// The test expects renaming the file to rename the class too, with the constructor A()
		// becoming the operation B.
		q.getCompilationUnit("A.java").rename("B.java", false, null);
		TestProjects.build();
		assertSame(a, finder().findClass("q.B"));
		assertNotNull(a.getOwnedOperation("B", null, null));

		// Deleting the file must remove the class from the model.
		project.getFile("src/q/B.java").delete(true, null);
		TestProjects.build();
		assertNull(finder().findClass("q.B"));
	}

	/** with auto sync on, nothing the builder brings into the model is written back to the project */
	@Test
	public void referencedJdkTypeAndModelledClassStayOutOfTheSource() throws Exception {
		// Auto sync is on, so any element the builder adds to the model is exposed to the
		// UML-to-Java handlers.
		project.setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER,
				JupeResources.LOCALNAME_AUTO_SYNC), JupeResources.VALUE_AUTO_SYNC_ENABLED);
		// a class the UML2 side has already written to the source
		SyncBlock.getInstance().setJavaSourceBlocked(true);
		// The block surrounds only the factory calls and is lifted before the build, so the
		// builder meets e/E.java and must match it to this existing class.
		org.eclipse.uml2.uml.Class e = jupeProject.getModelFactory().createClassInPackage(
				jupeProject.getModelFactory().createPackage("e"), "E");
		SyncBlock.getInstance().setJavaSourceBlocked(false);
		TestProjects.writeJavaFile(javaProject, "e", "E", "package e;\npublic class E {\n}\n");
		TestProjects.writeJavaFile(javaProject, "p", "S", "package p;\npublic class S {\n  String s;\n}\n");
		TestProjects.build();

		assertSame(e, finder().findClass("e.E"));
		// String, the type of field s, enters the model as a class, yet no src/java folder may
		// appear: it must not be written out as source.
		assertNotNull(finder().findClass("java.lang.String"));
		assertFalse(project.getFolder("src/java").exists());
	}

	@Test
	public void removedNatureStopsTheSync() throws Exception {
		// Without the nature the build leaves the model untouched, so p.A is never found.
		JupePlugin.getDefault().removeJupeNature(project);
		TestProjects.writeJavaFile(javaProject, "p", "A", "package p;\npublic class A {\n}\n");
		TestProjects.build();
		assertNull(finder().findClass("p.A"));
	}
}
