package org.jalsatia.synchronisation;

/**
 * Keeps the two directions of the synchronisation from echoing each other: while the Java
 * sources are read into the UML2 model, the Java source is blocked for the UML2 handlers; while a
 * UML2 handler writes Java, the UML2 model is blocked for the Java side.
 */
public final class SyncBlock {

	private static final SyncBlock INSTANCE = new SyncBlock();

	/**
	 * Volatile, so a flag set on the UI thread is seen by the job threads. It is a plain flag, not
	 * a counter: nested blocks end at the first reset to false.
	 */
	private volatile boolean javaSourceBlocked;

	private volatile boolean uml2Blocked;

	private SyncBlock() {
	}

	public static SyncBlock getInstance() {
		return INSTANCE;
	}

	public boolean isJavaSourceBlocked() {
		return javaSourceBlocked;
	}

	public void setJavaSourceBlocked(boolean blocked) {
		javaSourceBlocked = blocked;
	}

	public boolean isUml2Blocked() {
		return uml2Blocked;
	}

	public void setUml2Blocked(boolean blocked) {
		uml2Blocked = blocked;
	}
}
