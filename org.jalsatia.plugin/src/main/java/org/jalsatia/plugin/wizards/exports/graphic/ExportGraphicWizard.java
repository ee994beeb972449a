package org.jalsatia.plugin.wizards.exports.graphic;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.jalsatia.editors.classdiagram.EditorUtil;
import org.jalsatia.plugin.exceptions.JupeException;
import org.jalsatia.plugin.exceptions.JupeExceptionWithPopUp;

/**
 * Writes a class diagram, as its editor draws it, to a PNG file; init ignores both the workbench
 * and the selection.
 */
public class ExportGraphicWizard extends Wizard implements IExportWizard {

    private ExportGraphicWizardPage fPage = null;

    public ExportGraphicWizard() {
        setWindowTitle(Messages.getString("ExportGraphicWizard.window_title"));
    }

    @Override
    public void addPages() {
        fPage = new ExportGraphicWizardPage(Messages.getString("ExportGraphicWizard.tle_page_choose_diagram"));
        addPage(fPage);
    }

    /**
     * Opens the diagram's editor if it is not open, and paints the printable layers of its viewer,
     * in their extent, into the image.
     */
    @Override
    public boolean performFinish() {
        IFile jupeFile = fPage.getJupeDiagram();
        IEditorPart editor = EditorUtil.getOpenEditor(jupeFile, GraphicalViewer.class, false, "");
        try {
            if (editor == null) {
                editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), jupeFile);
            }
        } catch (PartInitException e) {
            throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, e,
                    Messages.getString("ExportGraphicWizard.msg_err_open_editor"));
        }
        GraphicalViewer viewer = editor.getAdapter(GraphicalViewer.class);
        // lays out the figures of a just opened editor
        viewer.flush();
        IFigure layers = ((LayerManager) viewer.getRootEditPart()).getLayer(LayerConstants.PRINTABLE_LAYERS);
        Rectangle extent = ((FreeformFigure) layers).getFreeformExtent();

        Image image = new Image(viewer.getControl().getDisplay(), extent.width, extent.height);
        GC gc = new GC(image);
        SWTGraphics graphics = new SWTGraphics(gc);
        graphics.translate(-extent.x, -extent.y);
        // the colours and font the layers inherit from the viewer's control
        graphics.setBackgroundColor(layers.getBackgroundColor());
        graphics.setForegroundColor(layers.getForegroundColor());
        graphics.setFont(layers.getFont());
        graphics.fillRectangle(extent);
        layers.paint(graphics);
        graphics.dispose();
        gc.dispose();

        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        image.dispose();
        // the folder of the image file is made if it does not exist yet, as the XMI export does
        new File(fPage.getDestination()).getAbsoluteFile().getParentFile().mkdirs();
        loader.save(fPage.getDestination(), SWT.IMAGE_PNG);
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
    
}
