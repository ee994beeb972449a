/*
 * Exports the model of chosen .jupe diagrams to one XMI file. init picks the current project from
 * the first resource or Java project in the selection, or else from the active editor's file.
 * addPages then builds a files page and a destination page with that project, so init has to run
 * before addPages. On finish the absolute destination path goes to doFinish. doFinish finds or
 * registers the project's JupeProject, exports the selected diagrams to the file URI, and
 * refreshes the project so the new file shows in the workspace.
 */
package org.jalsatia.plugin.wizards.exports.xmi;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;

public class ExportXMIWizard extends Wizard implements IExportWizard {

    /**
     * Resolved once, when the class is loaded.
     */
    private static final String WIZARD_TITLE = Messages.getString("ExportXMIWizard.page_title");

    private ChooseJupeFilesWizardPage fPageJupeFiles = null;
    private ChooseJupeExpDestWizardPage fPageExportDestination = null;

    /**
     * Stays null when neither the selection nor the active editor yields a project; finishing then
     * does nothing.
     */
    private IProject fCurrentProject = null;

    public ExportXMIWizard() {
        setWindowTitle(WIZARD_TITLE);
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        
        String pageTitleJupeFiles = Messages.getString("ExportXMIWizard.tle_page_choose_jupe_files");
        // Pages show in the order they are added: diagrams first, destination second.
        fPageJupeFiles = new ChooseJupeFilesWizardPage(pageTitleJupeFiles, fCurrentProject);
        addPage(fPageJupeFiles);

        String pageTitleExpDest = Messages.getString("ExportXMIWizard.tle_page_xmi_exp_dest");
        fPageExportDestination = new ChooseJupeExpDestWizardPage(pageTitleExpDest, fCurrentProject);
        addPage(fPageExportDestination);
    }

    private void doFinish(String exportDestination) {
        // Without a project, nothing is exported, yet performFinish still returns true and closes
        // the wizard.
        if (fCurrentProject != null) {
            JupeProject jupeProject = JupePlugin.getDefault().getJupeProject(fCurrentProject);
            // The first export from a project not yet known to the plugin creates its JupeProject
            // and registers it for later lookups.
            if (jupeProject == null) {
                jupeProject = new JupeProject(fCurrentProject, null);
                JupePlugin.getDefault().addJupeProject(jupeProject);
            }
            
            // Built from the absolute path of the destination page, e.g. "/ws/p/out.xmi".
            URI exportDest = URI.createFileURI(exportDestination);
            Collection<IFile> diagrams = fPageJupeFiles.getJupeDiagrams(); 
            // Exports only the model parts of the diagrams currently in the files page's set.
            jupeProject.exportModelSubSet(diagrams, exportDest);
            
            try {
                // A full-depth refresh lets the workspace see the file written outside its API.
                fCurrentProject.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {
                // A failed refresh is only printed; the export itself has already been done.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The first element that is a resource or Java project decides, and later elements are
        // ignored.
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof IResource) {
                fCurrentProject = ((IResource) element).getProject();
                break;
            }
            if (element instanceof IJavaProject) {
                fCurrentProject = ((IJavaProject) element).getProject();
                break;
            }
        }
        // a diagram editor's selection holds edit parts: take the project of the active editor's file
        IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // The editor is used only when the selection gave no project, and only for editors on a
        // workspace file.
        if (fCurrentProject == null && editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
            fCurrentProject = ((IFileEditorInput) editor.getEditorInput()).getFile().getProject();
        }
    }

    @Override
    public boolean performFinish() {
        // Empty when there is no project, in which case doFinish does nothing anyway.
        String exportDestination = fPageExportDestination.getDestination();
        doFinish(exportDestination);
        return true;
    }
}
