package org.jalsatia.plugin.dialogs.resourcetree;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Tree viewer to choose the folder of a new file, with a field for the file name. The result is
 * the handle of the file, which is not created.
 */
public class TreeSelectionCreateDialag extends TreeSelectionChooseDialog {

	/**
	 * Kept again here because the superclass fields are private, and computeResult needs them.
	 */
	private String[] fFileExtensions = null;
	private IProject fProject = null;
	private Text fNameText = null;

	/**
	 * @param shell the shell to open dialog in
	 * @param labelProvider the label provider for displaying resource entries
	 * @param contentProvider the content provider for navigating the resource hierarchy
	 * @param project the project in which the file is created; its root is taken when nothing is selected
	 * @param fileExtensions accepted file extensions, the first is appended to a name that has none of them
	 * @param showType a <code>FileChooseDialog.SHOW_*</code> type of tree
	 */
	public TreeSelectionCreateDialag(Shell shell, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider, IProject project,
			String[] fileExtensions, int showType) {
		super(shell, labelProvider, contentProvider, project, fileExtensions, showType);
		fProject = project;
		fFileExtensions = fileExtensions;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		new Label(result, SWT.NONE).setText(Messages.getString("TreeSelectionCreateDialag.lbl_file_name")); //$NON-NLS-1$
		fNameText = new Text(result, SWT.BORDER);
		fNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// OK is re-evaluated on every edit of the name.
		fNameText.addModifyListener(event -> updateOkButton());
		applyDialogFont(result);
		return result;
	}

	@Override
	public void create() {
		super.create();
		// The OK button exists only after super.create, so this call is what disables OK until a
		// name is entered.
		updateOkButton();
	}

	/**
	 * A selected file gives its name; OK needs a name.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Replaces the parent rule: the selected element never decides OK, only the name field
		// does.
		Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (first instanceof IFile) {
			fNameText.setText(((IFile) first).getName());
		}
		updateOkButton();
	}

	private void updateOkButton() {
		// Null while the button bar is not built yet, such as during createDialogArea.
		if (getOkButton() != null) {
			// A name made only of spaces counts as empty. The name is trimmed again in
			// computeResult.
			getOkButton().setEnabled(fNameText.getText().trim().length() > 0);
		}
	}

	/**
	 * The result is the file of the given name in the selected folder (the folder of a selected file).
	 */
	@Override
	protected void computeResult() {
		Object first = ((IStructuredSelection) getTreeViewer().getSelection()).getFirstElement();
		// With no selection, the file goes in the project root.
		IContainer container = fProject;
		if (first instanceof IFile) {
			container = ((IFile) first).getParent();
		} else if (first instanceof IContainer) {
			container = (IContainer) first;
		}
		String name = fNameText.getText().trim();
		// Matching is case-sensitive. Example with {"xml", "xsd"}: "a" gives "a.xml", "a.xsd"
		// stays, "a.XML" gives "a.XML.xml", "a.txt" gives "a.txt.xml".
		if (fFileExtensions != null && fFileExtensions.length > 0
				&& !Arrays.asList(fFileExtensions).contains(new Path(name).getFileExtension())) {
			name += "." + fFileExtensions[0]; //$NON-NLS-1$
		}
		// getFile only makes a handle; creating the file is left to the caller.
		setResult(Collections.singletonList(container.getFile(new Path(name))));
	}
}
