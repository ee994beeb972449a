/*
 * Tests of the class diagram model built on a JupeProject over a fresh Java project. They cover
 * node commands, connection elements, moves into a package, property sources, the cell editor
 * validators and the round trip through ClassDiagramSerializer. setUp registers the project with
 * JupePlugin and puts an empty ClassDiagram on its model root; tearDown unregisters the project
 * and deletes it. Most tests make nodes through create, which executes a NodeCreateCommand with a
 * fixed 100 by 50 rectangle. They then check both the diagram side and the UML2 elements that the
 * model factory made behind it. describe and id flatten a diagram into sorted strings keyed by
 * model IDs, so diagrams read through different JupeProjects can be compared.
 */
package org.jalsatia.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.PackageableElement;
import org.eclipse.uml2.uml.Property;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.commands.NodeAddCommand;
import org.jalsatia.editors.classdiagram.model.commands.NodeCreateCommand;
import org.jalsatia.editors.classdiagram.model.commands.NodeOrphanChildCommand;
import org.jalsatia.editors.classdiagram.model.connections.CommentConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.DependencyElement;
import org.jalsatia.editors.classdiagram.model.connections.GeneralizationElement;
import org.jalsatia.editors.classdiagram.model.connections.InterfaceRealizationElement;
import org.jalsatia.editors.classdiagram.model.connections.RelationElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.editors.classdiagram.model.serializer.ClassDiagramSerializer;
import org.jalsatia.editors.classdiagram.model.validators.AttributeMethodNameValidator;
import org.jalsatia.editors.classdiagram.model.validators.ClassInterfaceNameValidator;
import org.jalsatia.editors.classdiagram.model.validators.InitialValueValidator;
import org.jalsatia.editors.classdiagram.model.validators.MultiplicityValidator;
import org.jalsatia.editors.classdiagram.model.validators.PackageNameValidator;
import org.jalsatia.editors.classdiagram.model.validators.ParameterListValidator;
import org.jalsatia.editors.classdiagram.model.validators.TypeNameValidator;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.tests.TestProjects;
import org.jalsatia.uml2model.UML2ModelFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The diagram model on a JupeProject of a Java project: node creation, connections, moving into a
 * package, properties, validators and the .jupe serializer.
 */
public class DiagramModelTest {

	/**
	 * Both fields are rebuilt in setUp for each test.
	 */
	private JupeProject jupeProject;
	private ClassDiagram diagram;

	@Before
	public void setUp() throws CoreException {
		jupeProject = new JupeProject(TestProjects.createJavaProject("model").getProject(), null);
		JupePlugin.getDefault().addJupeProject(jupeProject);
		// The diagram sits on the project's model root, so nodes created in it get their UML2
		// elements in that model.
		diagram = new ClassDiagram(jupeProject.getModelRoot());
		diagram.setJupeProject(jupeProject);
	}

	@After
	public void tearDown() throws CoreException {
		JupePlugin.getDefault().removeJupeProject(jupeProject);
		TestProjects.deleteAll();
	}

	/**
	 * Every node gets the bounds 10,20 with size 100 by 50, and the first test asserts that size.
	 * The node is returned typed as passed, so callers can use it directly.
	 */
	private <T extends NodeModelElement> T create(T node, IContainerElement container) {
		new NodeCreateCommand(node, container, new Rectangle(10, 20, 100, 50)).execute();
		return node;
	}

	@Test
	public void eachNodeKindIsCreatedInTheDiagramAndInAPackage() {
		PackageElement pkg = create(new PackageElement(), diagram);
		Model model = jupeProject.getModelRoot().getUML2Model();
		// The same five node kinds are created once in the diagram and once in a package. The
		// expected UML2 owner is the model in the first case and the package's UML2 element in the
		// second.
		for (IContainerElement container : Arrays.<IContainerElement>asList(diagram, pkg)) {
			Element owner = container == diagram ? model : pkg.getUML2Element();
			for (NodeModelElement node : Arrays.asList(new PackageElement(), new ClassElement(),
					new InterfaceElement(), new CommentElement(), new ObjectElement())) {
				create(node, container);
				assertSame(container, node.getParent());
				assertSame(owner, node.getUML2Element().getOwner());
				assertEquals(new Dimension(100, 50), node.getSize());
			}
		}
	}

	@Test
	public void undoThenRedoCreatesTheClassAgain() {
		ClassElement node = new ClassElement();
		// A width and height of -1 are passed here; this test checks only membership and
		// ownership, not size.
		NodeCreateCommand command = new NodeCreateCommand(node, diagram, new Rectangle(0, 0, -1, -1));
		command.execute();
		Element first = node.getUML2Element();
		// Undo takes the node out of the diagram and detaches its UML2 element, so eContainer
		// becomes null.
		command.undo();
		assertFalse(diagram.getChildren().contains(node));
		assertNull(first.eContainer());
		command.redo();
		assertTrue(diagram.getChildren().contains(node));
		assertSame(diagram.getUML2Element(), node.getUML2Element().getOwner());
	}

	@Test
	public void eachConnectionKindLandsOnItsUML2Relationship() {
		ClassElement a = create(new ClassElement(), diagram);
		ClassElement b = create(new ClassElement(), diagram);
		InterfaceElement i = create(new InterfaceElement(), diagram);
		InterfaceElement j = create(new InterfaceElement(), diagram);
		CommentElement comment = create(new CommentElement(), diagram);
		org.eclipse.uml2.uml.Class ca = (org.eclipse.uml2.uml.Class) a.getUML2Element();
		org.eclipse.uml2.uml.Class cb = (org.eclipse.uml2.uml.Class) b.getUML2Element();
		Interface ii = (Interface) i.getUML2Element();
		Interface ij = (Interface) j.getUML2Element();
		UML2ModelFactory factory = jupeProject.getModelFactory();
		// The list index matches the TYPE_PROP value that the relation reports: 0 for an
		// association, 1 for an aggregation, 2 for a composition. For example, kind 1 takes the
		// aggregation, and the property must read 1.
		List<Association> associations = Arrays.asList(factory.createAssociation(ca, cb),
				factory.createAggregation(ca, cb), factory.createComposition(ca, cb));
		for (int kind = 0; kind < 3; kind++) {
			RelationElement relation = new RelationElement(a, b);
			relation.setUML2Element(associations.get(kind));
			assertEquals(Integer.valueOf(kind), relation.getPropertyValue(RelationElement.TYPE_PROP));
			// In each kind, member end 1 is typed by cb, the target class b.
			assertSame(cb, associations.get(kind).getMemberEnds().get(1).getType());
		}
		new GeneralizationElement(a, b).setUML2Element(factory.createGeneralization(ca, cb));
		new GeneralizationElement(i, j).setUML2Element(factory.createGeneralization(ii, ij));
		new InterfaceRealizationElement(a, i).setUML2Element(factory.createInterfaceRealization(ca, ii));
		DependencyElement dependency = new DependencyElement(b, i);
		dependency.setUML2Element(factory.createDependency(cb, ii));
		ConnectionElement commentConnection = new CommentConnectionElement(comment, a);
		assertEquals(Arrays.asList(cb), ca.getGenerals());
		assertEquals(Arrays.asList(ij), ii.getGenerals());
		assertEquals(Arrays.asList(ii), ca.getImplementedInterfaces());
		assertEquals(Arrays.asList(ii), ((Dependency) dependency.getUML2Element()).getSuppliers());
		// The count of five is three relations, the generalization to b and the realization of i.
		// The dependency starts at b, and the comment connection only ends at a.
		assertEquals(5, a.getSourceConnections().size());
		assertTrue(a.getTargetConnections().contains(commentConnection));
		// A comment connection has no UML2 element behind it.
		assertNull(commentConnection.getUML2Element());
	}

	@Test
	public void movingIntoAPackageMovesTheUML2Element() {
		PackageElement pkg = create(new PackageElement(), diagram);
		ClassElement node = create(new ClassElement(), diagram);
		NodeOrphanChildCommand orphan = new NodeOrphanChildCommand(diagram, node);
		NodeAddCommand add = new NodeAddCommand(pkg, node, new Rectangle(5, 5, -1, -1));
		// canExecute is checked while the node is still in the diagram, before the orphan command
		// runs.
		assertTrue(add.canExecute());
		// The node leaves the diagram before it is added to the package; the two undos run in
		// reverse order to bring back both its diagram parent and its UML2 owner.
		orphan.execute();
		add.execute();
		assertEquals(Arrays.asList(node), pkg.getChildren());
		assertSame(pkg.getUML2Element(), node.getUML2Element().getOwner());
		add.undo();
		orphan.undo();
		assertSame(diagram, node.getParent());
		assertSame(diagram.getUML2Element(), node.getUML2Element().getOwner());
	}

	@Test
	public void propertiesSetThroughThePropertySourceReachUML2() {
		ObjectElement object = create(new ObjectElement(), diagram);
		IPropertySource source = object;
		// Setting TYPE_PROP to "Car" gives the instance a classifier named Car, which the test
		// expects to be its first classifier.
		source.setPropertyValue(ObjectElement.TYPE_PROP, "Car");
		source.setPropertyValue(ObjectElement.INSTANCE_NAME_PROP, "myCar");
		org.eclipse.uml2.uml.InstanceSpecification instance = (org.eclipse.uml2.uml.InstanceSpecification) object.getUML2Element();
		assertEquals("Car", instance.getClassifiers().get(0).getName());
		assertEquals("myCar", instance.getName());

		SlotElement slot = new SlotElement();
		// The slot is joined to the object before its properties are set.
		object.assimilate(slot);
		slot.setPropertyValue(SlotElement.NAME_PROP, "speed");
		slot.setPropertyValue(SlotElement.VALUE_PROP, "3");
		// Setting the value twice leaves one value, the later one: "3" then "4" gives a list of
		// size 1 that reads "4".
		slot.setPropertyValue(SlotElement.VALUE_PROP, "4");
		assertEquals(1, ((org.eclipse.uml2.uml.Slot) slot.getUML2Element()).getValues().size());
		assertEquals("4", slot.getPropertyValue(SlotElement.VALUE_PROP));
		// a refused value keeps the stored one
		try {
			slot.setPropertyValue(SlotElement.VALUE_PROP, "abc");
			fail();
		} catch (NumberFormatException expected) {
			assertEquals("4", slot.getPropertyValue(SlotElement.VALUE_PROP));
		}

		ClassElement a = create(new ClassElement(), diagram);
		ClassElement b = create(new ClassElement(), diagram);
		// the return result, owned after the parameters, is no parameter of the list
		MethodElement method = new MethodElement();
		a.assimilate(method);
		// The parameters are written as "name : type" joined by ", ", the form
		// ParameterListValidator accepts; y takes b's class name as its type.
		method.setPropertyValue(MethodElement.PARAMETERS_PROP, "x : int, y : " + b.getPropertyValue(ClassElement.NAME_PROP));
		method.setPropertyValue(MethodElement.ABS_RETURNTYPE_NAME_PROP, "int");
		// Even after the return type is set, the string reads back only x and y.
		assertEquals("x : int, y : " + b.getPropertyValue(ClassElement.NAME_PROP), method.getPropertyValue(MethodElement.PARAMETERS_PROP));
		// a reset takes the parameters and keeps the return type
		method.resetPropertyValue(MethodElement.PARAMETERS_PROP);
		assertEquals("", method.getPropertyValue(MethodElement.PARAMETERS_PROP));
		assertEquals("int", method.getPropertyValue(MethodElement.ABS_RETURNTYPE_NAME_PROP));
		RelationElement relation = new RelationElement(a, b);
		relation.setUML2Element(jupeProject.getModelFactory().createAssociation(
				(org.eclipse.uml2.uml.Class) a.getUML2Element(), (org.eclipse.uml2.uml.Class) b.getUML2Element()));
		// By the mapping checked earlier, type 2 makes the relation a composition.
		relation.setPropertyValue(RelationElement.TYPE_PROP, Integer.valueOf(2));
		// "2..*" is stored as lower 2 and upper -1 on the target end, and it reads back unchanged.
		relation.setPropertyValue(RelationElement.END_MULT_PROP, "2..*");
		Property end = ((Association) relation.getUML2Element()).getMemberEnds().get(1);
		assertEquals(2, end.getLower());
		assertEquals(-1, end.getUpper());
		assertEquals("2..*", relation.getPropertyValue(RelationElement.END_MULT_PROP));
		// Setting the multiplicity leaves the type at 2.
		assertEquals(Integer.valueOf(2), relation.getPropertyValue(RelationElement.TYPE_PROP));
	}

	@Test
	public void validatorsAcceptWhatTheSettersTake() {
		// The validators follow the ICellEditorValidator rule that isValid returns null for a
		// valid value and an error message otherwise; the two helpers below check exactly that.
		assertValid(new AttributeMethodNameValidator(), "count", "_x1");
		assertInvalid(new AttributeMethodNameValidator(), "", "2count", "class", "a.b");
		assertValid(new ClassInterfaceNameValidator(), "Car");
		assertInvalid(new ClassInterfaceNameValidator(), "", "a.Car", "Car X");
		assertValid(new PackageNameValidator(), "util");
		assertInvalid(new PackageNameValidator(), "", "a.b", "int");
		assertValid(new TypeNameValidator(), "int", "void", "String", "java.util.List");
		assertInvalid(new TypeNameValidator(), "", "a b", "java..List");
		// Accepted are an empty value, "*", a single number, and ranges whose lower bound does not
		// exceed the upper, with -1 as an upper bound as in "0..-1". A reversed range such as
		// "5..1" and "-1" on its own are refused.
		assertValid(new MultiplicityValidator(), "", "*", "3", "0..*", "1..1", "0..-1", "1..5");
		assertInvalid(new MultiplicityValidator(), "5..1", "x", "1..x", "-1", "1..2..3");
		assertValid(new ParameterListValidator(), "", "a : int", "a : int, b : java.lang.String");
		// The validator wants exactly one space on each side of the colon, no trailing comma, no
		// leading space and no keyword as a name.
		assertInvalid(new ParameterListValidator(), "a:int", "a : int,", " a : int", "class : int");

		ClassElement node = create(new ClassElement(), diagram);
		AttributeElement attribute = new AttributeElement();
		node.assimilate(attribute);
		// The validator is bound to the attribute, so the values it takes follow the attribute's
		// type at the time of each call. With the type the new attribute starts with, integers and
		// an empty value pass, while 4.2 and true do not.
		InitialValueValidator initialValue = new InitialValueValidator(attribute);
		assertValid(initialValue, "", "42", "-7");
		assertInvalid(initialValue, "x", "4.2", "true");
		((Property) attribute.getUML2Element()).setType(jupeProject.getModelFinder().findPrimitiveType("boolean"));
		assertValid(initialValue, "true", "false");
		assertInvalid(initialValue, "yes", "");
	}

	private static void assertValid(ICellEditorValidator validator, String... values) {
		for (String value : values) {
			// The value itself is the assertion message, so a failure names the input.
			assertNull(value, validator.isValid(value));
		}
	}

	private static void assertInvalid(ICellEditorValidator validator, String... values) {
		for (String value : values) {
			assertNotNull(value, validator.isValid(value));
		}
	}

	@Test
	public void aSavedDiagramReadsBackAfterTheModelIsReloaded() {
		diagram.setPropertyValue(ClassDiagram.NAME_PROP, "overview");
		diagram.setPropertyValue(ClassDiagram.DETAIL_PROP, Integer.valueOf(1));
		PackageElement pkg = create(new PackageElement(), diagram);
		ClassElement a = create(new ClassElement(), pkg);
		ClassElement b = create(new ClassElement(), diagram);
		InterfaceElement i = create(new InterfaceElement(), diagram);
		a.assimilate(new AttributeElement());
		a.assimilate(new MethodElement());
		a.setPropertyValue(ClassElement.DETAIL_PROP, Integer.valueOf(2));
		create(new ObjectElement(), diagram).assimilate(new SlotElement());
		CommentElement comment = create(new CommentElement(), diagram);
		org.eclipse.uml2.uml.Class ca = (org.eclipse.uml2.uml.Class) a.getUML2Element();
		org.eclipse.uml2.uml.Class cb = (org.eclipse.uml2.uml.Class) b.getUML2Element();
		Interface ii = (Interface) i.getUML2Element();
		UML2ModelFactory factory = jupeProject.getModelFactory();
		new RelationElement(a, b).setUML2Element(factory.createAssociation(ca, cb));
		new RelationElement(b, a).setUML2Element(factory.createAggregation(cb, ca));
		new RelationElement(a, b).setUML2Element(factory.createComposition(ca, cb));
		new GeneralizationElement(b, a).setUML2Element(factory.createGeneralization(cb, ca));
		new InterfaceRealizationElement(b, i).setUML2Element(factory.createInterfaceRealization(cb, ii));
		new DependencyElement(a, i).setUML2Element(factory.createDependency(ca, ii));
		new CommentConnectionElement(comment, b);

		// The XML is taken from the live diagram. The model is then saved, so that a new
		// JupeProject on the same IProject loads it, and the XML is read back against that
		// reloaded project.
		String xml = new ClassDiagramSerializer(jupeProject).convertDiagramToXML(diagram);
		jupeProject.saveUML2Model();
		JupeProject reloaded = new JupeProject(jupeProject.getProject(), null);
		ClassDiagram read = new ClassDiagramSerializer(reloaded).convertXMLtoDiagram(xml);

		assertSame(reloaded, read.getJupeProject());
		assertEquals("overview", read.getPropertyValue(ClassDiagram.NAME_PROP));
		assertEquals(Integer.valueOf(1), read.getPropertyValue(ClassDiagram.DETAIL_PROP));
		// Each side uses IDs from its own project's model root, so equal lists mean the IDs
		// survived the save and reload.
		assertEquals(describe(diagram, jupeProject), describe(read, reloaded));
		// The 16 lines are nine nodes (package, a, b, i, object, comment, plus the attribute and
		// method in a and the slot) and seven connections.
		assertEquals(16, describe(read, reloaded).size());
		// a member removed from the model since is left out
		reloaded.getModelFactory().destroyElement(((org.eclipse.uml2.uml.Class) reloaded.getModelRoot().getElement(id(a, jupeProject))).getOwnedOperations().get(0));
		assertEquals(15, describe(new ClassDiagramSerializer(reloaded).convertXMLtoDiagram(xml), reloaded).size());
		// a node whose element moved since is read under the node of its new owner, or left out
		// when that is not shown
		Element movedB = reloaded.getModelRoot().getElement(id(b, jupeProject));
		Element movedI = reloaded.getModelRoot().getElement(id(i, jupeProject));
		Element shownPkg = reloaded.getModelRoot().getElement(id(pkg, jupeProject));
		((org.eclipse.uml2.uml.Package) shownPkg).getPackagedElements().add((PackageableElement) movedB);
		reloaded.getModelFactory().createPackage("hidden").getPackagedElements().add((PackageableElement) movedI);
		// The map leads from each UML2 element to its node anywhere in the read diagram.
		Map<Element, NodeModelElement> nodes = new ClassDiagramSerializer(reloaded).convertXMLtoDiagram(xml).getCompleteHashMap();
		assertSame(nodes.get(shownPkg), nodes.get(movedB).getParent());
		assertNull(nodes.get(movedI));
	}

	/*
	 * the nodes (kind, id, bounds, parent, class details) and connections (kind, ends, id) of a
	 * diagram, sorted
	 */
	private static List<String> describe(NodeModelElement parent, JupeProject project) {
		// Each node gives one line with its kind, ID, location and size, its parent's ID and, for
		// classes, the detail level. Connections are listed under their source node, so each one
		// appears once.
		List<String> lines = new ArrayList<String>();
		for (NodeModelElement node : parent.getChildren()) {
			lines.add(node.getClass().getSimpleName() + " " + id(node, project) + " " + node.getLocation() + node.getSize()
					+ " in " + id(parent, project)
					+ (node instanceof ClassElement ? " " + node.getPropertyValue(ClassElement.DETAIL_PROP) : ""));
			for (ConnectionElement connection : node.getSourceConnections()) {
				lines.add(connection.getClass().getSimpleName() + " " + id(connection.getSource(), project) + " -> "
						+ id(connection.getEndPoint(), project) + " "
						+ (connection.getUML2Element() == null ? "" : project.getModelRoot().getID(connection.getUML2Element())));
			}
			// Each level sorts its own list, and the caller sorts again after merging, so the
			// result does not depend on the order of the children.
			lines.addAll(describe(node, project));
		}
		java.util.Collections.sort(lines);
		return lines;
	}

	private static String id(NodeModelElement node, JupeProject project) {
		// The ID comes from the given project's model root, so the same element in the reloaded
		// model yields the same string.
		return project.getModelRoot().getID(node.getUML2Element());
	}
}
