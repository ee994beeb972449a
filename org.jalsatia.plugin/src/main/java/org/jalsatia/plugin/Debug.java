package org.jalsatia.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * The debug class for jupe builder termination test
 * 
 */

public class Debug {
	/*
	 * Hold logged events inside this class
	 */
	private class LogEntry {
		/**
		 * The field named type stores the kind of change and the field named object stores the
		 * element type, as addEntry and hasEntry cross them over.
		 */
		public int type;
		public int object;
		public IResource resource;
	}

	private List<LogEntry> log;

	public Debug() {
		log = new ArrayList<LogEntry>();
	}

	/**
	 * clears all events in the log list
	 */
	public void clearLog() {
		log.clear();
	}

	/**
	 * getter for the log list
	 * 
	 * @return - the log list
	 */
	public List<LogEntry> getLog() {
		// Returns the live list, so callers' changes affect later hasEntry results.
		return log;
	}

	/**
	 * adds an entry to the log list
	 * 
	 * @param type
	 *            - the type of the recognized element
	 * @param kind
	 *            - the kind of change
	 * @param resource
	 *            - the corresponding IResource element
	 */
	public void addEntry(int type, int kind, IResource resource) {
		LogEntry entry = new LogEntry();
		// The type argument goes into the object field and the kind argument into the type field;
		// hasEntry reads them back the same way.
		entry.object = type;
		entry.resource = resource;
		entry.type = kind;
		log.add(entry);
	}

	/**
	 * test if a certain entry is already existing
	 * 
	 * @param type
	 *            - the type of the recognized element
	 * @param kind
	 *            - the kind of change
	 * @param name
	 *            - the name of the resource
	 * @return - true if the element was already registered, false otherwise
	 */
	public boolean hasEntry(int type, int kind, String name) {
		Iterator iter = log.iterator();
		while (iter.hasNext()) {
			LogEntry entry = (LogEntry) iter.next();
			// Entries must carry a non-null resource, since its name is read on every entry whose
			// element type matches.
			if (entry.object == type && entry.resource.getName().equals(name)) {
				if (entry.type == kind) {
					return true;
				}
			}
		}
		return false;
	}

}
