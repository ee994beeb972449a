/*
 * Lets the user pick one .jupe diagram from a workspace tree and type or browse for the PNG path
 * it is written to. The tree's selection listener, the text's modify listener and the Browse
 * button all end in checkPage. checkPage sets the error message and completeness from the two
 * inputs. ExportGraphicWizard reads getJupeDiagram and getDestination when Finish is pressed. The
 * page starts incomplete, so Finish stays disabled until both inputs are set.
 */
package org.jalsatia.plugin.wizards.exports.graphic;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jalsatia.plugin.dialogs.resourcetree.FileChooseDialog;
import org.jalsatia.plugin.dialogs.resourcetree.FileFilter;

/**
 * Allows to choose one Jupe diagram of the workspace and the PNG file it is exported to.
 * 
 */
public class ExportGraphicWizardPage extends WizardPage {

    /**
     * Handed to the tree's filter as a bare extension, without a leading dot.
     */
    private static final String FILE_EXTENSION_JUPE = "jupe";
    /**
     * Glob for the Browse dialog's type filter; the chosen name is used as returned.
     */
    private static final String FILTER_PNG = "*.png";

    /**
     * Stays null until a file row is selected, and goes back to null when a folder, project or
     * nothing is selected.
     */
    private IFile fJupeFile = null;
    /**
     * Created in createControl; getDestination reads it, so it must not be called before the
     * control exists.
     */
    private Text fDestination = null;

    protected ExportGraphicWizardPage(String pageName) {
        super(pageName);
        setTitle(Messages.getString("Page_ExportGraphic.page_title"));
        setDescription(Messages.getString("Page_ExportGraphic.page_description"));
        // No check runs until the first event, so no error text shows at first, but Finish is
        // already disabled.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns hold the label, text and Browse button on one row; the tree spans all
        // three through its horizontal span of 3.
        composite.setLayout(new GridLayout(3, false));

        // SWT.SINGLE allows at most one diagram to be chosen.
        TreeViewer resourceTree = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
        resourceTree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        resourceTree.setLabelProvider(new WorkbenchLabelProvider());
        resourceTree.setContentProvider(new WorkbenchContentProvider());
        // Every level is expanded as soon as the input is set, so diagrams deep in folders are
        // visible without clicking.
        resourceTree.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        resourceTree.addFilter(new FileFilter(null, (List<IFile>) null, false, new String[] { FILE_EXTENSION_JUPE },
                FileChooseDialog.SHOW_WORKSPACE_PROJECT_RESOURCES));
        // The workspace root as input lists every project at the top level.
        resourceTree.setInput(ResourcesPlugin.getWorkspace().getRoot());
        resourceTree.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent e) {
                // only .jupe files pass the filter
                Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
                // Any non-file element, or an empty selection where getFirstElement gives null,
                // clears the choice, so checkPage reports the missing diagram.
                fJupeFile = element instanceof IFile ? (IFile) element : null;
                checkPage();
            }
        });

        new Label(composite, SWT.NONE).setText(Messages.getString("Page_ExportGraphic.lbl_image_file"));
        fDestination = new Text(composite, SWT.BORDER);
        fDestination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fDestination.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Runs on every keystroke and also on setText from the Browse button.
                checkPage();
            }
        });
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText(Messages.getString("Page_ExportGraphic.btn_browse"));
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT.SAVE lets the user name a file that does not exist yet.
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setFilterExtensions(new String[] { FILTER_PNG });
                String file = dialog.open();
                // open returns null on cancel; the typed text is then left untouched.
                if (file != null) {
                    // setText fires the modify listener, which re-validates the page.
                    fDestination.setText(file);
                }
            }
        });
        setControl(composite);
    }

    /**
     * The page is complete with a chosen diagram and an image file name; otherwise it shows what
     * is missing.
     */
    private void checkPage() {
        // The diagram is checked first, so when both inputs are missing only the no-diagram
        // message is shown.
        String error = null;
        if (fJupeFile == null) {
            error = Messages.getString("Page_ExportGraphic.msg_error_no_jupe_file_selected");
        } else if (getDestination().length() == 0) {
            error = Messages.getString("Page_ExportGraphic.msg_error_image_file_must_be_set");
        }
        // A null error removes any message left by an earlier check.
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    /**
     * @return the chosen diagram file, or null
     */
    public IFile getJupeDiagram() {
        return fJupeFile;
    }

    /**
     * @return the path of the image file as typed
     */
    public String getDestination() {
        // Leading and trailing spaces are dropped, so " out.png " gives "out.png"; the text is
        // otherwise unchanged and no extension is added.
        return fDestination.getText().trim();
    }
}
