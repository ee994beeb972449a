package org.jalsatia.plugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.uml2.uml.Model;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class JupePlugin extends AbstractUIPlugin {

	/* The shared instance. */
	private static JupePlugin plugin;

	/**
	 * Constant for a full consistency check command
	 */
	public static final int FULL_CONSISTENCY_CONST = 1;

	/* The plug-in ID */
	private static final String PLUGIN_ID = "org.jalsatia.plugin";

	/**
	 * debug flag, if set true, additional messages will be printed to the standard output
	 */
	private boolean printDebugMessages = true;

	/**
	 * the log for actions and jupe debug messages
	 */
	private JupeLog jupeLog;
	
	/*
	 * the jupe projects known to the plugin
	 */
	private Set<JupeProject> jupeProjects;
	
	/**
	 * The constructor.
	 */
	public JupePlugin() {
		super();
		// Set here so getDefault works as soon as the platform constructs the activator, before
		// start.
		plugin = this;
		this.jupeLog = JupeLog.getJupeLog();
		this.jupeProjects = new HashSet<JupeProject>();
	}

	/**
	 * Returns the shared instance.
	 */
	public static JupePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path -
	 *            the path
	 * @return the image descriptor
	 */
	private static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"org.jalsatia.plugin", path);
	}

	/**
	 * add the JUpe nature to a project
	 * 
	 * @param project -
	 *            the project
	 */
	public void addJupeNature(IProject project) {
		try {
			// Checked first so repeated calls do not append a duplicate nature ID. The nature can
			// only be asked of an open project; a closed or missing one returns below.
			if (project.isOpen() && project.hasNature(JupeNature.NATURE_ID)) {
				// there is already a nature for the project
				return;
			}

			if (!project.exists()) {
				// there is no project with the given name
				return;
			}

			if (!project.isOpen()) {
				// project with given name is closed - wait until it is open
				// again
				return;
			}

			IProjectDescription desc = project.getDescription();
			String[] ids = desc.getNatureIds();
			// New array one longer, e.g. two existing natures give three with the JUpe nature
			// last.
			String[] newIds = new String[ids.length + 1];
			System.arraycopy(ids, 0, newIds, 0, ids.length);
			newIds[ids.length] = JupeNature.NATURE_ID;
			desc.setNatureIds(newIds);
			// Writing the description back is what applies the nature; changing desc alone has no
			// effect.
			project.setDescription(desc, null);
		} catch (CoreException e) {
			throw new JupeExceptionLogOnly(e, "problem while adding jupe nature");
		}
	}

	/**
	 * the id provider
	 * 
	 * @return the ID string
	 */
	public String getID() {
		return "org.jalsatia.plugin";
	}

	/*
	 * Initializes a preference store with default preference values for this
	 * plug-in.
	 */
	protected void initializeDefaultPluginPreferences() {
		// Defaults the model container to the workspace root location as an OS path.
		String workspace = ResourcesPlugin.getWorkspace().getRoot()
				.getRawLocation().toOSString();
		
		this.getPluginPreferences().setDefault(
				"uml2model_container", workspace);
		this.getPluginPreferences().setDefault(
				"uml2model_filename",
				"jupecoremodel.uml");
	}

	/**
	 * create the image resources for jupe
	 * 
	 * @param reg -
	 *            the image registry to be initialised
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		reg.put(ImageNames.GRAPHICS_CLASS, getImageDescriptor(JupeImageDescriptors.CLASS));
		reg.put(ImageNames.GRAPHICS_INTERFACE, getImageDescriptor(JupeImageDescriptors.INTERFACE));
		reg.put(ImageNames.GRAPHICS_PACKAGE, getImageDescriptor(JupeImageDescriptors.PACKAGE));

		reg.put(ImageNames.GRAPHICS_ATTR_PRIV, getImageDescriptor(JupeImageDescriptors.ATTRIBUTE_PRIVATE));
		reg.put(ImageNames.GRAPHICS_ATTR_PROT, getImageDescriptor(JupeImageDescriptors.ATTRIBUTE_PROTECTED));
		reg.put(ImageNames.GRAPHICS_ATTR_PUBL, getImageDescriptor(JupeImageDescriptors.ATTRIBUTE_PUBLIC));

		reg.put(ImageNames.GRAPHICS_METH_PRIV, getImageDescriptor(JupeImageDescriptors.METHOD_PRIVATE));
		reg.put(ImageNames.GRAPHICS_METH_PROT, getImageDescriptor(JupeImageDescriptors.METHOD_PROTECTED));
		reg.put(ImageNames.GRAPHICS_METH_PUBL, getImageDescriptor(JupeImageDescriptors.METHOD_PUBLIC));
		
		reg.put(ImageNames.GRAPHICS_CLASS_DEF, getImageDescriptor(JupeImageDescriptors.INNERCLASS_DEFAULT));
		reg.put(ImageNames.GRAPHICS_CLASS_PUBL, getImageDescriptor(JupeImageDescriptors.INNERCLASS_PUBLIC));
		reg.put(ImageNames.GRAPHICS_CLASS_PRIV, getImageDescriptor(JupeImageDescriptors.INNERCLASS_PRIVATE));
		reg.put(ImageNames.GRAPHICS_CLASS_PROT, getImageDescriptor(JupeImageDescriptors.INNERCLASS_PROTECTED));

		reg.put(ImageNames.GRAPHICS_INTERFACE_DEF, getImageDescriptor(JupeImageDescriptors.INNER_IF_DEFAULT));
		reg.put(ImageNames.GRAPHICS_INTERFACE_PUBL, getImageDescriptor(JupeImageDescriptors.INNER_IF_PUBLIC));
		reg.put(ImageNames.GRAPHICS_INTERFACE_PROT, getImageDescriptor(JupeImageDescriptors.INNER_IF_PROTECTED));
		reg.put(ImageNames.GRAPHICS_INTERFACE_PRIV, getImageDescriptor(JupeImageDescriptors.INNER_IF_PRIVATE));

		reg.put(ImageNames.BUTTON_PACKAGE, getImageDescriptor(JupeImageDescriptors.BUTTON_PACKAGE));
		reg.put(ImageNames.BUTTON_CLASS, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_CLASS));
		reg.put(ImageNames.BUTTON_INTERFACE, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_INTERFACE));
		reg.put(ImageNames.BUTTON_OBJECT, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_OBJECT));
		reg.put(ImageNames.BUTTON_SLOT, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_SLOT));
		reg.put(ImageNames.BUTTON_COMMENT, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_COMMENT));

		reg.put(ImageNames.BUTTON_FIELD_DEF, getImageDescriptor(JupeImageDescriptors.BUTTON_JAVA_DEF_FIELD));
		reg.put(ImageNames.BUTTON_FIELD_PROT, getImageDescriptor(JupeImageDescriptors.BUTTON_FIELD_PROT));
		reg.put(ImageNames.BUTTON_FIELD_PRIV, getImageDescriptor(JupeImageDescriptors.BUTTON_FIELD_PRIV));
		reg.put(ImageNames.BUTTON_FIELD_PUB, getImageDescriptor(JupeImageDescriptors.BUTTON_FIELD_PUBL));

		reg.put(ImageNames.BUTTON_METHOD_DEF, getImageDescriptor(JupeImageDescriptors.BUTTON_METHOD_DEFAULT));
		reg.put(ImageNames.BUTTON_METHOD_PROT, getImageDescriptor(JupeImageDescriptors.BUTTON_METHOD_PROT));
		reg.put(ImageNames.BUTTON_METHOD_PRIV, getImageDescriptor(JupeImageDescriptors.BUTTON_METHOD_PRIV));
		reg.put(ImageNames.BUTTON_METHOD_PUBL, getImageDescriptor(JupeImageDescriptors.BUTTON_METHOD_PUBL));

		reg.put(ImageNames.BUTTON_ASSOCIATION, getImageDescriptor(JupeImageDescriptors.BUTTON_ASSOCIATION));
		reg.put(ImageNames.BUTTON_COMPOSITION, getImageDescriptor(JupeImageDescriptors.BUTTON_COMPOSITION));
		reg.put(ImageNames.BUTTON_AGGREGATION, getImageDescriptor(JupeImageDescriptors.BUTTON_AGGREGATION));
		reg.put(ImageNames.BUTTON_GENERALIZATION, getImageDescriptor(JupeImageDescriptors.BUTTON_GENERALISATION));
		reg.put(ImageNames.BUTTON_INTERFACE_REALIZATION, getImageDescriptor(JupeImageDescriptors.BUTTON_IMPLEMENTATION));

		reg.put(ImageNames.BUTTON_COMMENT_CONNECTION, getImageDescriptor(JupeImageDescriptors.BUTTON_COMMENT_CONN));
		reg.put(ImageNames.BUTTON_DEPENDENCY, getImageDescriptor(JupeImageDescriptors.BUTTON_DEPENDENCY));

		reg.put(ImageNames.ACTION_TRASH, getImageDescriptor(JupeImageDescriptors.ACTION_TRASH));
	}

	/**
	 * this method return the debug flag
	 * 
	 * @return debug flag, true or false
	 */
	public boolean isPrintDebugMessages() {
		return printDebugMessages;
	}

	/**
	 * adds a line to the log list and prints it as well, if defined so
	 * 
	 * @param obj -
	 *            the string that has to be set
	 */
	public void println(Object obj) {
		if (obj != null) {
			// Null objects are dropped silently; everything else is logged and printed only when
			// the debug flag is set.
			jupeLog.addLogEntry(obj.toString(), printDebugMessages);

		}
	}

	/**
	 * removes the JUpe nature from a project
	 * 
	 * @param project -
	 *            the project
	 */
	public void removeJupeNature(IProject project) {
		if (project == null) {
			return;
		}

		if (!project.exists()) {
			// no project with the given name
			return;
		}

		if (!project.isOpen()) {
			// project with given name is closed - wait until it is open again
			return;
		}

		try {
			IProjectDescription desc = project.getDescription();
			String[] ids = desc.getNatureIds();
			for (int i = 0; i < ids.length; i++) {
				// Removes only the first matching ID, then returns.
				if (ids[i].equals(JupeNature.NATURE_ID)) {
					// we found a nature for the JUpe Project - remove it
					String[] newIds = new String[ids.length - 1];
					System.arraycopy(ids, 0, newIds, 0, i);
					// Shifts the tail left over index i; with three IDs and i 1, copies one
					// element from index 2 into index 1.
					System.arraycopy(ids, i + 1, newIds, i, ids.length - i - 1);
					desc.setNatureIds(newIds);
					project.setDescription(desc, null);
					return;
				}
			}
		} catch (CoreException e) {
			throw new JupeExceptionLogOnly(e, "problem while removing jupe nature");

		}
	}

	/**
	 * setter for the debug flag
	 * 
	 * @param printDebugMessages -
	 *            the flag that has to be set
	 */
	public void setPrintDebugMessages(boolean printDebugMessages) {
		this.printDebugMessages = printDebugMessages;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Each known project saves its UML2 model after the superclass has stopped.
		for (JupeProject jupeProject : jupeProjects) {
			jupeProject.saveUML2Model();
		}
		
		// Cleared last so getDefault returns null after shutdown.
		plugin = null;
	}

	/**
	 * @param jupeProject jupe project to be added
	 */
	public void addJupeProject(JupeProject jupeProject) {
		this.jupeProjects.add(jupeProject);
	}
	
	/**
	 * @param jupeProject jupe project to be removed from this collection
	 * @return true, if the set was changed
	 */
	public boolean removeJupeProject(JupeProject jupeProject) {
		return this.jupeProjects.remove(jupeProject);
	}
	
	/**
	 * @return all jupe projects known to the plugin
	 */
	public Set<JupeProject> getJupeProjects() {
		return this.jupeProjects;
	}

	/**
	 * @param project associated IProject instance
	 * @return jupe porject according to IProject instance
	 */
	public JupeProject getJupeProject(IProject project) {
		for (JupeProject jupeProject : this.jupeProjects) {
			// Compares by identity, so a different handle for the same project is not matched.
			if (jupeProject.getProject() == project) {
				return jupeProject;
			}
		}
		return null;
	}

	/**
	 * @param uml2Model the UML2 model of a JUpe project
	 * @return JUpe project according to uml2Model in IProject instance
	 */
	public JupeProject getJupeProject(Model uml2Model) {
		for (JupeProject jupeProject : this.jupeProjects) {
			// Assumes every registered project has a model root; identity comparison again.
			if (jupeProject.getModelRoot().getUML2Model() == uml2Model) {
				return jupeProject;
			}
		}
		return null;
	}

	/**
	 * @param classDiagram class diagram according to editor part
	 * @return the editor for a class diagram
	 */
	public ClassDiagramEditor getEditorForDiagram(ClassDiagram classDiagram) {
		for (JupeProject jupeProject : this.jupeProjects) {
			for (ClassDiagramEditor editor : jupeProject.getEditors()) {
				// Returns the first editor showing this exact diagram object, or null.
				if (editor.getDiagram() == classDiagram) {
					return editor;
				}
			}
		}
		return null;
	}

}
