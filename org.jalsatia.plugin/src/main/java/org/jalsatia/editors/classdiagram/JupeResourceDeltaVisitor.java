/*
 * Walks a workspace resource delta and records, in boolean flags, whether one watched file was
 * changed, added, removed or moved, along with the destination path of a move. Make one visitor
 * per delta, pass it to the delta's accept method, then read the getters. A flag is only ever set
 * to true, never cleared.
 */
package org.jalsatia.editors.classdiagram;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.IPath;

public class JupeResourceDeltaVisitor implements IResourceDeltaVisitor {

	private IFile fCheckFile = null;
	private boolean fFileChanged = false;
	private boolean fFileAdded = false;
	private boolean fFileRemoved = false;
	private boolean fFileReplaced = false;
	private IPath fReplacedPath = null;

	public JupeResourceDeltaVisitor (IFile checkFile) {
		fCheckFile = checkFile;
	}

	public IPath getReplacedPath () {
		return fReplacedPath;
	}

	public boolean hasFileAdded () {
		return fFileAdded;
	}

	public boolean hasFileChanged () {
		return fFileChanged;
	}

	public boolean hasFileRemoved () {
		return fFileRemoved;
	}

	public boolean hasFileReplaced () {
		return fFileReplaced;
	}

	/**
	 * The three kind checks match the file by equality and require a file resource. A move arrives
	 * as a REMOVED delta with MOVED_TO set, so it sets both the removed and the replaced flags.
	 */
	public boolean visit (IResourceDelta delta) {
		if (delta.getKind() == IResourceDelta.CHANGED) {
			IResource resource = delta.getResource();
			if (resource.getType() == IResource.FILE
					&& resource.equals(fCheckFile)) {
				fFileChanged = true;
			}
		}
		if (delta.getKind() == IResourceDelta.ADDED) {
			IResource resource = delta.getResource();
			if (resource.getType() == IResource.FILE
					&& resource.equals(fCheckFile)) {
				fFileAdded = true;
			}
		}
		if (delta.getKind() == IResourceDelta.REMOVED) {
			IResource resource = delta.getResource();
			if (resource.getType() == IResource.FILE
					&& resource.equals(fCheckFile)) {
				fFileRemoved = true;
			}
		}
		// Only a move of the watched file sets the flag and supplies the path.
		if ((delta.getFlags() & IResourceDelta.MOVED_TO) > 0
				&& delta.getResource().equals(fCheckFile)) {
			fReplacedPath = delta.getMovedToPath();
			fFileReplaced = true;
		}
		// Returning true is needed because file deltas sit beneath their project and folder
		// deltas; returning false would stop the walk before it reaches the file.
		return true; // visit the children
	}
}
