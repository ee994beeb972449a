package org.jalsatia.plugin.dialogs.resourcetree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;

/**
 * Shows the projects of the workspace that have one of the given natures (all projects for an
 * empty nature id), as leaves
 */
public class ProjectContentProvider extends JupeWorkbenchContentProvider {

	private String[] fNatureIds;

	/**
	 * Constructor
	 * 
	 * @param natureIds the project natures, "" for any project
	 */
	public ProjectContentProvider(String[] natureIds) {
		super(""); //$NON-NLS-1$
		this.fNatureIds = natureIds;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (!(element instanceof IWorkspaceRoot)) {
			return super.getChildren(element);
		}
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ((IWorkspaceRoot) element).getProjects()) {
			// fNatureIds must not be null. An empty array makes every project be skipped.
			for (String natureId : fNatureIds) {
				try {
					// An empty id takes every project, closed ones too. Any other id needs the
					// project to be open.
					if (natureId.length() == 0 || (project.isOpen() && project.hasNature(natureId))) {
						projects.add(project);
						// Stops at the first match so that a project is added once even when
						// several natures match.
						break;
					}
				} catch (CoreException e) {
					// A failed nature check skips only this id; the remaining ids are still tried.
					e.printStackTrace();
				}
			}
		}
		return projects.toArray();
	}
}
