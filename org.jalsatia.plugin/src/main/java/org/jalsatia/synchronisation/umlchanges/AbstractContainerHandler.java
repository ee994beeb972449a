package org.jalsatia.synchronisation.umlchanges;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Relationship;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.plugin.JupeBuilder;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * handler for events that change content of a UML 2 Container, like Package
 * and Class. only to be used when auto sync is on!
 */
public abstract class AbstractContainerHandler extends AdapterImpl
{

	/**
	 * Holds the notification being handled; the ADD branch of switchCases reads it, so it has to
	 * be set before an ADD event is switched.
	 */
	protected Notification msg;
	protected IProject workspaceProject;
	protected JupeProject jupeProject; 


	protected AbstractContainerHandler(JupeProject prj)
	{
		jupeProject = prj;
		workspaceProject = jupeProject.getProject();
	}

	protected abstract void handleAdd();
	protected abstract void handleRemove();
	protected abstract void handleChange();


	protected void handle(int event)
	{

		// When auto sync is off every event is dropped here, before any blocking or handling
		// happens.
		if (jupeProject.isAutoSync() == false)
		{
			// ignore msgs if auto sync is turned off
			return;
		}

		switchCases(event);
	}

	/**
	 * switch for signals
	 * @param event type
	 * @return true when the event was handled or ignored
	 */
	public boolean switchCases(int event) {

		// handle the events we know
		switch(event) {
		// Each handled event sets the UML2 block while the subclass reacts, and the finally clears
		// it again even when the handler throws.
		case Notification.SET:
			SyncBlock.getInstance().setUml2Blocked(true);
			try {
				handleChange();
			}
			finally
			{ SyncBlock.getInstance().setUml2Blocked(false); }
			break;

		case Notification.REMOVE:
			SyncBlock.getInstance().setUml2Blocked(true);
			try {
				handleRemove();
			}
			finally
			{ releaseUml2Block(); }
			break;


		case Notification.CREATE:
		case Notification.REMOVING_ADAPTER:
			// ignore for now
			break;

		case Notification.ADD:

			// Double notifications of one addition return true before anything is handled or any
			// adapter is attached.
			if (checkForIgnore(msg))
				return true;

			/*
			 * we assume the adapter is attached to the new object and see if we can handle it directly.
			 * if we can not, the UML2Model will fix it later
			 */
			// TODO: check which events reach here

			if ((msg.getNewValue() instanceof NamedElement) && !((msg.getNewValue() instanceof Dependency) || (msg.getNewValue() instanceof Association)))
			{
				// handle the NamedElement
				NamedElement added = (NamedElement) msg.getNewValue();
				// an element moved here is named already; the handler of its old owner has moved its
				// Java source along
				if (added.getName() != null)
					return true;
				added.eAdapters().add(new AddAdapter(this));
			} else if ((msg.getNewValue() instanceof Generalization) || (msg.getNewValue() instanceof InterfaceRealization))
			{
				// handle the Relationship. when the related object is added on the right side,
				// this handler is run again.
				Relationship added = (Relationship) msg.getNewValue();
				added.eAdapters().add(new AddAdapter(this));
			} else
			{ // problem case is probably a Dependency

				SyncBlock.getInstance().setUml2Blocked(true);
				try {
					handleAdd();
				}
				finally
				{ SyncBlock.getInstance().setUml2Blocked(false); }
			}

			break;

		// Multi-valued adds skip the ignore check and the adapter path, and are handed straight to
		// handleAdd.
		case Notification.ADD_MANY:

			SyncBlock.getInstance().setUml2Blocked(true);
			try {
				handleAdd();
			}
			finally
			{ SyncBlock.getInstance().setUml2Blocked(false); }
			break;

		case Notification.REMOVE_MANY:

			SyncBlock.getInstance().setUml2Blocked(true);
			try {
				handleRemove();
			}
			finally
			{ SyncBlock.getInstance().setUml2Blocked(false); }
			break;


		// MOVE, EVENT_TYPE_COUNT and any unknown type throw instead of returning false, so callers
		// never see false from here.
		case Notification.MOVE:
		case Notification.EVENT_TYPE_COUNT:
		default:
			throw new JupeExceptionLogOnly("unexpected event type: " + event);
		}
		return true;
	}

	/**
	 * check if a notification should be ignored for synchronisation, because
	 * it is a double notification of an addition.
	 *
	 * @param msg the notification to check
	 * @return true if the notification is to be ignored
	 */
	private boolean checkForIgnore(Notification msg)
	{
		// The feature id is resolved against the runtime class of the new value, so the compared
		// numbers depend on that class.
		int fID = msg.getFeatureID(msg.getNewValue().getClass());
		if (    (msg.getNotifier() instanceof org.eclipse.uml2.uml.Package) &&
				((fID == UMLPackage.PACKAGE__OWNED_TYPE) ||
						(fID == UMLPackage.PACKAGE__NESTED_PACKAGE) ||
						(fID == UMLPackage.PACKAGE__OWNING_TEMPLATE_PARAMETER)
						)
		)
		{
			JupePlugin.getDefault().println("umlchanges.AbstractContainerHandler: ignoring double notification: " + msg.getNotifier().getClass().getSimpleName() + " " + msg.getNewValue().getClass().getSimpleName() + " " + fID);
			return true;
		}
		// On a Class, an InterfaceRealization arriving through any feature other than
		// interfaceRealization counts as the duplicate.
		if ((msg.getNotifier() instanceof org.eclipse.uml2.uml.Class) &&
				(msg.getNewValue() instanceof InterfaceRealization) &&
				(fID != UMLPackage.CLASS__INTERFACE_REALIZATION))
		{
			JupePlugin.getDefault().println("umlchanges.AbstractContainerHandler: ignoring double) notification: " + msg.getNotifier().getClass().getSimpleName() + " " + msg.getNewValue().getClass().getSimpleName() + " " + fID);
			return true;
		}
		return false;
	}

	/**
	 * Clears the UML2 block only after the Jupe builder has taken the resource delta of the Java
	 * changes made meanwhile, so that they do not come back into the model. The builder is run here
	 * unless the Java side is importing or the thread already holds a scheduling rule (a build).
	 */
	protected void releaseUml2Block()
	{
		try {
			if (!SyncBlock.getInstance().isJavaSourceBlocked() && Job.getJobManager().currentRule() == null)
				workspaceProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, JupeBuilder.BUILDER_ID,
						new HashMap<String, String>(), null);
		} catch (CoreException e) {
			throw new JupeExceptionLogOnly(e, "problem while building " + workspaceProject.getName());
		} finally
		{ SyncBlock.getInstance().setUml2Blocked(false); }
	}

	protected UML2ModelRoot getModelRoot()
	{
		return jupeProject.getModelRoot();

	}

}
