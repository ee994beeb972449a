package org.jalsatia.synchronisation.umlchanges;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jalsatia.synchronisation.SemaphoreBlock;

/**
 * a job that will execute the container handler in background, to unblock the GUI
 */
public class AbstractContainerHandlerJob extends WorkspaceJob {

	// the adapter to handle the job for
	AbstractContainerHandler handler;
	// the type to be handled
	int type;

	public AbstractContainerHandlerJob(String name, AbstractContainerHandler handler, int type) {
		super(name);
		this.handler = handler;
		this.type = type;
	}



	/**
	 * Runs switchCases while holding one permit of the shared semaphore, so background handlers
	 * are serialised with the other holders.
	 */
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		SemaphoreBlock.getInstance().acquire(1);

		boolean ret;
		try {
			ret = handler.switchCases(type);
		} finally {
			// The permit is released in finally so that an exception from the handler cannot leave
			// it held.
			SemaphoreBlock.getInstance().release(1);
		}

		// switchCases returns true or throws, so in practice the job reports OK or fails with the
		// exception.
		if (ret)
			return Status.OK_STATUS;
		else
			return Status.CANCEL_STATUS;
	}


}
