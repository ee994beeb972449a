package org.jalsatia.plugin.wizards.exports.graphic;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ExportGraphicWizardPage extends WizardPage {

    protected ExportGraphicWizardPage(String pageName) {
        super(pageName);        
    }

    @Override
    public void createControl(Composite parent) {
        
        
    }
    
    @Override
    public boolean isPageComplete() {
        // Uses WizardPage's own completion flag, which starts out true.
        return super.isPageComplete();
    }

}
