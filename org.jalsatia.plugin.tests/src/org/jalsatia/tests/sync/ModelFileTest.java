/*
 * Checks that a JupeProject writes its UML2 model to the default model file and, once the
 * container and model-name persistent properties are set, to the folder and file they name. Each
 * time, a fresh JupeProject reading the model back must find the saved package.
 */
package org.jalsatia.tests.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.JupeResources;
import org.jalsatia.tests.TestProjects;
import org.junit.After;
import org.junit.Test;

/**
 * The model file of a project: saved and loaded where the project's properties put it.
 */
public class ModelFileTest {

	@After
	public void tearDown() throws Exception {
		TestProjects.deleteAll();
	}

	@Test
	public void modelSavedAndLoadedAtTheProjectsPlace() throws Exception {
		IProject project = TestProjects.createJavaProject("ModelFile").getProject();
		// The second argument is null in every construction here. A new JupeProject over the same
		// project is what reloads the model from disk.
		JupeProject jupeProject = new JupeProject(project, null);
		jupeProject.getModelFactory().createPackage("saved");
		jupeProject.saveUML2Model();
		assertTrue(project.getLocation().append(JupeResources.DEFAULT_UML_MODEL).toFile().exists());
		assertNotNull(new JupeProject(project, null).getModelFinder().findPackage("saved"));

		// The properties are set only after the first save, so the second save on the same
		// JupeProject must read them at save time. The test expects models/other.uml, relative to
		// the project location.
		project.setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER,
				JupeResources.PROPERTY_PAGE_UML_CONTAINER), "models");
		project.setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER,
				JupeResources.PROPERTY_PAGE_UML_MODEL), "other.uml");
		jupeProject.saveUML2Model();
		assertTrue(project.getLocation().append("models/other.uml").toFile().exists());
		assertNotNull(new JupeProject(project, null).getModelFinder().findPackage("saved"));
	}
}
