package org.jalsatia.plugin.dialogs.resourcetree;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Creates a Tree viewer and filter it
 */
public class TreeSelectionChooseDialog extends ElementTreeSelectionDialog
		implements ISelectionChangedListener, IDoubleClickListener {

	private String[] fFileExtensions = null;
	private ViewerFilter filter = null;
	private boolean fIsFolderSelectable = false;
	private IProject fProject = null;
	private int fShowType = FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES;
	/**
	 * The checkbox shows this field, so a checked box means empty folders are shown.
	 */
	private boolean fShowAllFolders = false;

	/**
	 * Use it to initiate this treeviewer on a specific Project element. By
	 * default it shows the full tree from parent.
	 * 
	 * @param shell the shell to open dialog in (may not be <code>null</code>)
	 * @param labelProvider the label provider for displaying resource entries
	 *        (may not be <code>null</code>)
	 * @param contentProvider the content provider for navifating the resource
	 *        hierarchy (may not be <code>null</code>)
	 * @param project the root of the tree to be displayed, note that a
	 *        <code>null</code> here is identical to the workspace root
	 * @param fileExtensions accepted file extensions
	 */
	public TreeSelectionChooseDialog(Shell shell, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider, IProject project,
			String[] fileExtensions) {
		super(shell, labelProvider, contentProvider);
		fProject = project;
		fFileExtensions = fileExtensions;
		setFileFilter();
	}

	/**
	 * Use it to initiate this treeviewer on a specific Project element. By
	 * showType it shows the full tree from parent up to the project level, the
	 * project and subfolders only.
	 * 
	 * @param shell the shell to open dialog in (may not be <code>null</code>)
	 * @param labelProvider the label provider for displaying resource entries
	 *        (may not be <code>null</code>)
	 * @param contentProvider the content provider for navifating the resource
	 *        hierarchy (may not be <code>null</code>)
	 * @param project the root of the tree to be displayed, note that a
	 *        <code>null</code> here is identical to the workspace root
	 * @param fileExtensions accepted file extensions
	 * @param showType type of tree to showType:
	 *        <code>FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES</code>: to
	 *        shows the full tree, includes the projects subfolders and
	 *        resources
	 *        <code>FileChooseDialog.SHOW_PROJECT_SUBFOLDERS_ONLY</code>
	 *        shows the project and its subfolders only
	 *        <code>FileChooseDialog.SHOW_SUBFOLDERS_ONLY</code>: to shows
	 *        the project itself and its subfolders, exclude the resource
	 *        <code>FileChooseDialog.SHOW_WORKSPACE_PROJECTS_ONLY</code> to
	 *        show workspace projects only
	 */
	public TreeSelectionChooseDialog(Shell shell, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider, IProject project,
			String[] fileExtensions, int showType) {
		super(shell, labelProvider, contentProvider);
		fProject = project;
		fFileExtensions = fileExtensions;
		fShowType = showType;
		setFileFilter();
	}

	/**
	 * Use it to initiate this treeviewer on a specific Project element. By
	 * showType it shows the full tree from parent up to the project level, the
	 * project and subfolders only.
	 * 
	 * @param shell the shell to open dialog in (may not be <code>null</code>)
	 * @param labelProvider the label provider for displaying resource entries
	 *        (may not be <code>null</code>)
	 * @param contentProvider the content provider for navifating the resource
	 *        hierarchy (may not be <code>null</code>)
	 * @param project the root of the tree to be displayed, note that a
	 *        <code>null</code> here is identical to the workspace root
	 * @param fileExtensions accepted file extensions
	 * @param showType type of tree to showType:
	 *        <code>FileChooseDialog.SHOW_SUBFOLDERS_RESOURCES</code>: to
	 *        shows the full tree, includes the projects subfolders and
	 *        resources
	 *        <code>FileChooseDialog.SHOW_PROJECT_SUBFOLDERS_ONLY</code>
	 *        shows the project and its subfolders only
	 *        <code>FileChooseDialog.SHOW_SUBFOLDERS_ONLY</code>: to shows
	 *        the project itself and its subfolders, exclude the resources
	 *        <code>FileChooseDialog.SHOW_WORKSPACE_PROJECTS_ONLY</code> to
	 *        show workspace projects only
	 * @param isFolderSelectable if the folders are selectables
	 */
	public TreeSelectionChooseDialog(Shell shell, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider, IProject project,
			String[] fileExtensions, int showType, boolean isFolderSelectable) {
		super(shell, labelProvider, contentProvider);
		fProject = project;
		fFileExtensions = fileExtensions;
		fShowType = showType;
		fIsFolderSelectable = isFolderSelectable;
		setFileFilter();
	}

	/**
	 * Adds a button to decide wheter the empty folders needed to be shown or
	 * not
	 * 
	 * @param parent the composite the button is added to
	 */
	private void addButtonShowAllFolders(Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(Messages.getString("TreeSelectionChooseDialog.lbl_show_all_folders")); //$NON-NLS-1$
		// Checked when empty folders are shown; fShowAllFolders begins as false.
		button.setSelection(fShowAllFolders);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showAllFoldersButtonPressed();
			}
		});
		button.setFont(parent.getFont());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ElementTreeSelectionDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		getTreeViewer().addSelectionChangedListener(this);
		getTreeViewer().addDoubleClickListener(this);
		// expandAll walks the full tree, and with empty folders hidden the filter also walks each
		// folder's contents, so large workspaces open slowly.
		getTreeViewer().expandAll();
		// add the button to show empty folders
		if (fShowType != FileChooseDialog.SHOW_WORKSPACE_PROJECTS_ONLY
				&& fShowType != FileChooseDialog.SHOW_SUBFOLDERS_ONLY) {
			addButtonShowAllFolders(result);
		}
		applyDialogFont(result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		// Double-click only accepts a single element that is also allowed to enable OK; anything
		// else does nothing.
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		if (selection.size() == 1) {
			Object first = selection.getFirstElement();
			if (first instanceof IFile) {
				setSelectionResult(new Object[] { first });
				okPressed();
			} else if (first instanceof IFolder && fIsFolderSelectable) {
				setSelectionResult(new Object[] { first });
				okPressed();
			} else if (first instanceof IProject && fIsFolderSelectable) {
				setSelectionResult(new Object[] { first });
				okPressed();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		boolean enable = false;
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		if (selection.size() == 1) {
			Object first = selection.getFirstElement();
			if (first instanceof IFile) {
				enable = true;
			} else if (first instanceof IFolder && fIsFolderSelectable) {
				enable = true;
			} else if (first instanceof IProject && fIsFolderSelectable) {
				enable = true;
			} else {
				enable = false;
			}
		}
		// OK stays disabled for an empty or multiple selection and for folders or projects when
		// folders are not selectable.
		getOkButton().setEnabled(enable);
	}

	/**
	 * Sets the initial options: can select only one element, select a file
	 * only, sets the file's filter, adds the filter to the viewer
	 */
	private void setFileFilter() {
		// Called from every constructor, before the viewer exists, so the filter is registered
		// before the dialog area is created.
		setAllowMultiple(false);
		setBlockOnOpen(true);
		// Turned off so that doubleClick, not the base class, decides which double-clicks accept
		// the dialog.
		setDoubleClickSelects(false);
		// The null is cast to List so the call resolves to the list constructor; without the cast
		// the call would be ambiguous between the two constructors.
		filter = new FileFilter(fProject, (List<IFile>) null, fShowAllFolders,
				fFileExtensions, fShowType);
		addFilter(filter);
	}

	/**
	 * Handles the show all folders button. Adds and removes the filter to the
	 * TreeViewer
	 */

	private void showAllFoldersButtonPressed() {
		TreeViewer treeViewer = getTreeViewer();

		// remove filter from viewer
		treeViewer.removeFilter(filter);

		// get new filter, but with changed value
		fShowAllFolders = !fShowAllFolders;
		filter = new FileFilter(fProject, (List<IFile>) null, fShowAllFolders,
				fFileExtensions, fShowType);

		// add filter to viewer
		treeViewer.addFilter(filter);
		treeViewer.refresh();
		// Without a project (the workspace root) there is nothing to reveal and select.
		if (fProject != null) {
			treeViewer.reveal(fProject);
			treeViewer.setSelection(new StructuredSelection(fProject));
		}
	}
}
