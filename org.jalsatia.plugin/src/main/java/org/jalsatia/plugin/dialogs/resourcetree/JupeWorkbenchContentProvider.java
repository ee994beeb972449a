package org.jalsatia.plugin.dialogs.resourcetree;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Extends the super content provider
 */
public class JupeWorkbenchContentProvider extends
		WorkbenchContentProvider {

	private static final String STRING_EMPTY = ""; //$NON-NLS-1$
	private String fNatureId = STRING_EMPTY;

	/**
	 * Constructor
	 * 
	 * @param natureId the project nature
	 */
	public JupeWorkbenchContentProvider(String natureId) {
		super();
		this.fNatureId = natureId;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.model.WorkbenchContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object element) {
		// Open projects having the specified nature (or any open project
		// when no nature is set) show no children
		if (element instanceof IProject) {
			IProject project = (IProject) element;
			try {
				if (project.exists() && project.isOpen()) {
					// A null natureId passed to the constructor throws a NullPointerException
					// here.
					if (fNatureId.equals(STRING_EMPTY)) {
						return new Object[] {};
					} else {
						if (project.hasNature(fNatureId)) {
							return new Object[] {};
						}
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return super.getChildren(element);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.model.WorkbenchContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Projects are always reported as leaves, so they never show an expand arrow; any other
		// element claims children even if it has none.
		if (element instanceof IProject) {
			// do not show project children
			return false;
		}
		return true;
	}

}
