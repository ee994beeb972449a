package org.jalsatia.plugin.wizards.exports.graphic;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard with no pages; init ignores both the workbench and the selection.
 */
public class ExportGraphicWizard extends Wizard implements IExportWizard {

    @Override
    public boolean performFinish() {
        // Returning false tells the wizard dialog that finishing did not complete, so the dialog
        // stays open.
        return false;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
    
}
