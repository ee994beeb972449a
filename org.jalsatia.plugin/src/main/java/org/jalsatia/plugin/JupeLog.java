package org.jalsatia.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects log messages of the plugin in a list and prints them to the
 * standard output if requested.
 */

public final class JupeLog {

	private List<String> logList = new ArrayList<String>();
	
	/**
	 * Lazily created singleton without synchronisation; first caller creates it.
	 */
	static JupeLog jupeLog;

	private JupeLog() {
		
	}
	
	public static JupeLog getJupeLog() {
		if (JupeLog.jupeLog == null) {
			JupeLog.jupeLog = new JupeLog();
		}
		return JupeLog.jupeLog;
	}

	public List getJupeLogList() {
		return logList;
	}

	public void addLogEntry(String string, boolean printDebugMessages) {

		// Every message is kept for the plugin's lifetime; the list only grows.
		logList.add(string);
		if (printDebugMessages) {
			System.out.println("[debug] " + string);
		}
	}

}
