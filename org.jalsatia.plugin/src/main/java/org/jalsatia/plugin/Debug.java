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
		public int kind;
		public int type;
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
		entry.type = type;
		entry.resource = resource;
		entry.kind = kind;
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
		Iterator<LogEntry> iter = log.iterator();
		while (iter.hasNext()) {
			LogEntry entry = iter.next();
			// Entries must carry a non-null resource, since its name is read on every entry whose
			// element type matches.
			if (entry.type == type && entry.resource.getName().equals(name)) {
				if (entry.kind == kind) {
					return true;
				}
			}
		}
		return false;
	}

}
