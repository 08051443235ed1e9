import javax.microedition.lcdui.Graphics;

/**
 * The switcher's first screen: its first update asks for "gs_Intro", which opens the logo screen
 * and from there the start chain. Its other methods do nothing, as showNotify calls them at boot.
 */
final class IntroScreen implements GameScreen {
	private ScreenHost host;

	public IntroScreen(ScreenHost owner) {
		setScene(owner);
	}

	public final void setScene(ScreenHost owner) {
		host = owner;
	}

	public final void update() {
		// This runs on every update, so it repeats until the host has switched screens.
		host.showMessage("gs_Intro");
	}

	public final void paint(Graphics g) {
	}

	public final void start() {
	}

	public final void stop() {
	}

	public final boolean keyDown(int keyCode) {
		return false;
	}

	public final boolean keyUp(int keyCode) {
		return false;
	}

	public final void reset() {
	}
}
