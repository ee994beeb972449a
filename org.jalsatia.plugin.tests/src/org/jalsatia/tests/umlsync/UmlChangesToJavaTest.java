/*
 * Exercises the UML-to-Java direction: each test changes the UML2 model through the project's
 * UML2ModelFactory and then inspects folders, files and JDT types in the project. Auto sync is
 * switched on before the JupeProject is created and registered with the plug-in. assertCompiles
 * runs a build and fails with the file and message of every error marker, so the generated Java
 * must also compile.
 */
package org.jalsatia.tests.umlsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.JupeResources;
import org.jalsatia.tests.TestProjects;
import org.jalsatia.uml2model.UML2ModelFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * UML2 changes made through the factory reach the Java sources through the handlers the plug-in
 * attaches, when auto sync is on.
 */
public class UmlChangesToJavaTest {

	private IJavaProject javaProject;
	private IProject project;
	private JupeProject jupeProject;
	private UML2ModelFactory factory;

	@Before
	public void setUp() throws CoreException {
		javaProject = TestProjects.createJavaProject("UmlSync");
		project = javaProject.getProject();
		// Set before the JupeProject is built; nothingIsWrittenWhenAutoSyncIsOff switches it off
		// afterwards and expects no source, so the tests expect the setting to count at change
		// time.
		setAutoSync(JupeResources.VALUE_AUTO_SYNC_ENABLED);
		// as ExportXMIWizard.doFinish does
		jupeProject = new JupeProject(project, null);
		JupePlugin.getDefault().addJupeProject(jupeProject);
		factory = jupeProject.getModelFactory();
	}

	@After
	public void tearDown() throws CoreException {
		JupePlugin.getDefault().removeJupeProject(jupeProject);
		TestProjects.deleteAll();
	}

	/**
	 * Writes the auto-sync persistent property under the property-page qualifier.
	 */
	private void setAutoSync(String value) throws CoreException {
		project.setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER,
				JupeResources.LOCALNAME_AUTO_SYNC), value);
	}

	/**
	 * JDT's findType returns null when no such type exists, which
	 * nothingIsWrittenWhenAutoSyncIsOff relies on.
	 */
	private IType type(String name) throws CoreException {
		return javaProject.findType(name);
	}

	private void assertCompiles() throws CoreException {
		TestProjects.build();
		StringBuilder errors = new StringBuilder();
		// Only errors count; warnings and infos are skipped. Each error adds a line such as
		// "Car.java: message".
		for (IMarker marker : project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE))
			if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				errors.append(marker.getResource().getName()).append(": ").append(marker.getAttribute(IMarker.MESSAGE, "")).append('\n');
		// Comparing with the empty string puts every collected error into the failure message at
		// once.
		assertEquals("", errors.toString());
	}

	@Test
	public void packagesAreCreatedAndRemovedWithTheirNestedPackages() throws CoreException {
		Package pkg = factory.createPackage("shop");
		factory.createPackageInPackage(pkg, "orders");
		assertTrue(project.getFolder("src/shop/orders").exists());

		// Destroying the outer package must remove its folder together with the nested orders
		// folder.
		factory.destroyElement(pkg);
		assertFalse(project.getFolder("src/shop").exists());
	}

	@Test
	public void classInTheDefaultPackageIsCreatedAndRemoved() throws CoreException {
		Class car = factory.createClass("Car");
		// Car is found right after createClass, with no build in between, so the source must be
		// written as soon as the model changes.
		assertFalse(type("Car").isInterface());
		assertCompiles();

		factory.destroyElement(car);
		assertFalse(project.getFile("src/Car.java").exists());
	}

	@Test
	public void interfaceWithMethodAndConstantIsCreatedAndRemoved() throws CoreException {
		Interface drivable = factory.createInterfaceInPackage(factory.createPackage("shop"), "Drivable");
		factory.createMethodInInterface(drivable, "drive");
		factory.createAttributeInInterface(drivable, "WHEELS");
		IType type = type("shop.Drivable");
		assertTrue(type.isInterface());
		assertTrue(type.getField("WHEELS").exists());
		// Exactly one method, drive; the constant WHEELS appears as a field, not as a method.
		assertEquals(1, type.getMethods().length);
		assertCompiles();

		factory.destroyElement(drivable);
		assertFalse(project.getFile("src/shop/Drivable.java").exists());
	}

	@Test
	public void attributeIsCreatedAndRemoved() throws CoreException {
		Property speed = factory.createAttributeInClass(factory.createClass("Car"), "speed");
		assertTrue(type("Car").getField("speed").exists());
		assertCompiles();

		factory.destroyElement(speed);
		// The type remains and only the field is gone.
		assertFalse(type("Car").getField("speed").exists());
	}

	@Test
	public void methodIsCreatedAndRemoved() throws CoreException {
		Operation drive = factory.createMethodInClass(factory.createClass("Car"), "drive");
		assertEquals("drive", type("Car").getMethods()[0].getElementName());
		assertCompiles();

		factory.destroyElement(drive);
		assertEquals(0, type("Car").getMethods().length);
	}

	@Test
	public void generalizationsOfClassesAndInterfacesAreCreatedAndRemoved() throws CoreException {
		Generalization classes = factory.createGeneralization(factory.createClass("Car"),
				factory.createClass("Vehicle"));
		Generalization interfaces = factory.createGeneralization(factory.createInterface("Fast"),
				factory.createInterface("Movable"));
		// A generalization between classes becomes the class's superclass; between interfaces it
		// becomes an extended interface.
		assertEquals("Vehicle", type("Car").getSuperclassName());
		assertArrayEquals(new String[] { "Movable" }, type("Fast").getSuperInterfaceNames());
		assertCompiles();

		factory.destroyElement(classes);
		factory.destroyElement(interfaces);
		// Once the generalizations are destroyed, Car has no superclass name and Fast no super
		// interfaces.
		assertNull(type("Car").getSuperclassName());
		assertEquals(0, type("Fast").getSuperInterfaceNames().length);
	}

	@Test
	public void interfaceRealizationIsCreatedAndRemoved() throws CoreException {
		InterfaceRealization realization = factory.createInterfaceRealization(factory.createClass("Car"),
				factory.createInterface("Drivable"));
		assertArrayEquals(new String[] { "Drivable" }, type("Car").getSuperInterfaceNames());
		assertCompiles();

		// the interface is also removed from the class's client dependencies: handled once
		factory.destroyElement(realization);
		// Car is left with no interfaces at all.
		assertEquals(0, type("Car").getSuperInterfaceNames().length);
	}

	@Test
	public void nothingIsWrittenWhenAutoSyncIsOff() throws CoreException {
		setAutoSync(JupeResources.VALUE_AUTO_SYNC_DISABLED);
		factory.createClassInPackage(factory.createPackage("shop"), "Car");
		// The model elements exist, but the file system and the Java model must stay untouched.
		assertFalse(project.getFolder("src/shop").exists());
		assertNull(type("shop.Car"));
	}

	@Test
	public void modelLoadedFromItsFileIsSynchronised() throws CoreException {
		Class car = factory.createClassInPackage(factory.createPackage("shop"), "Car");
		factory.createGeneralization(car, factory.createClassInPackage(car.getPackage(), "Vehicle"));
		// Saved so that the JupeProject below reads the model from the file instead of sharing
		// objects with the first one.
		jupeProject.saveUML2Model();

		// This JupeProject is never registered with the plug-in, yet the test expects its changes
		// to reach the Java sources.
		JupeProject loaded = new JupeProject(project, null);
		Package shop = loaded.getModelFinder().findPackage("shop");
		loaded.getModelFactory().createInterfaceInPackage(shop, "Drivable");
		Class loadedCar = loaded.getModelFinder().findClass("shop.Car");
		loaded.getModelFactory().createAttributeInClass(loadedCar, "speed");
		// Destroying the loaded generalization must remove Vehicle as Car's superclass.
		loaded.getModelFactory().destroyElement(loadedCar.getGeneralizations().get(0));

		assertTrue(type("shop.Drivable").isInterface());
		assertTrue(type("shop.Car").getField("speed").exists());
		assertNull(type("shop.Car").getSuperclassName());
	}

	@Test
	public void javaWrittenByAHandlerDoesNotComeBackThroughTheBuilder() throws CoreException {
		// With the nature added, builds also run the Java-to-UML direction, so whatever a handler
		// writes could be read back into the model.
		JupePlugin.getDefault().addJupeNature(project);
		TestProjects.build();
		Class echo = factory.createClass("Echo");
		TestProjects.build();

		Operation method = factory.createMethodInClass(echo, "m");
		factory.createParameterInMethod(method, "unwritten");
		TestProjects.build();

		// read back from Java, the method without parameters would lose the model's parameter
		assertEquals(1, method.getOwnedParameters().size());
		// Exactly one Java method: the build neither duplicated the method nor created another
		// one.
		assertEquals(1, type("Echo").getMethods().length);
	}
}
