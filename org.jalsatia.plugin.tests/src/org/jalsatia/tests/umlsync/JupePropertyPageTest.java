/*
 * Drives the JUpe property page and the workspace tree dialog through their SWT widgets without a
 * workbench window. Each test builds the controls in a Shell, finds widgets by walking the control
 * tree, and acts on them directly. The page test then opens the project through new JupeProject
 * instances to check where the model file ends up and that auto sync is on.
 */
package org.jalsatia.tests.umlsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.JupePropertyPage;
import org.jalsatia.plugin.dialogs.resourcetree.TreeSelectionChooseDialog;
import org.jalsatia.tests.TestProjects;
import org.junit.After;
import org.junit.Test;

/**
 * What the project property page stores decides where the UML model is saved and loaded, and
 * switches auto sync on.
 */
public class JupePropertyPageTest {

	@After
	public void tearDown() throws CoreException {
		TestProjects.deleteAll();
	}

	/**
	 * Depth first, each parent before its children, so the list follows the widget tree; the page
	 * test relies on this order when it takes the first two Text fields.
	 */
	private static void collect(Composite parent, List<Control> controls) {
		for (Control control : parent.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				collect((Composite) control, controls);
			}
		}
	}

	@Test
	public void storedSettingsPlaceTheModelAndSwitchAutoSyncOn() throws CoreException {
		IProject project = TestProjects.createJavaProject("UmlSyncPage").getProject();
		JupePropertyPage page = new JupePropertyPage();
		page.setElement(project);
		Shell shell = new Shell();
		try {
			// The widgets exist only after createControl, so it must run before collect.
			page.createControl(shell);
			List<Control> controls = new ArrayList<Control>();
			collect(shell, controls);
			List<Text> texts = new ArrayList<Text>();
			// Collects the Text fields in tree order and switches every check box of the page on
			// along the way.
			for (Control control : controls) {
				if (control instanceof Text) {
					texts.add((Text) control);
				} else if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
					((Button) control).setSelection(true);
				}
			}
			// By their order in the tree, the first Text is taken as the container and the second
			// as the model file name.
			texts.get(0).setText("models");
			texts.get(1).setText("shop.uml");
			// performOk must report success; once a JupeProject exists for the project, the model
			// file must sit at models/shop.uml.
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}

		JupeProject created = new JupeProject(project, null);
		assertTrue(project.getLocation().append("models/shop.uml").toFile().exists());
		assertTrue(created.isAutoSync());
		created.getModelFactory().createPackage("shop");
		created.saveUML2Model();
		assertNotNull(new JupeProject(project, null).getModelFinder().findPackage("shop"));
	}

	/** the tree of the whole workspace (no project) takes the check box for all folders */
	@Test
	public void treeWithoutAProjectShowsAllFolders() {
		// No project is given (null) and only uml files are filtered for, with the tree starting
		// at the workspace root.
		TreeSelectionChooseDialog dialog = new TreeSelectionChooseDialog(new Shell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider(), null, new String[] { "uml" });
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.create();
		try {
			List<Control> controls = new ArrayList<Control>();
			collect(dialog.getShell(), controls);
			int checkBoxes = 0;
			for (Control control : controls) {
				if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
					// called directly, as the workbench only logs what a listener throws
					Event click = new Event();
					click.widget = control;
					control.getTypedListeners(SWT.Selection, SelectionListener.class)
							.forEach(listener -> listener.widgetSelected(new SelectionEvent(click)));
					checkBoxes++;
				}
			}
			// Exactly one check box may exist in this dialog, the one for all folders.
			assertEquals(1, checkBoxes);
		} finally {
			dialog.close();
		}
	}
}
