package org.jalsatia.editors.classdiagram;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributes undo, redo, delete and select all of the active class diagram editor to the
 * workbench's Edit menu and keys.
 */
public class ClassDiagramEditorActionBarContributor extends ActionBarContributor
{
  protected void buildActions() {
    addRetargetAction( new UndoRetargetAction() );
    addRetargetAction( new RedoRetargetAction() );
    addRetargetAction( new DeleteRetargetAction() );
  }

  /**
   * Select all gets no retarget action here. Registering its key lets the active editor's own
   * action with this ID serve the workbench command.
   */
  protected void declareGlobalActionKeys() {
    addGlobalActionKey( ActionFactory.SELECT_ALL.getId() );
  }
}
