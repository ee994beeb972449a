package org.jalsatia.synchronisation.umlchanges;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * adapter that records old values of re-modeled relations: the interface of a
 * removed InterfaceRealization contract and the previous general classifier of a
 * Generalization are pushed onto the UML2ElementStack for later processing.
 */
public class RemoveAdapter extends AdapterImpl
{

	/**
	 * we have to propagate the information forward
	 */
	public void notifyChanged(Notification msg)
	{
		final int type = msg.getEventType();

		// Old values are only pushed onto the stack and nothing pops them here, so the code that
		// consumes them must remove them.
		if (type == Notification.REMOVE)
		{
			// we found a removed InterfaceRealization
			if ((msg.getNotifier() instanceof InterfaceRealization) &&
					(msg.getFeatureID(getTarget().getClass()) == UMLPackage.INTERFACE_REALIZATION__SUPPLIER)
			)
			{
				// The cast assumes the old supplier is always an Interface; any other
				// type throws ClassCastException.
				final Interface interfaceToStore = (Interface) msg.getOldValue();
				UML2ElementStack.getInstance().push(interfaceToStore);
			}
		}
		else if (type == Notification.SET)
		{

			if ((msg.getNotifier() instanceof Generalization) &&
					(msg.getFeatureID(getTarget().getClass()) == UMLPackage.GENERALIZATION__GENERAL)
			)
			{
				// This is the previous general classifier of a Generalization whose general was
				// reset.
				final Classifier generalClassifier = (Classifier) msg.getOldValue();
				UML2ElementStack.getInstance().push(generalClassifier);
			}
		}

	}


}
