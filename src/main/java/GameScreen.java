/*
 * Contract for a game screen: per-frame update and painting, start and stop, key handling,
 * attaching a host, and reset.
 */
import javax.microedition.lcdui.Graphics;

public interface GameScreen {

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void start();

	public abstract void stop();

	public abstract boolean keyDown(int keyCode);

	public abstract boolean keyUp(int keyCode);

	public abstract void setScene(ScreenHost host);

	public abstract void reset();
}
