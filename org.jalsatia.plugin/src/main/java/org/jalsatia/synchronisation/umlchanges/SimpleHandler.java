package org.jalsatia.synchronisation.umlchanges;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * handler that simply processes every notification as a simple message,
 * without distinguishing between events.
 */
public abstract class SimpleHandler extends AdapterImpl
{

	/**
	 * Every notification is passed in without filtering, so the subclass decides which events it
	 * reacts to.
	 */
	public abstract void notifyChanged(Notification msg);


	protected abstract void handleChange();

}
