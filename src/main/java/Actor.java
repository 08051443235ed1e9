/*
 * Abstract base for drawable game objects. Subclasses must supply update, paint, reset and
 * dispose, while the enter, exit, event and ground hooks default to doing nothing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor {
	public Rect bounds = new Rect();

	public int velocityX = 0;
	public int velocityY = 0;
	public boolean grounded = false;
	public int zOrder;
	public boolean paused;
	public boolean dirty = false;
	public boolean hidden = false;
	public boolean interactive = true;
	public boolean removed = false;

	public abstract void update();

	public void onEnter() {
	}

	public void onExit() {

	}

	public void onEvent(int anEvent) {

	}

	public void placeOnGround(int aGroundHeight) {

	}

	public abstract void paint(Graphics g, int aX, int aY);

	public abstract void reset();

	public abstract void dispose();

	public final void setPosition(int aX, int aY) {
		bounds.x = aX;
		bounds.y = aY;
	}

	/**
	 * Hands back the live rectangle, so changes made through it move or resize this actor.
	 */
	public Rect getBounds() {
		return bounds;
	}
}
