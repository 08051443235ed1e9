import javax.microedition.lcdui.Graphics;

/**
 * An actor drawn and animated by an AnimationSet: id is the current frame and lastTick the time
 * it started. The AnimationSet moves both on, by frame time in update and by event in onEvent.
 * The bounds take the size of the first frame; interactive false draws mirrored.
 */
final class Widget extends Actor {
	public int id;
	public long lastTick;
	private AnimationSet anims;

	public Widget(AnimationSet set) {
		anims = set;
		id = 0;
		// Starts on timer 1, the clock that update steps frames by: it reads 0 before the timer
		// starts and -1 once it is stopped.
		lastTick = GameUtil.getTimerElapsed(1);
		// Needs a frame 0. The size is taken once here and does not follow later frames.
		bounds.width = anims.getFrameRect(0).width;
		bounds.height = anims.getFrameRect(0).height;
	}

	public final int getId() {
		return id;
	}

	/**
	 * The current frame's box, placed at the widget's position.
	 */
	public final Rect getPosition() {
		// Offsets a copy, never the Rect that getFrameBox returned.
		Rect box = new Rect(anims.getFrameBox(id, interactive));
		box.x += bounds.x;
		box.y += bounds.y;
		return box;
	}

	/**
	 * Jumps to the frame the current frame names for this event; unknown events are ignored.
	 */
	public final void onEvent(int event, long time) {
		anims.jumpToEvent(id, event, time, this);
	}

	public final void update() {
		// Passes this widget so the set can write the new id and lastTick into it.
		anims.advanceFrame(id, lastTick, GameUtil.getTimerElapsed(1), this);
	}

	public final void paint(Graphics g, int x, int y) {
		anims.drawFrame(g, id, x + bounds.x, y + bounds.y, interactive);
	}

	public final void reset() {
	}

	public final void dispose() {
	}
}
