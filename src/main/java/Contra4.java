/*
 * Serves as the MIDlet entry point: startApp hands off to a loader thread, and buildAndShowCanvas
 * creates the single game canvas, starts the game and shows it. Pause and destroy calls forward to
 * the canvas only while it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Contra4 extends MIDlet {
	static Display display = null;
	static GameCanvas gameCanvas = null;

	private boolean started = false;

	public Contra4() {
		display = null;
		gameCanvas = null;
		started = false;
	}

	protected final void startApp() {
		// Loading runs on its own thread so startApp returns at once; the loader is expected to
		// call buildAndShowCanvas.
		Thread thread = new Thread(new LoaderTask(this));
		thread.start();
	}

	public void buildAndShowCanvas() {
		// Repeated calls from the loader return here, so only one canvas is ever built.
		if (started) {
			return;
		}
		started = true;
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		gameCanvas.startGame(this);
		display.setCurrent(gameCanvas);
	}

	public final void pauseApp() {
		if (gameCanvas != null) {
			gameCanvas.hideNotify();
		}
	}

	public void pause() {
		pauseApp();
	}

	public final void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.exit();
			// Cleared after exit so later pause or destroy calls skip the canvas.
			gameCanvas = null;
		}
	}

	public void destroy(boolean unconditional) {
		destroyApp(unconditional);
	}
}
