/*
 * Deletes the UML2 elements behind the selected diagram nodes, flow elements and connections,
 * after asking the user to confirm. calculateEnabled caches the selection and enables the action
 * when at least one deletable part is in it. run works on that cached list: it destroys each
 * element through the model factory of the JupeProject passed at construction. It then saves the
 * UML2 model and marks every open diagram's editor dirty.
 */
package org.jalsatia.editors.classdiagram.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.ClassDiagramEditor;
import org.jalsatia.editors.classdiagram.model.ClassDiagram;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.parts.connections.ConnectionEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.FlowElementEditPart;
import org.jalsatia.editors.classdiagram.parts.nodes.NodeEditPart;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.uml2model.UML2ModelFactory;

public class UML2ElementDeleteAction extends SelectionAction {
    
	/**
	 * Assigned as the action id in init.
	 */
	public static final String MY_ID = "org.jalsatia.editors.classdiagram.actions.UML2ElementDeleteAction";

	/**
	 * Filled by calculateEnabled and read by run, so run depends on an earlier enablement check.
	 */
	private List selectedObjects;
	private UML2ModelFactory modelFactory;


	/**
	 * Instantiate a new DeleteAction for the given part.
	 * 
	 * @param part
	 *            The part to operate on
	 */
	public UML2ElementDeleteAction(IWorkbenchPart part, JupeProject jupeProject) {
		// The superclass constructor calls init, which runs before modelFactory is set, so init
		// must not use the factory.
		super(part);
        modelFactory = jupeProject.getModelFactory();
	}

	@Override
	protected void init() {
		super.init();
		setId(MY_ID);
		setText(Messages.getString("UML2ElementDeleteAction.ActionText"));
		setToolTipText(Messages.getString("UML2ElementDeleteAction.ActionToolTipText"));
		ImageRegistry imageRegistry = JupePlugin.getDefault().getImageRegistry();
		setImageDescriptor(imageRegistry.getDescriptor("ACTION_TRASH"));
		// Stays disabled until calculateEnabled sees a deletable part.
		setEnabled(false);
	}

	protected boolean calculateEnabled() {
		selectedObjects = getSelectedObjects();
		if (selectedObjects.isEmpty())
			return false;
		// Only the first object decides whether the selection holds edit parts; a first
		// non-edit-part object disables the action at once.
		if (!(selectedObjects.get(0) instanceof EditPart))
			return false;
        boolean enable = false;
		for (Iterator iter = selectedObjects.iterator(); iter.hasNext();) {
			EditPart part = (EditPart) iter.next();
			// Enabled as soon as one node, field, method, slot or connection is selected. Other parts in the selection
			// are skipped in run().
			if(part instanceof NodeEditPart || part instanceof FlowElementEditPart || part instanceof ConnectionEditPart) {
                enable = true;
                break;
			}
		}
        return enable;
	}

	public void run() {
        // Declining the dialog returns before anything is destroyed or saved.
        boolean continueOperation = 
            MessageDialog.openQuestion(null, 
                    Messages.getString("UML2ElementDeleteAction.ConfirmationMessageTitle"),
                    Messages.getString("UML2ElementDeleteAction.ConfirmationMessageText"));
        if(!continueOperation) {return;}
        JupeProject jupeProject = null;
		for (Iterator iter = selectedObjects.iterator(); iter.hasNext();) {
			EditPart part = (EditPart) iter.next();
            if(part instanceof NodeEditPart || part instanceof FlowElementEditPart || part instanceof ConnectionEditPart) {
                ModelElement modelElement = (ModelElement)part.getModel();
                // The project is taken from the diagram of the first deletable part.
                if(jupeProject == null) {
                    jupeProject = modelElement.getClassDiagram().getJupeProject();
                }
                Element uml2Element = modelElement.getUML2Element();
                // Parts without a backing UML2 element are skipped for destruction.
                if(uml2Element != null) { 
                    modelFactory.destroyElement(uml2Element);
                }
            }
		}
        // The model is saved once, after all deletions, instead of once per element.
        if(jupeProject != null) {
          jupeProject.saveUML2Model();  
        }
        // mark all opened diagrams dirty
        Set<ClassDiagram> openedDiagrams = jupeProject.getOpenedDiagrams();
        // Every open diagram is marked dirty, not only the one holding the selection, because a
        // destroyed element may also be shown in other diagrams.
        for (ClassDiagram diagram: openedDiagrams) {
            ClassDiagramEditor editor = JupePlugin.getDefault().getEditorForDiagram(diagram);
            editor.setDirty(true);
        }
	}
}
