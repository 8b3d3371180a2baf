/*
 * Stand-in for the simulator's HIL engine, which calls the natives of the mock and sends the
 * bytes they flush back to the application. It only keeps what the host side reads back.
 */
package com.is2t.hil;

/**
 * The engine that runs the natives of the mock.
 */
public class HIL {

	private static final HIL INSTANCE = new HIL();

	private byte[] flushedContent = new byte[0];
	private boolean stopped;

	/**
	 * Explicit.
	 */
	private HIL() {
	}

	/**
	 * Returns the one engine.
	 *
	 * @return the engine.
	 */
	public static HIL getInstance() {
		return INSTANCE;
	}

	/**
	 * Sends the given bytes back to the application: a copy of them is kept as the last flushed content.
	 *
	 * @param array
	 *            the application's array.
	 * @param offset
	 *            the index of the first byte to send.
	 * @param length
	 *            the number of bytes to send.
	 */
	public void flushContent(byte[] array, int offset, int length) {
		flushedContent = new byte[length];
		System.arraycopy(array, offset, flushedContent, 0, length);
	}

	/**
	 * Returns the bytes of the last flush, as the application received them.
	 *
	 * @return a copy of the last flushed bytes.
	 */
	public byte[] getFlushedContent() {
		return flushedContent.clone();
	}

	/**
	 * Stops the simulation; the JVM goes on.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Starts the simulation again, as the host does before a new run.
	 */
	public void start() {
		stopped = false;
	}

	/**
	 * Tells whether the simulation was stopped.
	 *
	 * @return {@code true} once {@link #stop()} was called, until {@link #start()}.
	 */
	public boolean isStopped() {
		return stopped;
	}
}
