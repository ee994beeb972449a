package org.jalsatia.synchronisation.umlchanges;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.UMLPackage;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;

/**
 * in some cases, new objects can be added but not be handled directly
 * because a related object is not present. then we need to install an
 * Adapter that listens for the addition of the missing related object.
 *
 * note that the adapter remains on the object if something goes wrong..
 * this should be caught and handled later.
 */
public class AddAdapter extends AdapterImpl
{

	private AbstractContainerHandler originalHandler;


	public AddAdapter(AbstractContainerHandler originalHandler)
	{
		this.originalHandler = originalHandler;
	}

	/**
	 * assume we have a SET event that matches the addition we are looking for, then handle
	 * again, throwing away the temporary adapter on success.
	 */
	public void notifyChanged(Notification msg)
	{
		final int type = msg.getEventType();

		if (type == Notification.SET)
		{
			// we are waiting for the right notification, now we can get back to where we came from..
			if ((getTarget() instanceof Generalization) || getTarget() instanceof InterfaceRealization)
			{
				// handle a missing Relationship
				if (checkIgnoreForRelationship(msg))
					return;

				checkForRelationship(msg);

			}
			else if (getTarget() instanceof NamedElement)
			{
				// handle a missing NamedElement
				if (checkIgnoreForNamedElement(msg))
					return;

				checkForNamedElement(msg);

			}
			else
			{
				throw new JupeExceptionLogOnly("unexpected target: "+getTarget().getClass().getSimpleName());
			}

			// The adapter detaches itself before handleAdd runs, so later SET events on the target
			// do not trigger the add a second time.
			getTarget().eAdapters().remove(this);
			// This uses the same UML2 blocking around handleAdd as the direct path in
			// AbstractContainerHandler.
			SyncBlock.getInstance().setUml2Blocked(true);
			try {
				originalHandler.handleAdd();
			}
			finally
			{ originalHandler.releaseUml2Block(); }
		}
		else if ((type == Notification.REMOVING_ADAPTER) && (msg.getOldValue().equals(this)))
		{
			// ignore, this is not triggered by the user
		}
		else if ((type == Notification.ADD) && (getTarget() instanceof InterfaceRealization))
		{
			int fid = msg.getFeatureID(msg.getNewValue().getClass());
			if (fid != UMLPackage.INTERFACE_REALIZATION__CLIENT)
			{
				throw new JupeExceptionLogOnly("unexpected feature: "+featureIdToName((EObject) msg.getNotifier(), fid));
			}
		}
		else
		{
			throw new JupeExceptionLogOnly("AddAdapter: only handles SET events, not: "+type+", " + " notifier: "+msg.getNotifier());
		}

	}

	/**
	 * A SET of the nesting package on a Package target is skipped, and the adapter stays attached for a
	 * later SET.
	 */
	private boolean checkIgnoreForNamedElement(Notification msg) {
		int fID = msg.getFeatureID(Element.class);
		if ((getTarget() instanceof org.eclipse.uml2.uml.Package) &&
				(fID == UMLPackage.PACKAGE__NESTING_PACKAGE))
		{
			return true;
		}
		return false;
	}

	private boolean checkIgnoreForRelationship(Notification msg) {
		int fID = msg.getFeatureID(Element.class);
		if ((getTarget() instanceof InterfaceRealization) &&
				(fID == UMLPackage.INTERFACE_REALIZATION__IMPLEMENTING_CLASSIFIER))
		{
			return true;
		}
		return false;
	}


	private void checkForNamedElement(Notification msg) {

		int fId = msg.getFeatureID(Element.class);

		// Only a SET of the name is accepted as the completion of a pending NamedElement.
		if (fId != UMLPackage.NAMED_ELEMENT__NAME)
		{
			throw new JupeExceptionLogOnly("AddAdapter: unexpected feature "+featureIdToName((EObject) msg.getNotifier(), fId));
		}


		if (!(getTarget() instanceof NamedElement))
		{
			throw new JupeExceptionLogOnly("AddAdapter: called for object other than NamedElement: " +
					getTarget().getClass().getSimpleName());
		}

	}

	private void checkForRelationship(Notification msg) {
		int fid = msg.getFeatureID(Element.class);

		// A pending relationship is complete only when its general or its contract is set.
		if ((fid != UMLPackage.GENERALIZATION__GENERAL) && (fid != UMLPackage.INTERFACE_REALIZATION__CONTRACT))
		{
			throw new JupeExceptionLogOnly("AddAdapter: other attribute than 'general' was set: "+featureIdToName((EObject) msg.getNotifier(), fid));
		}


	}


	/**
	 * The id indexes getEAllStructuralFeatures of the notifier's class, so an id outside that list
	 * throws IndexOutOfBoundsException.
	 */
	private String featureIdToName(EObject eNotifier, int fid) {
		return eNotifier.eClass().getEAllStructuralFeatures().get(fid).getName();
	}
}
