package org.jalsatia.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The JUpe project nature: it installs the {@link JupeBuilder} on the project.
 */
public class JupeNature implements IProjectNature {

	/** ID of the nature, as declared in plugin.xml */
	public static final String NATURE_ID = "org.jalsatia.plugin.jupenature";

	private IProject project;

	/**
	 * adds the JUpe builder to the build spec, behind the Java builder, whose error markers the
	 * JUpe builder checks
	 */
	public void configure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// grow.
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(JupeBuilder.BUILDER_ID)) {
				// The builder is already present, so the description is not written back.
				return;
			}
		}
		ICommand command = desc.newCommand();
		command.setBuilderName(JupeBuilder.BUILDER_ID);
		// Appended last, so the builder runs after the builders already in the spec.
		commands.add(command);
		desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(desc, null);
	}

	/**
	 * removes the JUpe builder from the build spec
	 */
	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));
		// The loop runs over the array, not over the list it removes from, and it removes every
		// matching entry.
		for (ICommand command : desc.getBuildSpec()) {
			if (command.getBuilderName().equals(JupeBuilder.BUILDER_ID)) {
				commands.remove(command);
			}
		}
		desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// The description is written back even when no entry was removed.
		project.setDescription(desc, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
