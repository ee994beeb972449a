/*
 * Holds one shared semaphore with a single permit, so each acquire blocks until enough permits are
 * released, and the callers run one at a time.
 */
package org.jalsatia.synchronisation;

import java.util.concurrent.Semaphore;

/**
 * The semaphore that serialises the background handler jobs.
 */
public final class SemaphoreBlock {

	private static final SemaphoreBlock INSTANCE = new SemaphoreBlock();

	private final Semaphore semaphore = new Semaphore(1);

	private SemaphoreBlock() {
	}

	public static SemaphoreBlock getInstance() {
		return INSTANCE;
	}

	public void acquire(int permits) {
		semaphore.acquireUninterruptibly(permits);
	}

	public void release(int permits) {
		semaphore.release(permits);
	}
}
