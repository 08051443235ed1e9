/**
 * Runs the MIDlet's start-up on its own thread, so startApp returns at once.
 */
final class LoaderTask implements Runnable {
	private final Contra4 midlet;

	public LoaderTask(Contra4 m) {
		midlet = m;
	}

	public final void run() {
		// The canvas is built on this thread, not on the one that called startApp.
		midlet.buildAndShowCanvas();
	}
}
