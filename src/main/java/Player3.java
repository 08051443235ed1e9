/*
 * Models the player as a state machine held in zOrder, with values 0 to 8, that responds to
 * numeric events, moves once per update tick, and draws itself. onEvent and helpers such as
 * startJump, startCharge, startSlide and enterStunned pick the state, velocity and animation.
 * update then runs updateHold, moveDash, slide climbing, the projectile cycle, the timers and
 * platform landing, and steps animations in that order. animIds and animTimes are shared by every
 * method: index 0 is the body set, 1 the leg set and 2 the alternate set, and useBodyAnim chooses
 * between the first pair and the third. All timing reads GameUtil timer 1 in milliseconds.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player3.java The player object.
 */
final class Player3 extends Actor implements Actionable {
	/** The rope speed and maximum length, in tiles. */
	private int ropeSpeed, maxRopeTiles;
	/** The death box. */
	Rect deathBox;
	/** The owner. */
	private LevelScreen owner;
	/** The last action time. */
	private long lastActionTime;
	/** The animation start times. */
	long animTimes[] = new long[3];
	/** The projectile. */
	public Effect projectile;
	/** The death time. */
	private long deathTime;
	/** The defeated. */
	public boolean frozen;
	/** The invuln timer. */
	public long invulnTimer;
	/** The blink toggle. */
	private boolean useBodyAnim, keepExtending, blinkToggle, ropeExtending;
	/** The body anim. */
	private AnimationSet bodyAnim, legAnim, altAnim;
	/** The anim ids. */
	int animIds[] = new int[3];
	/** The unit size. */
	private int unitSize; int stepSize;
	/** Half the unit size. */
	int halfUnit;
	/** The blink effect. */
	Effect blinkEffect;
	/** The ground y. */
	int groundY, floorLimit;
	/** The target y. */
	private int targetY;

	/**
	 * Instantiates a new player.
	 * @param s the unit size
	 * @param k the screen object
	 */
	public Player3(int s, LevelScreen k) {
		// Sizes are derived from the unit by integer division, so unitSize 16 gives halfUnit 8 and
		// stepSize 5, while unitSize 8 gives 4 and 2.
		unitSize = s;
		halfUnit = unitSize / 2;
		stepSize = unitSize / 3;
		owner = k;
		// Timer 1 is started only when it reports zero elapsed, so building a player does not
		// restart a clock that is already running.
		if (GameUtil.getTimerElapsed(1) == 0)
			GameUtil.startTimer();
		keepExtending = false;
		bodyAnim = new AnimationSet();//animation sets
		bodyAnim.load(10);
		legAnim = new AnimationSet();
		legAnim.load(11);
		altAnim = new AnimationSet();
		altAnim.load(12);
		int i;
		for (i = 0; i < 3; i++)
			animIds[i] = 0;
		for (i = 0; i < 3; i++)
			animTimes[i] = GameUtil.getTimerElapsed(1);
		zOrder = 0;
		useBodyAnim = true;
		// The standing box is one sprite-6 frame wide and twice that tall. The state-3 entry in
		// onEvent shrinks it and the state-3 exits rebuild it from unitSize.
		bounds.width = GameUtil.getSprite(6).getFrameWidth();
		bounds.height = bounds.width << 1;
		blinkEffect = new Effect();
		blinkEffect.lifetime = 200;
		blinkEffect.frame = 0;
		blinkEffect.frameCount = 2;
		blinkEffect.startTime = GameUtil.getTimerElapsed(1);
		lastActionTime = 0;
		projectile = new Effect();
		// A projectile startTime of -1 means no projectile. update, paint and hurt all test for
		// this value.
		projectile.startTime = -1;
		deathTime = 0;
		frozen = false;
		// invulnTimer holds a start time while positive and -1 otherwise. update clears it 4000 ms
		// after that start.
		invulnTimer = -1;
		blinkToggle = false;
		// Both values scale with the unit: unitSize 16 gives a speed of 10 and a cap of 60 tiles,
		// and unitSize 8 gives 5 and 30.
		ropeSpeed = 10 * unitSize / 16;
		maxRopeTiles = 60 * unitSize / 16;
		groundY = -1;
		// floorLimit turns the tile cap into pixels using the rope tile (sprite 15) height.
		// updateHold clips rope growth to it.
		floorLimit = GameUtil.getSprite(15).getImageHeight() * maxRopeTiles;
		// All -1 until enterDeathState copies the live bounds into it.
		deathBox = new Rect(-1, -1, -1, -1);
		paused = true;
	}

	/**
	 * On enter.
	 */
	public final void onEnter() {
		// Delegates to reset, so entering resolves a jump, a state-7 fall or a death landing the
		// same way placeOnGround does.
		reset();
	}

	public final void onEvent(int event) {
		// Event 10 is dropped in every state while the level has an exit door, before the state
		// switch is reached.
		if (event == 10 && owner.world.exitDoor != null)
			return;
		// Death is handled before the state switch, so it applies from any state, 8 included.
		if (event == 13) {// death
			enterDeathState();
			return;
		}
		switch (zOrder) {
		case 0:// Movement
		case 1:
			switch (event) {
			case 0:
				resetToIdle();
				break;
			case 15:
				startCharge();
				break;
			case 16:
			case 17:
				break;
			// Body anim 6 is the one stepAnimation advances to 7 and the one getAttackBox turns
			// into a box one unit upward.
			case 1:
				zOrder = 0;
				animIds[0] = 6;
				animIds[1] = 0;
				animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				velocityX = 0;
				break;
			// Only while dirty is set does this enter state 3. The height shrinks to sprite 9's
			// height and y moves down by the difference so the bottom edge stays put; for example,
			// height 48 with a sprite height of 24 adds 24 to y.
			case 2:
				if (dirty) {
					zOrder = 3;
					useBodyAnim = false;
					animIds[2] = 5;
					animTimes[2] = GameUtil.getTimerElapsed(1);
					velocityX = velocityY = 0;
					bounds.width = GameUtil.getSprite(9).getFrameWidth();
					int h = GameUtil.getSprite(9).getImageHeight();
					if (bounds.height > h) {
						int diff = bounds.height - h;
						bounds.height = h;
						bounds.y += diff;
					}
					bounds.x -= bounds.width / 4;
				}
				break;
			case 3:// left
			case 4:
				startWalk(event == 4);
				break;
			// Same as startWalk but with a diagonal body anim. The leg anim restarts only when
			// arriving from another state, so an ongoing walk cycle is not reset.
			case 5:// left
			case 7:// right
				interactive = (event == 7);
				animIds[0] = 2;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				if (zOrder != 1) {
					animIds[1] = 1;
					animTimes[1] = GameUtil.getTimerElapsed(1);
				}
				zOrder = 1;
				velocityX = stepSize * (interactive ? 1 : -1);
				useBodyAnim = true;
				break;
			case 6:// left
			case 8:
				interactive = (event == 8);
				animIds[0] = 4;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				if (zOrder != 1) {
					animIds[1] = 1;
					animTimes[1] = GameUtil.getTimerElapsed(1);
				}
				zOrder = 1;
				velocityX = stepSize * (interactive ? 1 : -1);
				useBodyAnim = true;
				break;
			case 9:// jump
				startJump();
				break;
			// Grapple events start the hook only while airborne. Event 14 is accepted here but not
			// in the air state.
			case 10:// grab grapple start
			case 11:// grab grapple stop
			case 14:
				if (!grounded)
					enterPausedState(event);
				break;
			case 12:// climb
				tryClimb();
				break;
			}
			break;
		// In the air only horizontal speed and the body anim change. Vertical speed is left to
		// whatever drives the fall, and 16 or 17 switch straight to walking.
		case 2: // In air
			switch (event) {
			case 0:
			case 1:
			case 2:
				if (event == 1)
					animIds[0] = 6;
				else
					animIds[0] = 0;
				velocityX = 0;
				break;
			case 3:
			case 5:
			case 6:// left
				if (event == 5)
					animIds[0] = 2;
				else if (event == 6)
					animIds[0] = 4;
				else if (event == 3)
					animIds[0] = 0;
				interactive = false;
				velocityX = -stepSize;
				break;
			case 4:
			case 7:
			case 8:// right
				if (event == 7)
					animIds[0] = 2;
				else if (event == 8)
					animIds[0] = 4;
				else if (event == 4)
					animIds[0] = 0;
				interactive = true;
				velocityX = stepSize;
				break;
			case 10:// grappling hook
			case 11:
				enterPausedState(event);
				break;
			case 16:
				startWalk(true);
				break;
			case 17:
				startWalk(false);
				break;
			}
			break;
		case 3:
			switch (event) {
			case 16:
			case 17:
				// Deliberate fall-through: 16 becomes 4 (right) and 17 becomes 3 (left), so they
				// share the size-restoring code below.
				event = (event == 16) ? 4 : 3;
			case 3:
			case 4:
			case 0:
				// Rebuilds the standing box (1.5 by 3 units, top raised by 2 units) before leaving
				// state 3.
				bounds.x += bounds.width / 4;
				bounds.width = unitSize * 3 / 2;
				bounds.height = unitSize * 3;
				bounds.y -= unitSize << 1;
				if (event == 0)
					resetToIdle();
				else
					startWalk(event == 4);
				break;
			case 6:
			case 8:
				break;
			case 12:// climb
				tryClimb();
				break;
			}
			break;
		case 4:// grappling hook
			switch (event) {
			default:
				break;
			}
			break;
		// In state 5 most events first call startCharge, which zeroes velocityX and sets anims 15
		// and 7. The case then overrides the body anim.
		case 5:
			switch (event) {
			case 0:
				startCharge();
				break;
			case 1:// look up
				startCharge();
				animIds[0] = 19;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			case 2:// look down
				startCharge();
				animIds[0] = 23;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			case 5:// left
			case 7:// right
				startCharge();
				interactive = (event == 7);
				animIds[0] = 17;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			case 6:// left
			case 8:
				startCharge();
				interactive = (event == 8);
				animIds[0] = 21;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			// Any nonzero horizontal speed is raised to a full stepSize with its sign kept. A dash
			// speed of -2 at unitSize 16 therefore jumps at -5.
			case 9:// jump
				if (velocityX > 0)
					velocityX = stepSize;
				else if (velocityX < 0)
					velocityX = -stepSize;
				startJump();
				break;
			case 16:
			case 17:
				// Same 16/17 to 4/3 mapping as state 3, then a dash in that direction.
				event = (event == 16) ? 4 : 3;
			case 3:// left
			case 4:
				startDash(event == 4);
				break;
			// Event 12 drops from state 5 into state 7 with vertical speed zeroed.
			case 12:
				velocityY = 0;
				enterStunned();
				break;
			}
			break;
		// Climbing speed is half of halfUnit per update, 4 px at unitSize 16. update applies it to
		// bounds.y while the state is 6.
		case 6:// sliding
			switch (event) {
			case 0:
				startSlide();
				break;
			case 1:// climb up
				startClimb();
				velocityY = -(halfUnit / 2);
				break;
			case 2:// climb down
				startClimb();
				velocityY = halfUnit / 2;
				break;
			case 3:
			case 5:
			case 6:// left
				// Left-side events are accepted only while interactive is true, and right-side
				// events below only while it is false.
				if (!interactive)
					return;
				startSlide();
				if (event == 5)
					animIds[0] = 34;
				if (event == 3)
					animIds[0] = 36;
				if (event == 6)
					animIds[0] = 38;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			case 4:
			case 7:
			case 8:// right
				if (interactive)
					return;
				startSlide();
				if (event == 7)
					animIds[0] = 34;
				if (event == 4)
					animIds[0] = 36;
				if (event == 8)
					animIds[0] = 38;
				animTimes[0] = GameUtil.getTimerElapsed(1);
				useBodyAnim = true;
				break;
			case 9:// jump off
				if (velocityX > 0)
					velocityX = stepSize;
				else if (velocityX < 0)
					velocityX = -stepSize;
				startJump();
				break;
			}
			break;
		// State 7 only steers horizontally; the grapple and the 16/17 walk events work as they do
		// in the air state.
		case 7:
			switch (event) {
			case 0:
			case 1:
			case 2:
				velocityX = 0;
				break;
			case 3:
			case 5:
			case 6:// left
				interactive = false;
				velocityX = -stepSize;
				break;
			case 4:
			case 7:
			case 8:// right
				interactive = true;
				velocityX = stepSize;
				break;
			case 10:// grappling hook
			case 11:
				enterPausedState(event);
				break;
			case 16:
				startWalk(true);
				break;
			case 17:
				startWalk(false);
				break;
			}
			break;
		case 8: // dead
			break;
		}
}
	/**
	 * Order matters here: the hook and the dash move the player first, so the slide, landing and
	 * animation steps see the updated state and bounds.
	 */
	public final void update() {
		long timerElapsed = GameUtil.getTimerElapsed(1);
		updateHold();
		moveDash();
		Sample anim;
		// While sliding vertically, two one-unit probes sit on the facing side. If the probe above
		// the top finds no flag-32 tile while moving up, the player jumps off; the probe below the
		// bottom ends the slide in idle when moving down.
		if (zOrder == 6 && velocityY != 0) {// Handle vertical movement
			bounds.y += velocityY;
			Rect r = new Rect(bounds);
			r.x += (interactive ? unitSize : -unitSize);
			r.y -= unitSize;
			r.width = r.height = unitSize;
			// determine if at top
			if (velocityY < 0) {
				if (!owner.world.collides(r, (byte) 32)) {
					startJump();
				}
			}
			// determine if at bottom
			r = new Rect(bounds);
			r.x += (interactive ? unitSize : -unitSize);
			r.y += r.height;
			r.height = unitSize;
			if (velocityY > 0) {
				if (!owner.world.collides(r, (byte) 32)) {
					resetToIdle();
				}
			}
		}
		// update projectile
		if (GameUtil.getTimerElapsed(1) - projectile.startTime > projectile.lifetime) {
			projectile.startTime = -1;
		}
		// projectile.color serves as the time of the last step. Every 50 ms the frame moves along
		// 0,1,2,7,11,9,4,3 and wraps, and x follows the matching xPos entry; for example, frame 2
		// becomes 7 with x one width left of bounds. A frame not in the table is not advanced.
		if (projectile.startTime != -1 && GameUtil.getTimerElapsed(1) - projectile.color > 50) {
			int frames[] = { 0, 1, 2, 7, 11, 9, 4, 3 }, xPos[] = { bounds.x + bounds.width, bounds.x + bounds.width, bounds.x, bounds.x - bounds.width, bounds.x - bounds.width, bounds.x - bounds.width, bounds.x, bounds.x + bounds.width };
			for (int i = 0; i < frames.length; i++) {
				if (projectile.frame == frames[i]) {
					if (i + 1 < frames.length) {
						projectile.frame = (byte) frames[i + 1];
						projectile.x = xPos[i + 1];
					} else {
						projectile.frame = (byte) frames[0];
						projectile.x = xPos[0];
					}
					break;
				}
			}
			projectile.color = GameUtil.getTimerElapsed(1);
		}
		// Death becomes final 300 ms after reset switches the death anim to 11 and stamps
		// deathTime. isDefeated reports the resulting flag.
		if (zOrder == 8 && animIds[2] == 11 && timerElapsed - deathTime > 300) {
			frozen = true;
		}
		if (invulnTimer > 0 && GameUtil.getTimerElapsed(1) - invulnTimer > 4000) {
			invulnTimer = -1;
		}
		// State 3 lasts only while dirty is set. When it clears, the standing box is rebuilt and
		// the player is stunned into state 7.
		if (zOrder == 3 && !dirty) {
			bounds.x += bounds.width / 4;
			bounds.width = unitSize * 3 / 2;
			bounds.height = unitSize * 3;
			bounds.y -= unitSize << 1;
			enterStunned();
		}
		// Landing runs outside states 5 and 8, only when not dirty, and only after a cooldown
		// since the last jump or stun: 400 ms, or 800 ms when unitSize is below 16.
		if ((zOrder != 5 && zOrder != 8) && !dirty && GameUtil.getTimerElapsed(1) - lastActionTime > 400 + (unitSize < 16 ? 400 : 0)) {
			Rect playerBox = new Rect(bounds);
			playerBox.x = bounds.x + bounds.width / 2 - unitSize / 4;
			playerBox.width = unitSize / 2;
			playerBox.height = unitSize;
			// The probe is a half-unit-wide strip one unit tall at the top of bounds. The loop
			// does not stop at a match, so when several platforms overlap, the last one sets y.
			for (int i = 0; i < owner.world.platforms.length; i++)
				if (owner.world.platforms[i] != null && TileLayer.overlaps(owner.world.platforms[i].bounds, playerBox)) {
					// Only a falling or still player snaps, to unitSize/8 above the platform top.
					// Standing still gives a charge; moving with a direction key held gives a
					// charge with the matching diagonal; moving with no key gives a dash.
					if (velocityY >= 0) {
						bounds.y = owner.world.platforms[i].bounds.y - unitSize / 8;
						int prevBottomAnim = animIds[0];
						if (velocityX == 0) {
							startCharge();
							// The previous body anim is read before startCharge overwrites it, so
							// look-up (6) is replayed as event 1 in state 5.
							if (prevBottomAnim == 6)
								onEvent(1);
							else if (owner.getAimDirection() == 2)
								onEvent(2);
						} else if (owner.keysHeld[0] || owner.keysHeld[1] || owner.keysHeld[2] || owner.keysHeld[3]) {
							startCharge();
							if (prevBottomAnim == 2)
								onEvent(interactive ? 7 : 5);
							else if (prevBottomAnim == 4)
								onEvent(interactive ? 8 : 6);
						} else
							startDash(interactive);
					}
				}
		}
		// stepFrame returns the next frame and time for one set. Body mode advances the leg and
		// body sets, and otherwise only the alternate set advances.
		if (useBodyAnim) {
			anim = legAnim.stepFrame(animIds[1], animTimes[1], timerElapsed);
			animIds[1] = anim.frame;
			animTimes[1] = anim.time;
			anim = bodyAnim.stepFrame(animIds[0], animTimes[0], timerElapsed);
			animIds[0] = anim.frame;
			animTimes[0] = anim.time;
		} else {
			anim = altAnim.stepFrame(animIds[2], animTimes[2], timerElapsed);
			animIds[2] = anim.frame;
			animTimes[2] = anim.time;
		}
	}

	/**
	 * Paints the player.
	 * @param g the graphics object
	 * @param xOffset the x screen offset to draw onto
	 * @param yOffset the y screen offset to draw onto
	 */
	public final void paint(Graphics g, int xOffset, int yOffset) {
		// While invulnerable, every other paint call returns before drawing, which makes the
		// sprite blink.
		int dy = 0;
		if (invulnTimer > 0) {
			if (blinkToggle) {
				blinkToggle = false;
				return;
			} else
				blinkToggle = true;
		}
		// The walk bob uses the leg anim start time, not the current time: dy is -1 when
		// animTimes[1] mod 600 exceeds 300, so 1350 gives 150 and dy 0.
		if (zOrder == 1)
			dy = (animTimes[1] % 600) > 300 ? -1 : 0;
		if (useBodyAnim) {
			if (!grounded) {
				legAnim.drawFrame(g, animIds[1], xOffset + bounds.x, yOffset + bounds.y, interactive);
			} else {
				// Timer bit 256 is either 0 or 256, so frame 0 is used while that bit is set and
				// frame 1 otherwise, switching every 256 ms. When grounded, sprite 13 replaces the
				// legs here and the alternate set further down.
				int flip = ((GameUtil.getTimerElapsed(1) & 256) > 127) ? 0 : 1;
				GameUtil.getSprite(13).drawFrame(g, ((xOffset + bounds.x)), (yOffset + bounds.y + unitSize * 3 / 2), flip, 6);
			}
			bodyAnim.drawFrame(g, animIds[0], xOffset + bounds.x, yOffset + bounds.y + dy, interactive);
		} else {
			if (!grounded)
				altAnim.drawFrame(g, animIds[2], xOffset + bounds.x, yOffset + bounds.y, interactive);
			else {
				int flip = ((GameUtil.getTimerElapsed(1) & 256) > 127) ? 0 : 1;
				GameUtil.getSprite(13).drawFrame(g, ((xOffset + bounds.x)), (yOffset + bounds.y), flip, 6);
			}
		}
		// attack box effect
		long timeShooting = GameUtil.getTimerElapsed(1) - blinkEffect.startTime;
		// The attack effect shows only within blinkEffect.lifetime of its start and only when
		// getAttackBox is not zero-sized. The frame counter wraps at 128; frame 5 draws sprite 178
		// frame 1 and frame 6 draws sprite 179 frame 0.
		if (timeShooting < blinkEffect.lifetime) {
			Rect r = getAttackBox();
			if (!(r.width == 0 && r.height == 0)) {
				blinkEffect.frame = (byte) (++blinkEffect.frame % 128);
				int flr = 178 + (blinkEffect.frame % 4) / 2;
				int i = blinkEffect.frame % 2;
				GameUtil.getSprite(flr).drawFrame(g, ((xOffset + r.x)), (yOffset + r.y + dy), i, 3);
			}
		}
		// draw shoot box
		if (projectile.startTime != -1) {
			// Frames above 5 are drawn mirrored after subtracting 6, so 7, 9 and 11 reuse frames
			// 1, 3 and 5. The shot sits at mid-height of bounds and is shifted by velocityX.
			int frm = projectile.frame;
			if (frm > 5) {
				frm -= 6;
				GameUtil.getSprite(211).drawFrameMirrored(g, xOffset + projectile.x + velocityX, bounds.y + bounds.height / 2 + yOffset, frm, 6);
			} else
				GameUtil.getSprite(211).drawFrame(g, xOffset + projectile.x + velocityX, bounds.y + bounds.height / 2 + yOffset, frm, 6);
		}
		// The rope is drawn only in state 4 with alt anim 7, 8 or 9. Sprite-15 tiles are stacked
		// upward from one tile above bounds.y until passing groundY; for example, y 200, tile 8
		// and groundY 170 draw at 192, 184 and 176, giving three tiles.
		if (zOrder == 4 && (this.animIds[2] == 7 || this.animIds[2] == 8 || this.animIds[2] == 9)) {
			int uLen = 0, gY = this.bounds.y - GameUtil.getSprite(15).getImageHeight();
			while (gY > this.groundY) {
				GameUtil.getSprite(15).drawFrame(g, this.bounds.x + xOffset + this.altAnim.getFrameBox(this.animIds[2], this.interactive).x + (this.interactive ? 0 : -2), gY + yOffset + this.altAnim.getFrameBox(this.animIds[2], this.interactive).y, 0, 20);
				gY -= GameUtil.getSprite(15).getImageHeight();
				uLen++;
			}
			int fr = 0;
			if (uLen >= 3)
				fr = ((this.animIds[2] == 8 || this.animIds[2] == 9)) ? 2 : 1;
			// The hook head sits above the last tile, using frame 0 when fewer than three tiles
			// were drawn, otherwise 1 for anim 7 and 2 for anims 8 and 9.
			if (uLen != 0) {
				GameUtil.getSprite(14).drawFrame(g, this.bounds.x + xOffset + this.altAnim.getFrameBox(this.animIds[2], this.interactive).x + GameUtil.getSprite(15).getFrameWidth() / 2 + (this.interactive ? 0 : -2), gY + yOffset + this.altAnim.getFrameBox(this.animIds[2], this.interactive).y + GameUtil.getSprite(15).getImageHeight(), fr, 33);
			}
		}
	}

	/**
	 * Call this to put the player on the ground, based on a Y-position.
	 * @param y the y position
	 */
	public final void placeOnGround(int y) {
		// States 2, 7 and 8 pass through reset first, which may change zOrder. A living player is
		// then placed with its top 1.5 units above y.
		if (zOrder == 2 || zOrder == 8 || zOrder == 7)
			reset();
		if (zOrder != 8)
			bounds.y = y - unitSize * 3 / 2;
		else {
			// A dead player is lowered two units only while not yet grounded, so repeated calls
			// after landing do not keep sinking it.
			if (!grounded)
				bounds.y += unitSize << 1;
		}
		grounded = true;
		velocityY = 0;
		Achievements.achievementsChanged = true;
	}

	/**
	 * Call this to reset the player to a grounded state.
	 */
	public final void reset() {
		// Airborne or state-7 players land as idle or walking depending on velocityX, and replay
		// look-up or diagonal anims through onEvent. A dead player with anim 10 switches to 11,
		// stops moving and stamps deathTime.
		if (zOrder == 2 || zOrder == 7) {
			int prevBottomAnim = animIds[0];
			if (velocityX == 0) {
				resetToIdle();
				if (prevBottomAnim == 6)
					onEvent(1);
			} else {
				startWalk(interactive);
				if (prevBottomAnim == 2)
					onEvent(interactive ? 7 : 5);
				else if (prevBottomAnim == 4)
					onEvent(interactive ? 8 : 6);
			}
		} else if (zOrder == 8 && animIds[2] == 10) {
			animIds[2] = 11;
			animTimes[2] = GameUtil.getTimerElapsed(1);
			velocityX = velocityY = 0;
			deathTime = GameUtil.getTimerElapsed(1);
		}
		// Set on every call. It allows event 2 into state 3, blocks the landing check in update,
		// and makes resetToIdle zero vertical speed.
		dirty = true;
	}

	/**
	 * Skipped when dead. Unit-high probes at the top and bottom of bounds are moved one unit
	 * toward the direction of travel, and are left in place when velocityX is 0.
	 */
	public final void dispose() {
		if (zOrder == 8)
			return;
		Rect top = new Rect(bounds), bottom = new Rect(bounds);
		if (velocityX > 0) {
			top.x += unitSize;
			bottom.x += unitSize;
		} else if (velocityX < 0) {
			top.x -= unitSize;
			bottom.x -= unitSize;
		}
		top.height = unitSize;
		bottom.y = (bottom.y + bottom.height - unitSize);
		bottom.height = unitSize;
		// Only when both probes hit flag-32 tiles does the player start sliding.
		if (owner.world.collides(top, (byte) 32) && owner.world.collides(bottom, (byte) 32)) {
			startSlide();
		}
	}

	/**
	 * The probe is one unit tall directly under bounds. A flag-64 tile there nudges the player
	 * down by unitSize/8, restores the standing box if in state 3, and stuns into state 7.
	 */
	private void tryClimb() {
		Rect r = new Rect(bounds);
		r.y = r.y + r.height;
		r.height = unitSize;
		if (owner.world.collides(r, (byte) 64)) {
			bounds.y += unitSize / 8;
			if (zOrder == 3) {
				bounds.x += bounds.width / 4;
				bounds.width = unitSize * 3 / 2;
				bounds.height = unitSize * 3;
				bounds.y -= unitSize << 1;
			}
			enterStunned();
		}
	}

	/** Returns the bounds 
	 */
	public final Rect getBounds() {
		// Returns a copy so callers cannot change bounds. In state 2 only the size is replaced,
		// with sprite 6's dimensions.
		Rect box = new Rect(bounds);
		if (zOrder == 2) {
			box.width = GameUtil.getSprite(6).getFrameWidth();
			box.height = GameUtil.getSprite(6).getImageHeight();
		}
		return box;
	}

	/** Returns the attack bounds 
	 */
	public final Rect getAttackBox() {
		// The origin is the current frame box offset by bounds. Width and height are then reset
		// and set as signed extents, where negative means left or up, and a zero-sized result
		// means no attack.
		Rect box;
		if (useBodyAnim)
			box = new Rect(bodyAnim.getFrameBox(animIds[0], interactive));
		else
			box = new Rect(altAnim.getFrameBox(animIds[2], interactive));
		box.x += bounds.x;
		box.y += bounds.y;
		box.width = 0;
		box.height = 0;
		if (useBodyAnim) {
			if (zOrder == 0 || zOrder == 1 || zOrder == 5 || zOrder == 6) {
				switch (animIds[0]) {
				case 0:
				case 1:
					// At unitSize 16 facing left, anim 2 gives height -112/10, truncated to -11,
					// and width -11 as well.
					box.width = unitSize * (interactive ? 1 : -1);
					break;
				case 2:
				case 17:
					box.height = -unitSize * 7 / 10;
					box.width = unitSize * (interactive ? 1 : -1) * 7 / 10;
					break;
				case 4:
				case 21:
					box.height = unitSize * 7 / 10;
					box.width = unitSize * (interactive ? 1 : -1) * 7 / 10;
					break;
				case 15:
					box.width = unitSize * (interactive ? 1 : -1);
					break;
				case 6:
				case 19:
					box.height = -unitSize;
					break;
				case 23:
					box.height = unitSize;
					break;
				// The slide anims 34 to 38 use the opposite sign to the facing that the other
				// anims use.
				case 34:
					box.height = -unitSize * 7 / 10;
					box.width = unitSize * (interactive ? -1 : 1) * 7 / 10;
					break;
				case 36:
					box.width = unitSize * (interactive ? -1 : 1);
					break;
				case 38:
					box.height = unitSize * 7 / 10;
					box.width = unitSize * (interactive ? -1 : 1) * 7 / 10;
					break;
				}
			}
		} else {
			if (zOrder == 3)
				box.width = unitSize * (interactive ? 1 : -1);
			else if (zOrder == 2) {
				// In state 2 the direction comes from owner.getAimDirection, and facing matters
				// only for aim 0.
				switch (owner.getAimDirection()) {
				case 0:
					box.width = unitSize * (interactive ? 1 : -1);
					break;
				case 1:
					box.height = -unitSize;
					break;
				case 2:
					box.height = unitSize;
					break;
				case 3:
				case 4:
					box.width = unitSize * ((owner.getAimDirection() == 4) ? 1 : -1);
					break;
				case 5:
				case 7:
					box.height = -unitSize * 7 / 10;
					box.width = unitSize * ((owner.getAimDirection() == 7) ? 1 : -1) * 7 / 10;
					break;
				case 6:
				case 8:
					box.height = unitSize * 7 / 10;
					box.width = unitSize * ((owner.getAimDirection() == 8) ? 1 : -1) * 7 / 10;
					break;
				}
			}
		}
		return box;
	}

	/**
	 * Checks if is sliding.
	 * @return true, if  sliding
	 */
	public final boolean isSliding() {
		return (zOrder == 6);
	}

	/**
	 * Enter death state.
	 */
	private void enterDeathState() {
		// Enters state 8 with the alternate death anim 10, which reset later turns into 11 on
		// landing.
		zOrder = 8;
		useBodyAnim = false;
		animIds[2] = 10;
		animTimes[2] = GameUtil.getTimerElapsed(1);
		// Knockback is against the facing. At unitSize 16 facing right, vx is -5 and then -15/4,
		// giving -3; vy is -16 and then -12, or -20 and then -15 when an exit door exists.
		velocityX = (interactive ? (-unitSize / 3) : unitSize / 3);
		if (owner.world.exitDoor == null)
			velocityY = -unitSize;
		else
			velocityY = -unitSize * 5 / 4;
		grounded = false;
		velocityX = velocityX * 3 / 4;
		velocityY = velocityY * 3 / 4;
		// deathBox keeps the full box from before the shrink below, which keeps the bottom edge
		// fixed.
		deathBox = new Rect(bounds);
		int h = GameUtil.getSprite(9).getImageHeight();
		if (bounds.height > h) {
			int diff = bounds.height - h;
			bounds.height = h;
			bounds.y += diff;
		}
	}

	/**
	 * Start jump.
	 */
	private void startJump() {
		zOrder = 2;
		animIds[2] = 0;
		animTimes[2] = GameUtil.getTimerElapsed(1);
		// The launch speed is two halfUnits upward, -16 at unitSize 16. The timestamp starts the
		// landing cooldown in update.
		velocityY = -(halfUnit << 3) / 4;
		dirty = false;
		grounded = false;
		useBodyAnim = false;
		lastActionTime = GameUtil.getTimerElapsed(1);
	}

	/**
	 * Reset to idle.
	 */
	void resetToIdle() {
		animIds[0] = 0;
		animIds[1] = 0;
		animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
		zOrder = 0;
		useBodyAnim = true;
		velocityX = 0;
		// Vertical speed is kept unless dirty is set, so going idle in mid-air does not stop a
		// fall.
		if (dirty)
			velocityY = 0;
	}

	/**
	 * Steps to the next animation frame.
	 */
	public final void stepAnimation() {
		// Lead-in anims are swapped for their follow-up ids (0 to 1, 2 to 3, 15 to 16, and so on)
		// only in states 0, 1, 5 and 6. Other ids are left as they are.
		if (useBodyAnim) {// Change from prefunctory animations
			if (zOrder == 0 || zOrder == 1 || zOrder == 5 || zOrder == 6) {
				switch (animIds[0]) {
				case 0:
					animIds[0] = 1;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 15:
					animIds[0] = 16;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 21:
					animIds[0] = 22;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 17:
					animIds[0] = 18;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 2:
					animIds[0] = 3;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 4:
					animIds[0] = 5;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 6:
					animIds[0] = 7;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 19:
					animIds[0] = 20;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 23:
					animIds[0] = 24;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 34:
					animIds[0] = 35;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 36:
					animIds[0] = 37;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				case 38:
					animIds[0] = 39;
					animTimes[0] = GameUtil.getTimerElapsed(1);
					useBodyAnim = true;
					break;
				}
			}
		} else {
			// In state 3 the alternate anim 5 moves on to 6.
			if (zOrder == 3) {
				if (animIds[2] == 5) {
					useBodyAnim = false;
					animIds[2] = 6;
					animTimes[2] = GameUtil.getTimerElapsed(1);
				}
			}
		}
	}

	/**
	 * Enter stunned.
	 */
	private void enterStunned() {
		// State 7 leaves both velocities untouched, so an airborne player keeps falling. The
		// timestamp delays the next landing check.
		animIds[0] = 0;
		animIds[1] = 23;
		animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
		zOrder = 7;
		useBodyAnim = true;
		lastActionTime = GameUtil.getTimerElapsed(1);
	}

	/**
	 * Start walking.
	 * @param right true to move right, false to move left
	 */
	private void startWalk(boolean right) {
		interactive = right;
		animIds[0] = 0;
		animTimes[0] = GameUtil.getTimerElapsed(1);
		// The leg anim restarts only when entering from another state, so a repeated walk event
		// does not reset the stride.
		if (zOrder != 1) {
			animIds[1] = 1;
			animTimes[1] = GameUtil.getTimerElapsed(1);
		}
		zOrder = 1;
		velocityX = stepSize * (interactive ? 1 : -1);
		useBodyAnim = true;
	}

	/**
	 * Start hold.
	 */
	public final void startHold() {
		// Starts the pull-up (state 4, alt anim 8) unless anim 8 or 9 is already running.
		// updateHold then moves the player toward groundY.
		if (animIds[2] != 8 && animIds[2] != 8 && animIds[2] != 9) {
			zOrder = 4;
			animIds[2] = 8;
			animTimes[2] = GameUtil.getTimerElapsed(1);
			useBodyAnim = false;
			velocityX = 0;
		}
	}

	/**
	 * Enter paused state.
	 * @param event the climb event
	 */
	private void enterPausedState(int event) {
		// Event 10 sets targetY to 0, which turns off the target stop in updateHold, and event 11
		// keeps the rope extending past its cap.
		GameHelper.showTip(4); // Grapple
		switch (event) {
		case 10:// climb to top
			targetY = 0;
			break;
		case 11:// freefall
			keepExtending = true;
			break;
		// The target is measured from the top of the view: 38 px down at unitSize 8 (8*19/4),
		// otherwise four units, 64 px at unitSize 16.
		case 14:// climb to screen top
			if (unitSize == 8)
				targetY = owner.world.getViewRect().y + unitSize * 19 / 4;
			else
				targetY = owner.world.getViewRect().y + (unitSize << 2);
			break;
		}
		zOrder = 4;
		animIds[2] = 7;
		animTimes[2] = GameUtil.getTimerElapsed(1);
		useBodyAnim = false;
		velocityX = 0;
		// The rope end starts one tile above the player's top and is moved by updateHold from
		// there.
		groundY = bounds.y - GameUtil.getSprite(15).getImageHeight();
		ropeExtending = true;
	}

	/**
	 * Start charge.
	 */
	private void startCharge() {
		zOrder = 5;
		animIds[0] = 15;
		animIds[1] = 7;
		animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
		useBodyAnim = true;
		velocityX = 0;
	}

	/**
	 * Start dash.
	 * @param right true to move right, false to move left
	 */
	private void startDash(boolean right) {
		interactive = right;
		animIds[0] = 9;
		animTimes[0] = GameUtil.getTimerElapsed(1);
		animIds[1] = 8;
		animTimes[1] = GameUtil.getTimerElapsed(1);
		zOrder = 5;
		// Dash speed is half a step; at unitSize 16 that is 5/2 = 2, or -2 to the left.
		velocityX = stepSize * (interactive ? 1 : -1) / 2;
		useBodyAnim = true;
	}

	/**
	 * Start slide.
	 */
	private void startSlide() {
		zOrder = 6;
		animIds[0] = 36;
		animIds[1] = 14;
		animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
		useBodyAnim = true;
		// Sliding starts motionless. Only the climb events give it vertical speed.
		velocityX = velocityY = 0;
	}

	/**
	 * Start climb.
	 */
	private void startClimb() {
		// Leaves velocity alone; the state-6 events set velocityY right after calling this.
		animIds[0] = 26;
		animIds[1] = 15;
		animTimes[0] = animTimes[1] = GameUtil.getTimerElapsed(1);
		zOrder = 6;
		useBodyAnim = true;
	}

	/**
	 * Acts only in state 5 with nonzero horizontal speed.
	 */
	public final void moveDash() {
		if (zOrder != 5)
			return;
		if (velocityX == 0)
			return;
		// Scroll mode 0 blocks leftward moves past the limit from the left edge, and mode 2 blocks
		// rightward moves of the right edge past it.
		if (this.owner.world.scrollMode == 0 && bounds.x + velocityX < this.owner.world.limit && velocityX < 0)
			return;
		else if (this.owner.world.scrollMode == 2 && bounds.x + bounds.width + velocityX > this.owner.world.limit && velocityX > 0)
			return;
		bounds.x += velocityX;
		// The probe is a unit square shifted half a unit toward the facing at the top of bounds.
		// Without an overlapping platform the dash ends in state 7 with vertical speed cleared.
		Rect pr = new Rect(bounds);
		pr.x += (interactive ? unitSize : -unitSize) / 2;
		pr.width = pr.height = unitSize;
		for (int i = 0; i < owner.world.platforms.length; i++) {
			if (this.owner.world.platforms[i] != null && TileLayer.overlaps(pr, this.owner.world.platforms[i].bounds))
				return;
		}
		velocityY = 0;
		enterStunned(); // no platform underneath
	}

	/**
	 * Update held position.
	 */
	public final void updateHold() {
		if (zOrder == 4) {
			if (this.animIds[2] == 7) {
				int cDist;
				if (ropeExtending) {
					// While extending, the rope grows by ropeSpeed tiles per frame. The growth is
					// cut short at the first platform it overlaps and capped so the total length
					// stays within floorLimit.
					cDist = ropeSpeed * GameUtil.getSprite(15).getImageHeight();
					// The probe spans from cDist above the foot box down to its bottom. The first
					// platform in array order that overlaps it shortens cDist to reach only that
					// platform's top.
					Rect r = new Rect(getFootBox().x, getFootBox().y - cDist, getFootBox().width, getFootBox().height + cDist);
					for (int i = 0; i < owner.world.platforms.length; i++) {
						if (owner.world.platforms[i] != null && TileLayer.overlaps(owner.world.platforms[i].bounds, r)) {
							cDist -= owner.world.platforms[i].bounds.y - r.y;
							break;
						}
					}
					// For example, with a floorLimit of 480 and a foot box 450 high, a cDist of 80
					// is cut to 30.
					if (getFootBox().height + cDist > floorLimit) {
						cDist -= ((getFootBox().height + cDist) - floorLimit);
					}
					groundY -= cDist;
				} else {
					// Retracting moves the rope end down by the same per-update amount.
					groundY += ropeSpeed * GameUtil.getSprite(15).getImageHeight();
				}
				// A nonzero target clamps the rope end at it and switches straight to the pull-up.
				if (targetY != 0) {
					if (groundY < targetY)
						groundY = targetY;
					if (groundY == targetY) {
						startHold();
						return;
					}
				}
				cDist = bounds.y - groundY;
				// Reaching the maximum length stops extension, unless event 11 set keepExtending. A
				// rope end below the player ends the hook with a stun.
				if (cDist >= GameUtil.getSprite(15).getImageHeight() * maxRopeTiles) {
					if (!keepExtending) {
						ropeExtending = false;
					}
				} else if (cDist < 0) { // moved above ground
					enterStunned();
				}
			} else if (this.animIds[2] == 8 || this.animIds[2] == 9) {
				// moving up
				if (bounds.y > groundY) {
					// The pull-up moves a fixed 25 px per update whatever the unit size.
					bounds.y -= 25;
				} else {
					// The hang depth is 18 px at unitSize 16 (16 + 2) and 12 px at unitSize 8 (8 +
					// 4). The top is set that far above the rope end before charging.
					int hangDepth = 0;
					if (unitSize == 16)
						hangDepth = unitSize + unitSize / 8;
					else
						hangDepth = unitSize + unitSize / 2;
					bounds.y = groundY - hangDepth;
					this.startCharge();
				}
			}
		}
	}

	/**
	 * Takes a hit.
	 * @param damage the hit's damage
	 */
	public final void hurt(int damage) {
		// Damage 999999 kills regardless. Any other hit kills only with no active projectile and
		// no invulnerability, and an already dead player is left as it is.
		if (damage == 999999 || (projectile.startTime == -1 && invulnTimer <= 0)) {
			if (zOrder != 8)
				enterDeathState();
		}
	}

	/**
	 * Gets the foot box.
	 * @return the box beneath the feet
	 */
	public final Rect getFootBox() {
		Rect r = new Rect();
		r.x = bounds.x + bounds.width / 2 - unitSize / 4;
		r.y = groundY;
		r.width = unitSize / 2;
		// The box runs from the rope end down to the top of getBounds, and has zero height while
		// groundY is -1.
		r.height = (groundY == -1) ? 0 : (getBounds().y - groundY);
		return r;
	}

	/**
	 * Checks if is defeated.
	 * @return true, if  defeated
	 */
	public final boolean isDefeated() {
		return frozen;
	}

	/**
	 * Checks if is dead.
	 * @return true, if  dead
	 */
	public final boolean isDead() {
		return (zOrder == 8);
	}

	/**
	 * Gets the death time.
	 * @return the death time
	 */
	public final long getDeathTime() {
		return deathTime;
	}

	/**
	 * Checks if is invulnerable.
	 * @return true, if  invulnerable
	 */
	public final boolean isInvulnerable() {
		return (invulnTimer > 0);
	}

	/**
	 * Gets the meaningful hit box.
	 * @return the collision box
	 */
	public final Rect getHurtBox() {
		// Fixed pixel offsets that do not scale with unitSize: 24 by 8 in state 3, 16 by 16 in the
		// air, and 12 by 24 otherwise.
		if (zOrder == 3)
			return new Rect(bounds.x + 12, bounds.y + 4, 24, 8);
		else if (zOrder == 2) {
			return new Rect(bounds.x + 4, bounds.y + 4, 16, 16);
		}
		return new Rect(bounds.x + 6, bounds.y + 12, 12, 24);
	}

	/**
	 * Gets the draw box.
	 * @return the draw box
	 */
	public final Rect getDrawBox() {
		// In state 3 the box is the standing size the state-3 exits rebuild, so it can differ from
		// the shrunken bounds.
		Rect box = new Rect(bounds);
		if (zOrder == 2) {
			box.width = GameUtil.getSprite(6).getFrameWidth();
			box.height = GameUtil.getSprite(6).getImageHeight();
		} else if (zOrder == 3) {
			box.x += bounds.width / 4;
			box.width = unitSize * 3 / 2;
			box.height = unitSize * 3;
			box.y -= unitSize << 1;
		}
		return box;
	}
}
