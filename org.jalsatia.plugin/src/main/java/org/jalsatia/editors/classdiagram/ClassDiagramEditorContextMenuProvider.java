package org.jalsatia.editors.classdiagram;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A simple ContextMenuProvider implementation for graphical editors
 */
class ClassDiagramEditorContextMenuProvider extends ContextMenuProvider {
	/**
	 * Scratch slot for the last action looked up while the menu is built; its value is overwritten
	 * on every build.
	 */
	IAction         action;
	private ActionRegistry actionRegistry;

	/**
	 * Creates a new ContextMenuProvider associated with the given viewer
	 * and a given ActionRegistry. Every ContextMenuProvider is responsible for adding menu
	 * items for actions in the context menu. The actions added in the context menu are looked at
	 * the actionRegistry which contains all actions of an editorPart.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param registry
	 *            the actionRegistry
	 * 
	 * @throws IllegalArgumentException
	 *             if registry is null
	 */
	public ClassDiagramEditorContextMenuProvider (EditPartViewer viewer, ActionRegistry registry) {
		// The super call must come first in a constructor, so the null check follows it. Rejecting
		// null here means buildContextMenu never dereferences a missing registry.
		super(viewer);
		if (registry == null) {
			throw new IllegalArgumentException();
		}
		actionRegistry = registry;
	}

	/**
	 * @see ContextMenuProvider#buildContextMenu(IMenuManager)
	 */
	public void buildContextMenu (IMenuManager menu) {
		// Creates the standard group ids; every appendToGroup below names one of these groups, so
		// this call must come first.
		GEFActionConstants.addStandardActionGroups(menu);

		// Undo, redo and the two delete entries are appended without an enabled check. Only direct
		// edit and the align and match entries are filtered.
		menu.appendToGroup(
				GEFActionConstants.GROUP_UNDO, // target group id
				getAction(ActionFactory.UNDO.getId())); // action to add

		menu.appendToGroup(
				GEFActionConstants.GROUP_UNDO, // target group id
				getAction(ActionFactory.REDO.getId())); // action to add

		menu.appendToGroup(
				GEFActionConstants.GROUP_EDIT,
				getAction(ActionFactory.DELETE.getId()));

		// Looked up by its literal id string, which must equal the id the action was registered
		// under.
		menu.appendToGroup(
				GEFActionConstants.GROUP_EDIT,
				getAction("org.jalsatia.editors.classdiagram.actions.UML2ElementDeleteAction"));

		action = getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT);
		// Direct edit is listed only when it is enabled for the current selection.
		if (action.isEnabled()) {
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}

		MenuManager submenu;
		submenu = new MenuManager("Align");
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_LEFT);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_CENTER);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_RIGHT);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		// The separator splits horizontal alignment (left, center, right) from vertical alignment
		// (top, middle, bottom).
		submenu.add(new Separator());
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_TOP);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_MIDDLE);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.ALIGN_BOTTOM);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		if (!submenu.isEmpty()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, submenu);
		}

		submenu = new MenuManager("Match Width");
		action = getActionRegistry().getAction(GEFActionConstants.MATCH_HEIGHT);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		action = getActionRegistry().getAction(GEFActionConstants.MATCH_WIDTH);
		if (action.isEnabled()) {
			submenu.add(action);
		}
		// The match submenu is appended only when at least one of its two actions is enabled.
		if (!submenu.isEmpty()) {
			menu.appendToGroup(GEFActionConstants.GROUP_REST, submenu);
		}
	}

	private IAction getAction (String actionId) {
		return actionRegistry.getAction(actionId);
	}

	/**
	 * Returns the ActionRegistry associated with this ContextMenuProvider
	 * 
	 * @return the ActionRegistry for this ContextMenuProvider
	 */
	private ActionRegistry getActionRegistry () {
		return actionRegistry;
	}
}
