/*
 * Runs one boss fight per instance for boss types 0, 4, 5, 6 and 7, all driven by the shared
 * fields. The constructor chooses the sprites, start position, health, reward and part rectangles
 * for the type. Each update call then advances a per-type state machine in m_state: 0 is the
 * starting state, 2 picks the next move, 7 runs an attack and 9 plays the death effects, and type
 * 4 also uses 1 and 8. Elapsed time for each step is measured against timer 1 of GameUtil, from
 * m_animTimer (or m_attackTimer for type 4). getHitRect and onHit handle damage to the boss,
 * checkPlayerHit handles damage to the player, and paint and paintOverlay draw the result. Hit
 * flashes started by applyDamage or onHit are cleared by isCooldownReady while painting.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Controller for boss encounters, implementing Actionable.
 * Orchestrates multi-phase boss fights: arena setup, entrance, attack patterns,
 * hit detection, health management, and defeat sequences.
 * Handles boss types 0, 4, 5, 6 and 7.
 */
final class BossBattle implements Actionable {
	/**
	 * Milliseconds a hit flash lasts before isCooldownReady reports it. The test is strictly
	 * greater than, so with 100 the flash ends on the first paint at least 101 ms after the hit.
	 * The field is static and not final, so one value is shared by every battle.
	 */
	private static int COOLDOWN_EFFECT = 100;
	/**
	 * Level screen whose switcher supplies the save data (difficulty, score stats, maxStage). Type
	 * 7 also writes deathTime into it when a chain kills the player.
	 */
	private LevelScreen m_world;
	protected Player3 m_player;
	/**
	 * Tile layer the fight takes place in. It provides tile size and grid size, actor movement,
	 * shaking and drawing, the owner used to add projectiles and effects, and the platforms and
	 * events arrays that type 7 reads and edits.
	 */
	private TileLayer m_arena;
	private AnimationSet m_bossSprites;
	/**
	 * The boss actor. Its bounds are the boss position in arena coordinates, and its getId value
	 * changes after onEvent calls; update and paint branch on that value.
	 */
	private Widget m_boss;
	private int m_bossType;
	/**
	 * Score added to the saved stats once, in the branch of onHit that starts the defeat.
	 */
	private int m_reward;
	private boolean m_done;
	private boolean m_active;
	/**
	 * When true, getHitRect returns an empty rectangle for every index. Only type 4 sets it, while
	 * the boss is rising and between its two rounds.
	 */
	private boolean m_invuln2;
	private boolean m_defeated;
	private byte m_state;
	/**
	 * Start time of the current timed step. update subtracts it from the timer to get tickDiff, so
	 * resetting it restarts every delay that is measured from it.
	 */
	private long m_animTimer;
	private int m_animStep;
	/**
	 * Sideways wobble per frame for type 4, one tenth of a tile; with 16-pixel tiles this is 1
	 * pixel.
	 */
	private int m_walkStep;
	/**
	 * Vertical step per frame for type 4 rising and sinking, a quarter tile; with 16-pixel tiles
	 * this is 4 pixels.
	 */
	private int m_bobStep;
	/**
	 * Type 4 upper target. A zero-sized rectangle means it is not built yet or has been destroyed;
	 * onHit tests x != 0 to spot the destroyed case.
	 */
	private Rect m_headRect;
	private Rect m_lowerHotspot;
	/**
	 * Part rectangles. For types 0 and 5 the x and y values are offsets added to the boss bounds.
	 * For type 7 they are absolute arena positions of the body base, hit area and the two arms.
	 * For type 6 only the width and height of m_rect1 are used.
	 */
	private Rect m_rect1;
	private Rect m_rect2;
	private Rect m_rect3;
	private Rect m_rect4;
	/**
	 * Type 4 round number, 1 or 2. It picks which hotspots exist and how high the boss rises.
	 */
	private int m_round;
	/**
	 * Type 4 timer used to space attacks; it is restarted when rising ends and after each check or
	 * shot.
	 */
	private long m_attackTimer;
	private int m_targetX;
	private int m_targetY;
	private int m_unitSize;
	private int m_cols;
	private int m_rows;
	/**
	 * Side or direction selector. It starts at -1, so the first (m_fx + 1) % 2 for type 5 gives 0.
	 * Type 6 uses -1, 0 and 1 to plan its walks, and type 7 stores the arm that starts its chain
	 * first.
	 */
	private int m_fx;
	private boolean m_acting;
	/**
	 * Step counter whose meaning depends on the attack: slams done for type 0, shots fired for
	 * types 0 and 5, turns since the last walk for type 6, or the circling angle for type 7.
	 */
	private int m_counter;
	/**
	 * For types 5 and 7, onHit sets this to 1 to ask state 2 for a counter-attack. For type 0 it
	 * marks that the current slam has landed.
	 */
	private int m_pending;
	/**
	 * Per-part sub-phase. Type 5 uses one entry. Type 7 uses one entry per arm: 0 idle, 1
	 * extending, 2 waiting, 3 retracting, 4 breaking apart, 5 platform shown, 8 finished. Entry 0
	 * also steps the flying attack.
	 */
	private byte[] m_subState;
	/**
	 * Type 7 chain links for each arm, in spawn order. Element 0 is the head, which takes damage
	 * and leads the path.
	 */
	private Vector[] m_chains;
	/**
	 * Type 7 health of each chain head. Entry 0 is also reused as the health of the flying body.
	 */
	private int[] m_armHealth;
	private boolean[] m_chainFlashActive;
	private long[] m_chainFlashTimer;
	/**
	 * Type 7 link speed, half a tile per frame.
	 */
	private int m_chainSpeed;
	/**
	 * Last barrel rolled by type 0. The walk attack waits until it is dead before choosing the
	 * next move.
	 */
	private Projectile m_barrel;
	/**
	 * Type 7 platforms placed in the last two slots of the arena platforms array while an arm is
	 * broken.
	 */
	private Trigger[] m_armPlatforms;
	/**
	 * Type 7 per-arm flag flipped on every paint call, so the marker over a broken arm is drawn on
	 * alternate frames.
	 */
	private boolean[] m_blink;
	/**
	 * Health of hit slot 0. This is the only health doubled on difficulty 1, and most defeat
	 * checks test it below 1.
	 */
	private int m_bossHealth;
	/**
	 * Health of hit slot 1, used by type 4 for its second hotspot.
	 */
	private int m_bossHealth1;
	private long m_hitFlashTimer1;
	private long m_hitFlashTimer2;
	private boolean m_hitFlashActive;
	private boolean m_hitFlashActive2;
	private boolean m_slamPending;
	private boolean m_stopped;
	/**
	 * Type 0 starts with this set; while it is true, paint does not go on to paintOverlay.
	 */
	protected boolean m_dormant;
	/**
	 * Type 0 target x positions for the boss center, one per slam, indexed by m_counter 0 to 5.
	 */
	private int[] m_slamX;

	// Check if a boss part has just finished its hit flash (returns true once)
	private boolean isCooldownReady(int index) {
		// Each index maps to a separate flag and start time: 0 and 1 are the two boss hit flashes,
		// 2 and 3 the two chain heads. Once more than COOLDOWN_EFFECT ms have passed since a hit,
		// the flag is cleared and true is returned, so the caller skips the part for that one
		// frame; at all other times this gives false and callers draw the part normally.
		long elapsed = GameUtil.getTimerElapsed(1);
		if (index == 0 && m_hitFlashActive && elapsed - m_hitFlashTimer1 > COOLDOWN_EFFECT) {
			m_hitFlashActive = false;
			return true;
		} else if (index == 1 && m_hitFlashActive2 && elapsed - m_hitFlashTimer2 > COOLDOWN_EFFECT) {
			m_hitFlashActive2 = false;
			return true;

		} else if (index == 2 && m_chainFlashActive[0] && elapsed - m_chainFlashTimer[0] > COOLDOWN_EFFECT) {
			m_chainFlashActive[0] = false;
			return true;

		} else if (index == 3 && m_chainFlashActive[1] && elapsed - m_chainFlashTimer[1] > COOLDOWN_EFFECT) {
			m_chainFlashActive[1] = false;
			return true;

		}

		return false;
	}

	/**
	 * Hits to slot 0 go to m_bossHealth and any other slot goes to m_bossHealth1. The flash start
	 * time is only recorded when no flash is running, so quick repeated hits do not extend it.
	 * Health can go below zero; callers test for values under 1.
	 */
	private void applyDamage(int damage, int slot) {

		long timer = GameUtil.getTimerElapsed(1);
		if (slot == 0) {
			if (!m_hitFlashActive) {
				m_hitFlashActive = true;
				m_hitFlashTimer1 = timer;
			}
			m_bossHealth -= damage;
		} else {
			if (!m_hitFlashActive2) {
				m_hitFlashActive2 = true;
				m_hitFlashTimer2 = timer;
			}
			m_bossHealth1 -= damage;
		}
		if (m_bossType != 6 && m_bossType != 5 || slot != 1) {
			return;
		}

	}

	/**
	 * Initialize boss battle for the given boss type. Each boss gets unique
	 * arena layout, health, reward, and attack pattern setup.
	 * 
	 * @param type  boss type index
	 * @param player reference to player state
	 * @param arena reference to the arena tile layer
	 * @param world reference to the level screen
	 * @param trigger bounds of the boss trigger, used to place the boss
	 */
	public BossBattle(int type, Player3 player, TileLayer arena, LevelScreen world, Rect trigger) {
		m_bossType = type;
		m_player = player;
		m_arena = arena;
		m_world = world;
		new Rect();
		m_stopped = false;
		m_done = false;
		m_dormant = false;
		m_defeated = false;
		m_slamPending = false;
		m_boss = null;
		m_state = 0;
		// Set here so the first tickDiff in update is measured from construction.
		m_animTimer = GameUtil.getTimerElapsed(1);
		m_hitFlashTimer1 = 0L;
		m_hitFlashTimer2 = 0L;
		m_fx = -1;
		// All arena sizes below are in tiles of m_unitSize pixels; the arena is m_cols *
		// m_unitSize pixels wide.
		m_unitSize = m_arena.tileSize();
		m_cols = m_arena.getColumns();
		m_rows = m_arena.getRows();
		m_animStep = 0;
		m_walkStep = m_unitSize / 10;
		m_bobStep = m_unitSize / 4;
		m_invuln2 = false;
		m_attackTimer = 0L;
		m_round = 1;
		m_bossSprites = new AnimationSet();
		GameUtil.getScreenWidth();

		// Boss type determines spritesheets, arena layout, health, and reward
		switch (m_bossType) {
			case 0: {
				m_bossSprites.load(62);
				m_boss = new Widget(m_bossSprites);
				// Centers the frame width of sprite 46 in the arena and sets the image bottom on
				// the trigger top. Example: 20 columns of 16 pixels and a 64-pixel frame give x =
				// 160 - 32 = 128.
				m_boss.setPosition(
						(m_cols * m_unitSize) / 2 - GameUtil.getSprite(46).getFrameWidth() / 2,
						trigger.y - GameUtil.getSprite(46).getImageHeight());
				m_boss.interactive = true;
				m_boss.hidden = true;
				m_bossHealth = 200;
				m_reward = 15000;
				// m_rect1 and m_rect2 are centered inside the sprite 46 frame. m_rect3 and m_rect4
				// sit half over the left and right frame edges two tiles down; they are the hands
				// that checkPlayerHit tests.
				m_rect1 = new Rect((GameUtil.getSprite(46).getFrameWidth() - GameUtil.getSprite(47).getFrameWidth()) / 2, m_unitSize * 3
						- GameUtil.getSprite(47).getImageHeight(), GameUtil.getSprite(47).getFrameWidth(),
						GameUtil.getSprite(47).getImageHeight());
				m_rect2 = new Rect((GameUtil.getSprite(46).getFrameWidth() - GameUtil.getSprite(48).getFrameWidth()) / 2, m_unitSize * 3 / 2,
						GameUtil.getSprite(48).getFrameWidth(), GameUtil.getSprite(48).getImageHeight());
				m_rect3 = new Rect(-GameUtil.getSprite(49).getFrameWidth() / 2, m_unitSize << 1,
						GameUtil.getSprite(49).getFrameWidth(), GameUtil.getSprite(49).getImageHeight());
				m_rect4 = new Rect(GameUtil.getSprite(46).getFrameWidth() - GameUtil.getSprite(49).getFrameWidth() / 2, m_unitSize << 1,
						GameUtil.getSprite(49).getFrameWidth(), GameUtil.getSprite(49).getImageHeight());
				// x positions (boss center) where the hands slam down, alternating sides
				m_slamX = new int[6];
				// Even entries step leftwards from the right side and odd entries step rightwards
				// from the left, closing in on the middle. With 20 columns of 16 pixels the values
				// are 256, 96, 224, 128, 192, 160.
				m_slamX[0] = (4 * m_unitSize * m_cols) / 5;
				m_slamX[1] = (3 * m_unitSize * m_cols) / 10;
				m_slamX[2] = (7 * m_unitSize * m_cols) / 10;
				m_slamX[3] = (2 * m_unitSize * m_cols) / 5;
				m_slamX[4] = (3 * m_unitSize * m_cols) / 5;
				m_slamX[5] = (m_unitSize * m_cols) / 2;
				m_dormant = true;
				break;
			}

			case 4: {
				m_headRect = new Rect(0, 0, 0, 0);
				m_lowerHotspot = new Rect(0, 0, 0, 0);
				m_bossSprites.load(63);
				// The boss starts at the arena bottom (y = rows times tile size), hidden below the
				// floor. Update state 1 raises it, and its width and height come from sprite 236
				// because paint draws that sprite directly.
				m_arena.lockX = true;
				m_boss = new Widget(m_bossSprites);
				m_boss.setPosition(trigger.x + m_unitSize * 5 / 2, m_rows * m_unitSize);
				m_boss.bounds.width = GameUtil.getSprite(236).getFrameWidth();
				m_boss.bounds.height = GameUtil.getSprite(236).getImageHeight();
				m_boss.interactive = false;
				m_boss.hidden = true;
				// Both hotspots start at zero size and cannot be hit until rising ends in state 1.
				m_invuln2 = true;
				m_bossHealth = 50;
				m_bossHealth1 = 50;
				m_reward = 10000;
				break;
			}

			case 5: {
				m_bossSprites.load(65);
				m_boss = new Widget(m_bossSprites);
				// The right frame edge of sprite 53 sits at 9.5 tiles. The y value starts above
				// the arena by the heights of sprites 53 and 56, and state 1 lowers the boss into
				// view.
				int x = m_unitSize * 19 / 2 - GameUtil.getSprite(53).getFrameWidth();
				m_boss.setPosition(x, -GameUtil.getSprite(53).getImageHeight() -
						GameUtil.getSprite(56).getImageHeight());
				m_boss.interactive = true;
				m_boss.hidden = true;
				m_bossHealth = 200;
				m_reward = 15000;
				m_rect1 = new Rect(m_unitSize * 3 / 2, -m_unitSize, GameUtil.getSprite(54).getFrameWidth(),
						GameUtil.getSprite(54).getImageHeight());
				m_rect2 = new Rect(m_unitSize / 8, (m_unitSize * 7) / 2 + 1, GameUtil.getSprite(55).getFrameWidth(),
						GameUtil.getSprite(55).getImageHeight());
				m_rect3 = new Rect((m_unitSize * 7) / 2, m_unitSize << 3, GameUtil.getSprite(56).getFrameWidth(),
						GameUtil.getSprite(56).getImageHeight());
				m_rect4 = new Rect((m_unitSize * 13) / 8, (m_unitSize * 31) / 8, GameUtil.getSprite(57).getFrameWidth(),
						GameUtil.getSprite(57).getImageHeight());
				m_subState = new byte[1];
				break;
			}

			case 6: {
				m_bossSprites.load(64);
				m_boss = new Widget(m_bossSprites);
				// Starts 36 tiles across with the image bottom at row 20. State 1 walks it left
				// into the arena.
				m_boss.setPosition(36 * m_unitSize, 20 * m_unitSize - GameUtil.getSprite(52).getImageHeight());
				m_boss.hidden = true;
				m_boss.interactive = false;
				m_dormant = false;
				// A strip 9 tiles wide and 2 tall. getHitRect uses its size to place a hit area at
				// the right end of the boss.
				m_rect1 = new Rect(m_boss.bounds.width - m_unitSize * 9, 0, m_unitSize * 9, m_unitSize << 1);
				m_bossHealth = 150;
				m_reward = 15000;
				break;

			}

			case 7: {
				m_bossSprites.load(66);
				m_boss = new Widget(m_bossSprites);
				// Centered horizontally, with its top 3.5 tiles down. Update returns it to this y
				// after each flying attack.
				m_boss.setPosition((m_cols * m_unitSize - GameUtil.getSprite(58).getFrameWidth()) / 2, (m_unitSize * 7) / 2);
				m_boss.interactive = true;
				m_boss.hidden = true;
				m_bossHealth = 160;
				m_reward = 10000;
				// These type 7 rectangles are absolute. The base and hit area are centered near
				// row 8, and the arms sit half a tile in from each side at y = 3.5 tiles. Both
				// arms share that y, so later chain code tests m_rect3.y for either arm.
				m_rect1 = new Rect((m_cols * m_unitSize - GameUtil.getSprite(59).getFrameWidth()) / 2, m_unitSize << 3,
						GameUtil.getSprite(59).getFrameWidth(), GameUtil.getSprite(59).getImageHeight());
				m_rect2 = new Rect((m_cols * m_unitSize) / 2 - (m_unitSize << 1), m_unitSize << 3, m_unitSize << 2,
						(GameUtil.getSprite(59).getImageHeight() * 3) / 4);
				m_rect3 = new Rect(m_unitSize / 2, (m_unitSize * 7) / 2, GameUtil.getSprite(61).getFrameWidth(),
						GameUtil.getSprite(61).getImageHeight());
				m_rect4 = new Rect(m_cols * m_unitSize - m_unitSize / 2 - GameUtil.getSprite(61).getFrameWidth(), (m_unitSize * 7) / 2,
						GameUtil.getSprite(61).getFrameWidth(), GameUtil.getSprite(61).getImageHeight());
				m_chains = new Vector[2];
				m_chains[0] = new Vector(30);
				m_chains[1] = new Vector(30);
				m_subState = new byte[2];
				m_subState[0] = 0;
				m_subState[1] = 0;
				// platforms that appear below the arms once their chains are destroyed
				m_armPlatforms = new Trigger[2];
				m_armPlatforms[0] = new Trigger();
				m_armPlatforms[0].bounds = new Rect();
				// Each platform spans the middle half of its arm and is one tile tall, with its
				// top a quarter tile above the arm bottom. Example: a 32-pixel arm at x 8 gives a
				// platform at x 16, 16 pixels wide.
				m_armPlatforms[0].bounds.x = m_rect3.x + m_rect3.width / 4;
				m_armPlatforms[0].bounds.y = m_rect3.y + m_rect3.height - m_unitSize / 4;
				m_armPlatforms[0].bounds.width = m_rect3.width / 2;
				m_armPlatforms[0].bounds.height = m_unitSize;
				m_armPlatforms[1] = new Trigger();
				m_armPlatforms[1].bounds = new Rect();
				m_armPlatforms[1].bounds.x = m_rect4.x + m_rect4.width / 4;
				m_armPlatforms[1].bounds.y = m_rect4.y + m_rect4.height - m_unitSize / 4;
				m_armPlatforms[1].bounds.width = m_rect4.width / 2;
				m_armPlatforms[1].bounds.height = m_unitSize;
				// Arm health starts at 0; state 2 refills any arm at or below 0 to 40 before each
				// attack.
				m_armHealth = new int[2];
				m_chainSpeed = m_unitSize / 2;
				m_chainFlashActive = new boolean[2];
				m_chainFlashTimer = new long[2];
				m_blink = new boolean[2];
				m_blink[0] = true;
				m_blink[1] = true;
				break;

			}

			default:
				break;
		}

		// Difficulty 1 doubles only the primary health, for example 200 to 400. Type 4 resets both
		// healths to 50 when round 2 starts, so its doubling only lasts through round 1.
		SaveData save = m_world.switcher.save;
		if (save.difficulty == 1) {
			m_bossHealth <<= 1;
		}

	}

	/**
	 * Get the active hit rectangle for a boss body part or hotspot.
	 * @param index  which hitbox to retrieve (0=primary, others secondary)
	 * @return collision Rect for hit testing, or (0,0,0,0) if hitbox is inactive
	 */
	public final Rect getHitRect(int index) {
		// Checked before the type switch, so it applies to every index.
		if (m_invuln2) {
			return new Rect(0, 0, 0, 0);
		}

		switch (m_bossType) {
			case 0: {
				if (index == 0) {
					// Only the middle half of m_rect1 in arena coordinates can be hit. Example:
					// the boss at x 100 with m_rect1 at offset 10 and width 40 gives a box at x
					// 120, 20 wide.
					return new Rect(m_boss.bounds.x + m_rect1.x + m_rect1.width / 4, m_boss.bounds.y + m_rect1.y, m_rect1.width / 2, m_rect1.height);
				}
				return new Rect(0, 0, 0, 0);
			}

			case 4: {
				if (index == 0) {
					// Returns the stored rectangle objects themselves; after a part is destroyed
					// they are zero-sized.
					return m_headRect;
				}
				return m_lowerHotspot;
			}

			case 5: {
				switch (index) {
					case 0: {
						// When the player is below the boss and the id is not 2 or 3, only the
						// right half and top three quarters of the body count as a hit area.
						if (m_boss.getId() != 2 && m_boss.getId() != 3
								&& m_player.getBounds().y > m_boss.getBounds().y + m_boss.getBounds().height) {
							return new Rect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y, m_boss.bounds.width / 2, (m_boss.bounds.height * 3) / 4);
						}

						return m_boss.getBounds();
					}

					case 1: {
						return m_rect2;
					}

					default: {
						return m_boss.getBounds();
					}
				}
			}

			case 6: {
				if (index == 0) {
					// The hit area is the m_rect1-sized strip flush with the right edge and top of
					// the boss bounds.
					return new Rect(m_boss.bounds.x + m_boss.bounds.width - m_rect1.width, m_boss.bounds.y, m_rect1.width, m_rect1.height);
				}
				return m_boss.getBounds();
			}

			case 7: {
				switch (index) {
					case 0: {
						// For type 7 the body cannot be hit from below unless the boss is flying
						// (ids 2 and 3).
						if (m_boss.getId() != 2 && m_boss.getId() != 3 && m_player.bounds.y > m_boss.bounds.y + m_boss.bounds.height) {
							return new Rect(0, 0, 0, 0);
						}
						return m_boss.bounds;
					}

					case 1: {
						return m_rect2;
					}

					default: {
						return m_boss.bounds;
					}
				}
			}

			default:
				return m_boss.bounds;
		}

	}

	/**
	 * Halt the boss fight; painting stops afterwards.
	 */
	public final void halt() {
		m_stopped = true;
	}

	private void spawnShot(byte id, int x, int y, int velX, int velY) {
		Projectile projectile = null;
		// The shot spawns to the left of the given point, shifted by the width of sprite 243 plus
		// 2.5 tiles, and is centered vertically on it a quarter tile lower. It is added to the
		// arena owner's projectile list, which moves it from then on.
		projectile = new Projectile(x - GameUtil.getSprite(243).getFrameWidth()
				- m_unitSize * 5 / 2, y - GameUtil.getSprite(243).getImageHeight() / 2 + m_unitSize / 4, 20, true, 0, 0, true, false,
				m_boss.interactive, 1200, false, 0, 243, (byte) 0, false, 12, m_arena.getOwner(), 0, false, false);
		m_arena.getOwner().addProjectile(projectile);
	}

	/**
	 * Check if player is hit by a boss attack hotspot.
	 * @param op  player state
	 */
	public final void checkPlayerHit(Player3 op) {
		switch (m_bossType) {
			case 0: {
				if (m_boss.getId() == 2 && m_acting) {
					Rect hand;
					// Slam number m_counter picks the hand, matching update: even slams lower
					// m_rect3 and odd slams lower m_rect4.
					if (m_counter % 2 == 0) {
						hand = new Rect(m_boss.bounds.x + m_rect3.x, m_boss.bounds.y + m_rect3.y, m_rect3.width, m_rect3.height);
					} else {
						hand = new Rect(m_boss.bounds.x + m_rect4.x, m_boss.bounds.y + m_rect4.y, m_rect4.width, m_rect4.height);
					}

					if (TileLayer.overlaps(hand, op.bounds)) {
						op.hurt(1);
						return;
					}
				}
				break;
			}

			case 5: {
				// The hurt area is the band from one eighth to five eighths of the m_rect4 height.
				// It is live only in sub-phase 7 of id 2, which is also when paint shows frame 1
				// of sprite 57.
				if (m_boss.getId() == 2 && m_subState[0] == 7
						&& TileLayer.overlaps(new Rect(m_boss.bounds.x + m_rect4.x, m_boss.bounds.y + m_rect4.y + m_rect4.height / 8, m_rect4.width,
								m_rect4.height / 2), op.bounds)) {
					op.hurt(1);
					return;
				}
				break;
			}

			case 6: {
				// Contact with either the bounds or the getPosition rectangle costs 25, much more
				// than the 1 point used by the other types.
				if (!TileLayer.overlaps(m_boss.bounds, op.bounds) && !TileLayer.overlaps(m_boss.getPosition(), op.bounds)) {
					break;
				}
				op.hurt(25);
				return;
			}

			case 7: {
				// Touching type 7 hurts only while it is flying (ids 2 and 3).
				if (m_boss.getId() != 2 && m_boss.getId() != 3 || !TileLayer.overlaps(m_boss.bounds, op.bounds)) {
					break;
				}
				op.hurt(1);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Get summary string for debugging.
	 * @return description of boss state and round
	 */
	public final String toString() {
		return "(bossbattle, type " + m_bossType + ", state " + m_state + ", m_round " + m_round + ")";
	}

	/**
	 * Update boss AI: animation, phase transitions, attack patterns, and movement.
	 * Called each frame during battle. Handles state machine for each boss type.
	 */
	public final void update() {

		// Milliseconds since m_animTimer. Several branches restart the timer but keep using this
		// stale value for the rest of the frame.
		long tickDiff = GameUtil.getTimerElapsed(1) - m_animTimer;
		switch (m_bossType) {
			case 0: {
				switch (m_state) {
					case 0: {
						m_state = 2;
						break;
					}

					case 2: {
						// Picks the walking direction at a quarter tile per frame and enters state
						// 7, where the id 1 branch walks to the edge on that side.
						int side = GameUtil.randomInt(0, 1);
						m_animTimer = GameUtil.getTimerElapsed(1);
						m_acting = false;
						m_counter = 0;
						m_pending = 0;
						m_state = 7;

						if (side == 0) {
							m_boss.velocityX = -m_unitSize / 4;
						} else {
							m_boss.velocityX = m_unitSize / 4;
						}

						m_boss.onEvent(3, m_animTimer);
						break;
					}

					case 7: {
						if (m_boss.getId() == 1) {
							// walk to an edge and roll a barrel across the floor
							if (!m_acting) {
								// The barrel starts just outside the edge the boss reached and
								// rolls inward at a third of a tile plus one; with 16-pixel tiles
								// that is 6 pixels per frame. The boss then stops until the barrel
								// is dead.
								if (m_boss.velocityX < 0 && m_boss.bounds.x < 0) {
									Projectile projectile = new Projectile(1 - GameUtil.getSprite(50).getFrameWidth(), m_boss.bounds.y + m_boss.bounds.height,
											100, false, (m_unitSize / 3) + 1, 0, true, false, true, 99999, false, 0, 50, (byte) 13, false, 5,
											m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile);
									m_barrel = projectile;
									m_acting = true;
									m_boss.velocityX = 0;
									m_animTimer = GameUtil.getTimerElapsed(1);
									break;
								}

								if (m_boss.velocityX > 0 && m_boss.bounds.x + m_boss.bounds.width >= m_cols * m_unitSize) {
									Projectile projectile1 = new Projectile(m_cols * m_unitSize - 1, m_boss.bounds.y + m_boss.bounds.height, 100, false,
											-m_unitSize / 3 - 1, 0, true, false, false, 99999, false, 0, 50, (byte) 13, false, 5,
											m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile1);
									m_barrel = projectile1;
									m_acting = true;
									m_boss.velocityX = 0;
									m_animTimer = GameUtil.getTimerElapsed(1);
								}
								break;
							}

							if (m_barrel != null && !m_barrel.isDead()) {
								break;
							}

							m_animTimer = GameUtil.getTimerElapsed(1);
							// Rolls below 3 fire event 2 (the slam branch in the existing
							// comments) and any other roll fires event 4.
							int roll = GameUtil.randomInt(0, 3);
							m_acting = false;
							if (roll < 3) {
								m_boss.onEvent(2, m_animTimer);
								break;
							}
							m_boss.onEvent(4, m_animTimer);
							break;
						}
						if (m_boss.getId() == 3) {
							// move to the center and fire a fan of shots
							if (Math.abs(m_boss.bounds.x - m_targetX) < m_unitSize / 2) {
								m_boss.bounds.x = m_targetX;
							}
							if (m_boss.bounds.x + m_boss.bounds.width / 2 < (m_cols * m_unitSize) / 2) {
								m_boss.velocityX = m_unitSize / 2;
								break;
							}

							if (m_boss.bounds.x + m_boss.bounds.width / 2 > (m_cols * m_unitSize) / 2) {
								m_boss.velocityX = -m_unitSize / 2;
								break;
							}

							m_boss.velocityX = 0;
							// The first frame after arriving lowers m_rect2 by one tile; it is
							// raised back once the fan is finished.
							if (m_counter == 0) {
								m_rect2.y += m_unitSize;
								m_counter++;
							}

							if (m_counter < 10) {
								if (tickDiff > 600L) {
									m_animTimer = GameUtil.getTimerElapsed(1);
									// m_counter runs 1 to 9, so this fan has nine shots 600 ms
									// apart. n2 goes 1, 2, 3, 4, 5, 4, 3, 2, 1, and so the sine
									// indices go out and back. Example: n2 = 1 gives indices 64 +
									// 25 = 89 and 32 + 12 = 44. Each velocity is half a tile times
									// the table value divided by 256.
									int n2 = m_counter < 5 ? m_counter : 10 - m_counter;
									int x = Actionable.SINE_TABLE[64 + (n2 * 128) / 5];
									int y = Actionable.SINE_TABLE[32 + (n2 * 64) / 5];
									Projectile projectile = new Projectile((m_cols * m_unitSize - GameUtil.getSprite(71).getFrameWidth()) / 2, m_boss.bounds.y + (m_unitSize << 1), 100, false,
											(m_unitSize / 2 * x) / 256, (m_unitSize / 2 * y) / 256, true, false, true, 5000, false, 0, 71,
											(byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile);
									m_counter++;
								}
								break;
							}
							m_rect2.y -= m_unitSize;
							m_state = 2;
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_boss.onEvent(1, m_animTimer);
							break;
						}

						if (m_boss.getId() == 2) {
							// slam the hands down at alternating positions
							if (m_counter < 6) {
								// Even slams move right until the boss center reaches the target,
								// and odd slams move left.
								if (m_counter % 2 == 0) {
									if (m_boss.bounds.x + m_boss.bounds.width / 2 < m_slamX[m_counter]) {
										m_boss.velocityX = m_unitSize / 2;
										break;
									}

									// Raising the body parts one tile and the hand two tiles marks
									// the wind-up. m_slamPending records that the landing offsets
									// have not been applied yet.
									if (!m_acting) {
										m_slamPending = true;
										m_boss.velocityX = 0;
										m_acting = true;
										m_rect1.y -= m_unitSize;
										m_rect2.y -= m_unitSize;
										m_rect3.y -= m_unitSize << 1;
										m_animTimer = GameUtil.getTimerElapsed(1);
										break;
									}

									// Checked before the 300 ms landing, so if one frame jumps
									// past 1000 ms the pending landing offsets are applied first.
									// The totals then match: the body goes -1 +2 -1 = 0 and the
									// hand -2 +6 -4 = 0 tiles, and every slam leaves the
									// rectangles where it found them.
									if (tickDiff > 1000L) {
										if (m_slamPending) {
											m_slamPending = false;
											m_pending = 1;
											m_rect1.y += m_unitSize << 1;
											m_rect2.y += m_unitSize << 1;
											m_rect3.y += m_unitSize * 6;
										}

										m_acting = false;
										m_rect1.y -= m_unitSize;
										m_rect2.y -= m_unitSize;
										m_rect3.y -= m_unitSize << 2;
										m_pending = 0;
										m_counter++;
										break;
									}
									// The slam lands after 300 ms: the arena shakes and the hand
									// drops six tiles, which checkPlayerHit then uses as the hurt area.
									if (tickDiff > 300L && m_pending == 0) {
										m_arena.shake(0, 1, 800L);

										m_slamPending = false;
										m_pending = 1;
										m_rect1.y += m_unitSize << 1;
										m_rect2.y += m_unitSize << 1;
										m_rect3.y += m_unitSize * 6;
									}
									break;
								}

								if (m_boss.bounds.x + m_boss.bounds.width / 2 > m_slamX[m_counter]) {
									m_boss.velocityX = -m_unitSize / 2;
									break;
								}
								if (!m_acting) {
									m_slamPending = true;
									m_boss.velocityX = 0;
									m_acting = true;
									m_rect1.y -= m_unitSize;
									m_rect2.y -= m_unitSize;
									m_rect4.y -= m_unitSize << 1;
									m_animTimer = GameUtil.getTimerElapsed(1);
									break;
								}
								if (tickDiff > 1000L) {
									if (m_slamPending) {
										m_slamPending = false;
										m_pending = 1;
										m_rect1.y += m_unitSize << 1;
										m_rect2.y += m_unitSize << 1;
										m_rect4.y += m_unitSize * 6;
									}
									m_acting = false;
									m_rect1.y -= m_unitSize;
									m_rect2.y -= m_unitSize;
									m_rect4.y -= m_unitSize << 2;
									m_pending = 0;
									m_counter++;
									break;
								}

								if (tickDiff > 300L && m_pending == 0) {
									m_arena.shake(0, 1, 800L);
									m_slamPending = false;
									m_pending = 1;
									m_rect1.y += m_unitSize << 1;
									m_rect2.y += m_unitSize << 1;
									m_rect4.y += m_unitSize * 6;
								}
								break;
							}
							// After six slams, rolls below 1 go back to state 2. Other rolls fire
							// event 4 and aim m_targetX at the center for the fan branch.
							if (m_counter == 6) {
								m_animTimer = GameUtil.getTimerElapsed(1);
								int roll = GameUtil.randomInt(0, 4);
								m_counter = 0;
								if (roll < 1) {
									m_state = 2;
									m_boss.onEvent(1, m_animTimer);
									break;
								}

								m_boss.onEvent(4, m_animTimer);
								m_targetX = (m_arena.getColumns() * m_unitSize) / 2 - m_boss.bounds.width / 2;
							}
							break;
						}
						// Any other id goes back to state 2, stopped.
						if (m_boss.getId() == 0) {
							m_state = 2;
							m_boss.velocityX = 0;
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_boss.onEvent(1, m_animTimer);
						}
						break;
					}

					case 9: {
						// Spawns effects only during the first 100 ms of each 400 ms. The x value
						// lies within 70 pixels either side of the center, and the y value near
						// the top edge.
						if (tickDiff % 400L < 100L) {
							m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2 + (int) (tickDiff % 140L) - 70,
									m_boss.bounds.y + (int) (tickDiff % 100L) - 25);
						}
						m_boss.velocityX = 0;
						break;
					}

					default: {
						if (m_boss.getId() == 0) {
							m_state = 2;
							m_boss.velocityX = 0;
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_boss.onEvent(1, m_animTimer);
						}
						break;
					}
				}
				// Runs for every type 0 state, so velocities set above take effect this frame.
				m_arena.moveActor(m_boss, true, true, true);
				m_boss.update();
				return;
			}

			case 4: {
				switch (m_state) {
					case 0: {
						if (m_round == 1) {
							// Round 1 builds only the head, 0.75 tiles right and 4 down from the
							// boss. Round 2 also builds the lower hotspot, whose y depends on
							// whether tiles are 16 pixels, and puts the head 13.5 tiles down.
							m_headRect = new Rect(m_boss.getBounds().x + m_unitSize * 3 / 4, m_boss.getBounds().y + (m_unitSize << 2),
									GameUtil.getSprite(242).getFrameWidth(), GameUtil.getSprite(242).getImageHeight());
						} else if (m_round == 2) {
							if (m_unitSize == 16) {
								m_lowerHotspot = new Rect(m_boss.getBounds().x + m_unitSize * 7 / 4, m_boss.getBounds().y + m_unitSize * 21 / 4,
										GameUtil.getSprite(238).getFrameWidth(), GameUtil.getSprite(238).getImageHeight());
							} else {
								m_lowerHotspot = new Rect(m_boss.getBounds().x + m_unitSize * 7 / 4, m_boss.getBounds().y + m_unitSize * 9 / 2,
										GameUtil.getSprite(238).getFrameWidth(), GameUtil.getSprite(238).getImageHeight());
							}
							m_headRect = new Rect(m_boss.getBounds().x + m_unitSize * 3 / 4, m_boss.getBounds().y + m_unitSize * 27 / 2,
									GameUtil.getSprite(242).getFrameWidth(), GameUtil.getSprite(242).getImageHeight());
						}
						m_state = 1;
						return;
					}

					case 1: {
						// rise up out of the floor, wobbling from side to side
						if (m_round == 1 && m_boss.getBounds().y > m_rows * m_unitSize - m_unitSize * 21 / 2) {
							int i = m_animStep++ % 2 == 0 ? m_walkStep : -m_walkStep;
							m_boss.setPosition(m_boss.getBounds().x + i, m_boss.getBounds().y - m_bobStep);
							m_headRect.x += i;
							m_headRect.y -= m_bobStep;
						} else if (m_round == 2 && m_boss.getBounds().y > m_rows * m_unitSize - m_unitSize * 20) {
							int i = m_animStep++ % 2 == 0 ? m_walkStep : -m_walkStep;
							m_boss.setPosition(m_boss.getBounds().x + i, m_boss.getBounds().y - m_bobStep);
							m_headRect.x += i;
							m_headRect.y -= m_bobStep;
							m_lowerHotspot.x += i;
							m_lowerHotspot.y -= m_bobStep;
						} else if (m_round == 1) {
							// Rising ends: the decoration sprites are spawned at the same offsets
							// paint used while rising, state 2 begins and the boss can be hit.
							m_arena.getOwner().spawnSprite(17, m_boss.getBounds().x + m_unitSize * 5 / 4, m_boss.getBounds().y - m_unitSize * 9 / 4,
									m_arena.getViewRect(), (byte) 1, (byte) 0, true, false, true);
							m_arena.getOwner().spawnSprite(240, m_headRect.x - m_unitSize * 6 / 4, m_headRect.y - m_unitSize * 9 / 4,
									m_arena.getViewRect(), (byte) 22, (byte) 4, true, true, true);
							m_arena.getOwner().spawnSprite(239, m_headRect.x + (m_unitSize << 2) / 4, m_headRect.y - m_unitSize * 10 / 4,
									m_arena.getViewRect(), (byte) 22, (byte) 4, true, true, true);
							m_state = 2;
							m_invuln2 = false;
							// Until shop item 0 is bought, the first reveal offers it on page 101.
							if (!GameHelper.gameView.isPurchased(0)) {
								GameUtil.stopMusic(false);
								GameHelper.tipsEnabled = true;
								GameHelper.gameView.requestPurchase(0);
								GameHelper.pageIndex = 101;
							}
						} else if (m_round == 2) {
							m_arena.getOwner().spawnSprite(17, m_boss.getBounds().x + m_unitSize / 4, m_boss.getBounds().y - m_unitSize * 6 / 4,
									m_arena.getViewRect(), (byte) 1, (byte) 0, true, false, true);
							m_arena.getOwner().spawnSprite(17, m_boss.getBounds().x + m_unitSize * 5 / 4, m_boss.getBounds().y - m_unitSize * 6 / 4,
									m_arena.getViewRect(), (byte) 1, (byte) 0, true, false, true);
							m_arena.getOwner().spawnSprite(17, m_boss.getBounds().x + m_unitSize * 9 / 4, m_boss.getBounds().y - m_unitSize * 6 / 4,
									m_arena.getViewRect(), (byte) 1, (byte) 0, true, false, true);
							if (m_boss.getBounds().x + m_unitSize * 13 / 4 + GameUtil.getSprite(17).getFrameWidth() / 2 < GameUtil.getScreenWidth()) {
								m_arena.getOwner().spawnSprite(17, m_boss.getBounds().x + m_unitSize * 13 / 4, m_boss.getBounds().y - m_unitSize * 6 / 4,
										m_arena.getViewRect(), (byte) 1, (byte) 0, true, false, true);
							}
							m_arena.getOwner().spawnSprite(240, m_headRect.x - m_unitSize * 6 / 4, m_headRect.y - m_unitSize * 14 / 4,
									m_arena.getViewRect(), (byte) 22, (byte) 4, true, true, true);
							m_arena.getOwner().spawnSprite(239, m_headRect.x + (m_unitSize << 2) / 4, m_headRect.y - m_unitSize * 23 / 8,
									m_arena.getViewRect(), (byte) 22, (byte) 4, true, true, true);
							m_state = 2;
							m_invuln2 = false;
						}
						// Runs on every rising frame, so the 3.5 s attack wait counts from the
						// frame rising ends.
						m_attackTimer = GameUtil.getTimerElapsed(1);
						return;
					}

					case 2: {
						// attack when the player stands at the height of a head
						if (GameUtil.getTimerElapsed(1) - m_attackTimer > 3500L) {
							int top = m_player.bounds.y;
							int height = m_player.bounds.height;
							int headY = m_headRect.y + m_headRect.height / 2;
							int lowerHotspotY = m_lowerHotspot.y + m_lowerHotspot.height / 2;
							if (top < headY && top + height > headY) {
								m_state = 7;
							}
							if (m_round == 2 && top < lowerHotspotY && top + height > lowerHotspotY) {
								m_state = 8;
							}
							m_attackTimer = GameUtil.getTimerElapsed(1);
							return;
						}
						break;
					}

					case 7:
					case 8: {
						// One second after choosing, a shot leaves the chosen hotspot with a
						// horizontal shake, and state 2 resumes.
						if (GameUtil.getTimerElapsed(1) - m_attackTimer >= 1000L) {
							if (m_state == 7) {
								spawnShot((byte) 5, m_headRect.x + m_unitSize * 3, m_headRect.y + m_unitSize * 5 / 4, 0, 0);
								m_arena.shake(1, 0, 1200L);
							} else if (m_state == 8) {
								spawnShot((byte) 5, m_lowerHotspot.x + m_unitSize * 5 / 2, m_lowerHotspot.y + m_unitSize / 2, 0, 0);
								m_arena.shake(1, 0, 1200L);
							}

							m_state = 2;
							m_attackTimer = GameUtil.getTimerElapsed(1);
							return;
						}
						break;
					}

					case 9: {
						// The defeated boss sinks by m_bobStep per frame with the same wobble.
						// Type 4 never calls moveActor or m_boss.update, so its position is set
						// directly.
						int i = m_animStep++ % 2 == 0 ? m_walkStep : -m_walkStep;
						m_boss.setPosition(m_boss.getBounds().x + i, m_boss.getBounds().y + m_bobStep);
						for (int i1 = 0; i1 < 3; i1++) {
							int effectX = GameUtil.randomInt(m_boss.bounds.x, m_boss.bounds.x + m_boss.bounds.width);
							int effectY = GameUtil.randomInt(m_boss.bounds.y, m_boss.bounds.y + m_boss.bounds.height);
							m_arena.getOwner().getEffects().spawnEffect(effectX, effectY);
						}
						break;
					}

					default:
						break;
				}
				return;
			}

			case 5: {
				switch (m_state) {
					case 0: {
						m_animTimer = GameUtil.getTimerElapsed(1);
						m_state = 1;
						break;
					}

					case 1: {
						// Descends half a tile per frame until its top reaches half of the usable
						// height minus the height of sprite 53, which centers that sprite
						// vertically.
						if (m_boss.bounds.y < (GameUtil.getUsableHeight() - GameUtil.getSprite(53).getImageHeight()) / 2) {
							m_boss.velocityY = m_unitSize / 2;
							break;
						}
						m_animTimer = GameUtil.getTimerElapsed(1);
						m_state = 2;
						break;
					}

					case 2: {
						// After a second of idling, a hit flagged in m_pending aims event 4 at the
						// upper quarter of the player. Otherwise m_fx flips between 0 and 1 to
						// pick the top or bottom edge for the event 2 attack.
						if (tickDiff > 1000L) {
							m_state = 7;
							m_counter = 0;
							m_acting = false;
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_subState[0] = 0;
							if (m_pending == 0) {
								m_fx = (m_fx + 1) % 2;
								m_boss.onEvent(2, m_animTimer);
								break;
							}
							if (m_pending == 1) {
								m_pending = 0;
								m_targetY = m_player.bounds.y + m_player.bounds.height / 4;
								m_boss.onEvent(4, m_animTimer);
							}
						}
						break;
					}

					case 7: {
						if (m_boss.getId() == 1) {
							// Signed distance to the chosen spot: the top one tile below the arena
							// top when m_fx is 0, or the bottom at row m_rows - 4 when it is 1.
							// Example: y 40 with 16-pixel tiles gives 24, so the boss moves up.
							int i = m_fx == 0 ? m_boss.bounds.y - m_unitSize : m_boss.bounds.y + m_boss.bounds.height - (m_rows - 4) * m_unitSize;
							switch (m_subState[0]) {
								case 0:
									// The sign picks the direction: 3 moves up and 1 moves down.
									if (i >= 0) {
										m_subState[0] = 3;
										break;
									}
									if (i < 0) {
										m_subState[0] = 1;
									}
									break;
								case 1:
									m_boss.velocityY = m_unitSize / 2;
									if (Math.abs(i) < m_unitSize) {
										// Within one tile, subtracting the distance lands exactly
										// on the spot. A hit taken while moving switches straight
										// to the aimed attack instead of firing.
										m_boss.bounds.y -= i;
										m_boss.velocityY = 0;
										m_animTimer = GameUtil.getTimerElapsed(1);
										if (m_pending == 1) {
											m_pending = 0;
											m_targetY = m_player.bounds.y + m_player.bounds.height / 4;
											m_boss.onEvent(4, m_animTimer);
											m_subState[0] = 0;
										} else {
											m_subState[0] = 7;
										}
									}
									break;
								case 3:
									m_boss.velocityY = -m_unitSize / 2;
									if (Math.abs(i) < m_unitSize) {
										m_boss.bounds.y -= i;
										m_boss.velocityY = 0;
										m_animTimer = GameUtil.getTimerElapsed(1);
										if (m_pending == 1) {
											m_pending = 0;
											m_targetY = m_player.bounds.y + m_player.bounds.height / 4;
											m_boss.onEvent(4, m_animTimer);
											m_subState[0] = 0;
										} else {
											m_subState[0] = 7;
										}
									}
									break;
								case 7:
									// Waits before the first shot while the player is defeated,
									// invulnerable or at zOrder 8, holding the timer so the 600 ms
									// delay only starts once the player is a target.
									if (m_counter == 0 && (m_player.isDefeated() || m_player.isInvulnerable() || m_player.zOrder == 8)) {
										m_animTimer = GameUtil.getTimerElapsed(1);
										break;
									}
									// Fires two upward shots 600 ms apart, then returns to state 2
									// 1.2 s after the second.
									if (m_counter < 2 && tickDiff > 600L) {
										m_counter++;
										Projectile projectile = new Projectile(m_boss.bounds.x + m_rect2.x, m_boss.bounds.y + m_rect2.y - GameUtil.getSprite(72).getImageHeight() / 2, 100,
												false, 0, -m_unitSize, true, false, true, 5000, false, 0, 72, (byte) 14, false,
												5, m_arena.getOwner(), 0, true, true);
										m_arena.getOwner().addProjectile(projectile);
										m_animTimer = GameUtil.getTimerElapsed(1);
										break;
									}
									if (m_counter >= 2 && tickDiff > 1200L) {
										m_animTimer = GameUtil.getTimerElapsed(1);
										m_state = 2;
										m_subState[0] = 0;
										m_boss.onEvent(1, m_animTimer);
									}
									break;
								default:
									break;
							}
							break;
						}
						if (m_boss.getId() == 2) {
							// Distance from the boss center to m_targetY, with the same snapping
							// as the id 1 branch.
							int i = m_boss.bounds.y + m_boss.bounds.height / 2 - m_targetY;
							switch (m_subState[0]) {
								case 0:
									if (i >= 0) {
										m_subState[0] = 3;
										break;
									}
									if (i < 0) {
										m_subState[0] = 1;
									}
									break;
								case 1:
									m_boss.velocityY = m_unitSize / 2;
									if (Math.abs(i) < m_unitSize) {
										m_boss.bounds.y -= i;
										m_boss.velocityY = 0;
										m_animTimer = GameUtil.getTimerElapsed(1);
										m_pending = 0;
										m_subState[0] = 6;
									}
									break;
								case 3:
									m_boss.velocityY = -m_unitSize / 2;
									if (Math.abs(i) < m_unitSize) {
										m_boss.bounds.y -= i;
										m_boss.velocityY = 0;
										m_animTimer = GameUtil.getTimerElapsed(1);
										m_pending = 0;
										m_subState[0] = 6;
									}
									break;
								case 6:
									// Three sparks 200 ms apart warn of the attack. m_rect4 then
									// moves a quarter tile right for sub-phase 7, and the 800 ms
									// step undoes that, so the offset is net zero.
									if (tickDiff > 200L) {
										if (m_counter < 3) {
											m_counter++;
											m_arena.getOwner().getEffects().spawnSpark(m_boss.bounds.x + m_rect4.x, m_boss.bounds.y + m_rect4.y);
										} else {
											m_subState[0] = 7;
											m_rect4.x += m_unitSize / 4;
										}
										m_animTimer = GameUtil.getTimerElapsed(1);
									}
									break;
								case 7:
									if (tickDiff > 800L) {
										m_pending = 0;
										m_animTimer = GameUtil.getTimerElapsed(1);
										m_state = 2;
										m_subState[0] = 0;
										m_rect4.x -= m_unitSize / 4;
										m_boss.onEvent(1, m_animTimer);
									}
									break;
								default:
									break;
							}
						}
						break;
					}

					case 9: {
						if (tickDiff % 400L < 100L) {
							m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2 + (int) (tickDiff % 70L) - 35,
									m_boss.bounds.y + m_boss.bounds.height / 2 + (int) (tickDiff % 100L) - 50);
						}

						m_boss.velocityY = 0;
						break;
					}

					default:
						break;
				}

				m_arena.moveActor(m_boss, true, true, true);
				m_boss.update();
				return;
			}

			case 6: {
				switch (m_state) {
					case 0: {
						m_animTimer = GameUtil.getTimerElapsed(1);
						m_state = 1;
						break;
					}
					case 1: {
						// Walks left a quarter tile per frame until three quarters of the width is
						// inside the arena edge. m_fx = 0 then sets up the first walk.
						if (m_boss.bounds.x + m_boss.bounds.width * 3 / 4 > m_cols * m_unitSize) {
							m_boss.velocityX = -m_unitSize / 4;
							break;
						}
						m_boss.velocityX = 0;
						m_state = 2;
						m_fx = 0;
						break;
					}
					case 2: {
						// Each second is one turn. On the fourth turn the boss walks instead of
						// attacking: from m_fx 0 it goes left to 3 tiles and then back to a third
						// of the arena, and from m_fx 1 it returns to its starting x.
						if (tickDiff > 1000L) {
							m_acting = false;
							m_pending = 0;
							m_counter++;
							m_animTimer = GameUtil.getTimerElapsed(1);
							// every fourth turn the boss walks across the arena
							if (m_counter == 4) {
								m_counter = 0;
								if (m_fx == 0) {
									m_fx = -1;
									m_targetX = m_unitSize * 3;
								} else if (m_fx == 1) {
									m_fx = 0;
									m_targetX = m_cols * m_unitSize - m_boss.bounds.width * 3 / 4;
								}
								m_state = 3;
								m_boss.onEvent(3, m_animTimer);
								break;
							}
							int dy = offsetYFromPlayer(m_boss);
							int dx = offsetXFromPlayer(m_boss);
							m_state = 7;
							// dx is positive when the boss center is right of the player's. When
							// the player is more than half a boss width to the left, dy picks
							// event 5 (player well above) or event 4; otherwise event 6 is used.
							if (dx > m_boss.bounds.width / 2) {
								if (dy > m_boss.bounds.height / 2) {
									m_boss.onEvent(5, m_animTimer);
									break;
								}
								m_boss.onEvent(4, m_animTimer);
								break;
							}
							m_boss.onEvent(6, m_animTimer);
						}
						break;
					}
					case 3: {
						// Each leg starts 800 ms after its timer reset and moves 3/8 of a tile per
						// frame. Arriving on the left snaps x, aims the second leg at one third of
						// the arena width and restarts the pause.
						if (tickDiff > 800L) {
							if (m_fx == -1) {
								if (m_boss.bounds.x <= m_targetX) {
									m_boss.velocityX = 0;
									m_boss.bounds.x = m_targetX;
									m_animTimer = GameUtil.getTimerElapsed(1);
									m_targetX = m_cols * m_unitSize / 3;
									m_fx = 1;
									break;
								}
								m_boss.velocityX = -m_unitSize * 3 / 8;
								break;
							}
							if (m_boss.bounds.x >= m_targetX) {
								m_boss.velocityX = 0;
								m_boss.bounds.x = m_targetX;
								m_animTimer = GameUtil.getTimerElapsed(1);
								m_state = 2;
								m_boss.onEvent(2, m_animTimer);
								break;
							}
							m_boss.velocityX = m_unitSize * 3 / 8;
						}
						break;
					}
					case 7: {
						switch (m_boss.getId()) {
							case 2:
								if (!m_acting) {
									// Each attack spawns its projectiles once, guarded by
									// m_acting, and returns to state 2 after 500 ms. These
									// branches return early, so the shared moveActor call below is
									// repeated in each of them.
									Projectile projectile = new Projectile(m_boss.bounds.x - GameUtil.getSprite(76).getFrameWidth() - m_unitSize * 5 / 4, m_boss.bounds.y + m_unitSize * 7 / 4, 100,
											true, -m_unitSize / 2, 0, true, false, false, 6000, false, 0, 76, (byte) 0, false, 1,
											m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile);
									Projectile projectile1 = new Projectile(m_boss.bounds.x - GameUtil.getSprite(75).getFrameWidth() - m_unitSize * 5 / 4, m_boss.bounds.y - m_unitSize * 3 / 2, 100,
											false, 0, 0, true, false, false, 400, false, 0, 75, (byte) 0, false, 0,
											m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile1);
									m_acting = true;
								}
								if (tickDiff > 500L) {
									m_state = 2;
									m_animTimer = GameUtil.getTimerElapsed(1);
									m_boss.onEvent(2, m_animTimer);
								}
								m_arena.moveActor(m_boss, true, false, true);
								m_boss.update();
								return;
							case 3:
								if (!m_acting) {
									Projectile projectile = new Projectile(m_boss.bounds.x - GameUtil.getSprite(74).getFrameWidth() - m_unitSize * 5 / 4, m_boss.bounds.y + m_unitSize * 7 / 4, 100,
											true, -m_unitSize / 2, 0, false, false, false, 6000, false, 0, 74, (byte) 15, true,
											1, m_arena.getOwner(), 0, false, true);
									m_arena.getOwner().addProjectile(projectile);
									m_acting = true;
								}
								if (tickDiff > 500L) {
									m_state = 2;
									m_animTimer = GameUtil.getTimerElapsed(1);
									m_boss.onEvent(2, m_animTimer);
								}
								m_arena.moveActor(m_boss, true, false, true);
								m_boss.update();
								return;
							case 4:
								if (!m_acting) {
									// aimed shot towards the player's center
									int spawnX = m_boss.bounds.x + (m_unitSize << 3) - GameUtil.getSprite(69).getFrameWidth() / 2;
									int spawnY = m_boss.bounds.y - GameUtil.getSprite(69).getImageHeight() / 2;
									int dx = m_player.bounds.x + m_player.bounds.width / 2 - spawnX;
									int dy = m_player.bounds.y + m_player.bounds.height / 2 - spawnY;
									// The aimed speed is three quarters of a tile along the line
									// to the player's center. Example: 16-pixel tiles with dx 30
									// and dy 40 give dist 50, velX 12 * 30 / 50 = 7 and velY 9.
									int dist = GameUtil.integerSqrt(dx * dx + dy * dy);
									int velX = m_unitSize * 3 / 4 * dx / dist;
									int velY = m_unitSize * 3 / 4 * dy / dist;
									Projectile projectile = new Projectile(spawnX, spawnY, 20, true, velX, velY, true, false, offsetXFromPlayer(m_boss) < 0, 4000, false, 0,
											69, (byte) 0, false, 12, m_arena.getOwner(), 0, false, false);
									m_arena.getOwner().addProjectile(projectile);
									m_acting = true;
								}
								if (tickDiff > 500L) {
									m_state = 2;
									m_animTimer = GameUtil.getTimerElapsed(1);
									m_boss.onEvent(2, m_animTimer);
								}
								m_arena.moveActor(m_boss, true, false, true);
								m_boss.update();
								return;
							default:
								m_arena.moveActor(m_boss, true, false, true);
								m_boss.update();
								return;
						}
					}
					case 9: {
						if (tickDiff % 400L < 100L) {
							// Same effect timing as type 0, but spread around the body center.
							m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2 + (int) (tickDiff % 80L) - 40,
									m_boss.bounds.y + m_boss.bounds.height / 2 + (int) (tickDiff % 50L) - 25);
						}
						m_boss.velocityX = 0;
						break;
					}
					default: {
						// Any state without its own case falls back to state 2 and fires event 2.
						m_animTimer = GameUtil.getTimerElapsed(1);
						m_state = 2;
						m_boss.onEvent(2, m_animTimer);
						break;
					}
				}
				m_arena.moveActor(m_boss, true, false, true);
				m_boss.update();
				return;

			}

			case 7: {
				switch (m_state) {
					case 0: {
						m_state = 2;
						break;
					}

					case 2: {
						// Every 800 ms the arms are reset and refilled. With no pending hit, one
						// chain starts at once from the arm chosen by m_fx (m_fx 1 starts the left
						// arm, chain 0) and the other arm follows in state 7. A pending hit
						// instead starts a flying attack by event 3 or 4.
						if (tickDiff > 800L) {
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_acting = false;
							m_counter = 0;
							for (int i = 0; i < m_subState.length; i++) {
								m_subState[i] = 0;
								if (m_armHealth[i] <= 0) {
									m_armHealth[i] = 40;
								}
							}

							if (m_pending == 0) {
								int side = GameUtil.randomInt(0, 1);
								m_state = 7;
								m_fx = side;
								if (m_fx == 1) {
									Projectile projectile = new Projectile(m_rect3.x + (m_rect3.width - GameUtil.getSprite(61).getFrameWidth()) / 2,
											m_rect3.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 61, (byte) 0, true, 1,
											m_arena.getOwner(), 0, true, false);
									m_chains[0].addElement(projectile);
									m_subState[0] = 1;
								} else {
									Projectile projectile1 = new Projectile(m_rect4.x + (m_rect4.width - GameUtil.getSprite(61).getFrameWidth()) / 2,
											m_rect4.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 61, (byte) 0, true, 1,
											m_arena.getOwner(), 0, true, false);
									m_chains[1].addElement(projectile1);
									m_subState[1] = 1;
								}
								m_boss.onEvent(2, m_animTimer);
								break;
							}
							if (m_pending == 1) {
								m_pending = 0;
								m_state = 7;
								m_fx = GameUtil.randomInt(0, 1);
								if (m_fx == 0) {
									m_boss.onEvent(3, m_animTimer);
									break;
								}
								m_boss.onEvent(4, m_animTimer);
							}
						}
						break;
					}

					case 7: {
						if (m_boss.getId() == 1) {
							if (!m_acting) {
								// Waits 400 ms after entering before any chain logic runs.
								if (tickDiff > 400L) {
									m_acting = true;
								}
								break;
							}
							boolean shotsDone = true;
							for (int i = 0; i < m_chains.length; i++) {
								// start a new arm chain
								if (m_subState[i] == 0 && tickDiff > 1800L && m_chains[i].size() == 0) {
									Projectile bullet;
									if (i == 1) {
										bullet = new Projectile(m_rect4.x + (m_rect4.width - GameUtil.getSprite(61).getFrameWidth()) / 2,
												m_rect4.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 61, (byte) 0, true, 1,
												m_arena.getOwner(), 0, true, false);
									} else {
										bullet = new Projectile(m_rect3.x + (m_rect3.width - GameUtil.getSprite(61).getFrameWidth()) / 2,
												m_rect3.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 61, (byte) 0, true, 1,
												m_arena.getOwner(), 0, true, false);
									}
									m_chains[i].addElement(bullet);
									m_subState[i] = 1;
								}
								// remove the platforms once both arms have been down long enough
								if (m_subState[i] == 5 && tickDiff > 6000L && m_subState[(i + 1) % 2] >= 5) {
									m_subState[i] = 8;
									int firstSlot = m_arena.platforms.length - 2;
									m_arena.platforms[firstSlot + i] = null;
									if (m_player.velocityX == 0) {
										m_player.updateHold();
										m_player.velocityX = 1;
										m_player.moveDash();
										m_player.velocityX = 0;
									}
								}
								// player shots damage the head of the chain
								if (m_chains[i].size() > 0) {
									Projectile head = (Projectile) m_chains[i].firstElement();
									// A head broken on an earlier frame makes the chain crumble
									// one link per frame from the front, each with a spark.
									if (m_subState[i] == 4) {
										m_arena.getOwner().getEffects().spawnSpark(head.bounds.x + head.bounds.width / 2, head.bounds.y + head.bounds.height / 2, false);
										head.kill();
										m_chains[i].removeElementAt(0);
									} else {
										// Every friendly arena event overlapping the head deals
										// its damage and is killed. When health runs out the head
										// is removed and the loop stops, since the Vector has
										// changed.
										for (int j = 0; j < m_arena.events.size(); j++) {
											Projectile shot = (Projectile) m_arena.events.elementAt(j);
											if (shot.isFriendly() && TileLayer.overlaps(head.bounds, shot.bounds)) {
												int damage = shot.getDamage();
												m_armHealth[i] -= damage;
												if (!m_chainFlashActive[i]) {
													m_chainFlashActive[i] = true;
													m_chainFlashTimer[i] = GameUtil.getTimerElapsed(1);
												}
												shot.kill();
												if (m_armHealth[i] <= 0) {
													m_arena.getOwner().getEffects().spawnSpark(head.bounds.x + head.bounds.width / 2,
															head.bounds.y + head.bounds.height / 2, false);
													m_chains[i].removeElementAt(0);
													head.kill();
													m_subState[i] = 4;
													break;
												}
											}
										}

									}
									// The last link gone places the platform in slot
									// platforms.length - 2 + i. The shared timer restarts, so the
									// 6 s platform wait also delays the other arm's timed steps.
									// tickDiff is zeroed so the rest of this frame sees the
									// restart.
									if (m_chains[i].size() == 0 && m_subState[i] == 4) {
										m_subState[i] = 5;
										int firstSlot = m_arena.platforms.length - 2;
										m_arena.platforms[firstSlot + i] = m_armPlatforms[i];
										m_animTimer = GameUtil.getTimerElapsed(1);
										tickDiff = 0L;
									}
								}

								// The attack only ends when every arm is in sub-phase 8, either
								// retracted or with its platform removed.
								if (m_subState[i] != 8) {
									shotsDone = false;
								}

								// move the chain links
								for (int j = 0; j < m_chains[i].size(); j++) {
									Projectile bullet = (Projectile) m_chains[i].elementAt(j);
									// Any link touching the player deals its damage. If that
									// defeats the player, deathTime is recorded only the first
									// time and the frame ends here.
									if (TileLayer.overlaps(m_player.getBounds(), bullet.getBounds())) {
										m_player.hurt(bullet.getDamage());
										if (m_player.isDefeated()) {
											if (m_world.deathTime == 0L) {
												m_world.deathTime = GameUtil.getTimerElapsed(1);
											}
											return;
										}
									}
									if (m_subState[i] == 1) {
										// The head stops at the far side: chain 0 when its right
										// edge reaches 3 tiles from the right wall, chain 1 when
										// its left edge reaches 3 tiles. The break leaves the
										// links behind it unmoved on this frame.
										if (j == 0 && (i == 0 && bullet.bounds.x + bullet.bounds.width >= (m_cols - 3) * m_unitSize
												|| i == 1 && bullet.bounds.x <= 3 * m_unitSize)) {
											m_animTimer = GameUtil.getTimerElapsed(1);
											m_subState[i] = 2;
											bullet.velocityY = 0;
											bullet.velocityX = 0;
											break;
										}
										// Links fall until a row line and then turn toward the far
										// side. The first chain (arm m_fx) turns at m_rows - 8 and
										// the other at m_rows - 4, so the two chains do not cross.
										if (bullet.bounds.y >= (m_fx == i ? (m_rows - 8) * m_unitSize : (m_rows - 4) * m_unitSize)) {
											bullet.velocityY = 0;
											bullet.velocityX = (i == 0 ? 1 : -1) * m_chainSpeed;
										}
										// A new link is added at the arm once the newest one falls
										// past a third of the arm height, so the chain keeps
										// growing while it extends.
										if (j == m_chains[i].size() - 1 && bullet.bounds.y > m_rect3.y + m_rect3.height / 3) {
											Projectile bullet2;
											if (i == 1) {
												bullet2 = new Projectile(m_rect4.x + (m_rect4.width - GameUtil.getSprite(60).getFrameWidth()) / 2,
														m_rect4.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 60, (byte) 0,
														true, 1, m_arena.getOwner(), 0, true, false);
											} else {
												bullet2 = new Projectile(m_rect3.x + (m_rect3.width - GameUtil.getSprite(60).getFrameWidth()) / 2,
														m_rect3.y, -1, false, 0, m_chainSpeed, true, false, true, -1, false, 0, 60, (byte) 0,
														true, 1, m_arena.getOwner(), 0, true, false);
											}
											m_chains[i].addElement(bullet2);
										}
										m_arena.moveActor(bullet, true, true, true);
										bullet.update();
									} else if (m_subState[i] == 2) {
										// After 2 s the whole chain reverses. The head's own
										// velocity was zeroed when it stopped, so it is set to
										// move back toward its arm.
										if (tickDiff > 2000L) {
											Enumeration enumeration = m_chains[i].elements();
											while (enumeration.hasMoreElements()) {
												Projectile link = (Projectile) enumeration.nextElement();
												link.velocityX = -link.velocityX;
												link.velocityY = -link.velocityY;
											}

											bullet.velocityX = (i == 0 ? -1 : 1) * m_chainSpeed;
											m_subState[i] = 3;
										}
									} else if (m_subState[i] == 3) {
										// A link passing its arm's center x snaps there and turns
										// upward. The last link is dropped once it rises past a
										// third of the arm height, and an empty chain ends this
										// arm.
										if (i == 0 && bullet.bounds.x < m_rect3.x + (m_rect3.width - bullet.bounds.width) / 2
												|| i == 1 && bullet.bounds.x > m_rect4.x + (m_rect4.width - bullet.bounds.width) / 2) {
											bullet.bounds.x = (i == 0 ? m_rect3.x : m_rect4.x) + ((i == 0 ? m_rect3.width : m_rect4.width) - bullet.bounds.width) / 2;
											bullet.velocityX = 0;
											bullet.velocityY = -m_chainSpeed;
										}
										if (j == m_chains[i].size() - 1 && bullet.bounds.y <= m_rect3.y + m_rect3.height / 3) {
											m_chains[i].removeElementAt(j);
											if (m_chains[i].size() == 0) {
												m_subState[i] = 8;
											}
										}
										m_arena.moveActor(bullet, true, true, true);
										bullet.update();
									}
								}
							}
							if (shotsDone) {
								m_state = 2;
								m_animTimer = GameUtil.getTimerElapsed(1);
								m_boss.onEvent(1, m_animTimer);
							}
							break;
						}
						// Ids other than 1, 2 and 3 end the attack only when the id is 0.
						if (m_boss.getId() != 2 && m_boss.getId() != 3) {
							if (m_boss.getId() == 0) {
								m_state = 2;
								m_boss.velocityX = 0;
								m_animTimer = GameUtil.getTimerElapsed(1);
								m_boss.onEvent(1, m_animTimer);
							}
							break;
						}
						if (!m_acting) {
							if (tickDiff > 400L) {
								m_acting = true;
							}
							break;
						}
						switch (m_subState[0]) {
							case 0:
								m_subState[0] = 3;
								break;

							case 1:
								// Descends a third of a tile per frame until the body center
								// reaches mid arena, then gets 100 health in m_armHealth[0] for
								// the circling phase.
								if (m_boss.bounds.y + m_boss.bounds.height / 2 >= m_rows * m_unitSize / 2) {
									m_armHealth[0] = 100;
									m_counter = 0;
									m_boss.velocityY = 0;
									m_subState[0] = 7;
									break;
								}
								m_boss.velocityY = m_unitSize / 3;
								break;

							case 3:
								// Rises until the whole body is a tile above the arena top before
								// the descent starts.
								if (m_boss.bounds.y + m_boss.bounds.height <= -m_unitSize) {
									m_subState[0] = 1;
									break;
								}
								m_boss.velocityY = -m_unitSize / 3;
								break;

							case 7:
								if (m_armHealth[0] > 0) {
									// m_counter steps by 4, so a volley fires every 16 frames. For
									// id 3, volleys at multiples of 128 go diagonally and the
									// others go straight up, down, left and right.
									if (m_counter % 64 == 0) {
										switch (m_boss.getId()) {
											case 2: {
												int dirX = GameUtil.randomInt(-1, 1);
												Projectile bullet = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(78).getFrameWidth()) / 2,
														m_boss.bounds.y + m_boss.bounds.height / 2,
														100, true, (m_unitSize / 4) * dirX, -m_unitSize / 3, true, false,
														true, 12000, false, 0, 78, (byte) 16, false, 5, m_arena.getOwner(), 0, false, true);
												m_arena.getOwner().addProjectile(bullet);
												break;
											}

											case 3: {
												// diagonal burst every other volley, otherwise a cross
												if (m_counter % 128 == 0) {
													Projectile bullets = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
															m_boss.bounds.y + m_boss.bounds.height / 2,
															100, true, m_unitSize * 7 / 20, -m_unitSize * 7 / 20, true, false,
															true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
													m_arena.getOwner().addProjectile(bullets);

													Projectile bullets1 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
															m_boss.bounds.y + m_boss.bounds.height / 2,
															100, true, m_unitSize * 7 / 20, m_unitSize * 7 / 20, true, false,
															true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
													m_arena.getOwner().addProjectile(bullets1);

													Projectile bullets2 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
															m_boss.bounds.y + m_boss.bounds.height / 2,
															100, true, -m_unitSize * 7 / 20, m_unitSize * 7 / 20, true, false,
															true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
													m_arena.getOwner().addProjectile(bullets2);

													Projectile bullets3 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
															m_boss.bounds.y + m_boss.bounds.height / 2,
															100, true, -m_unitSize * 7 / 20, -m_unitSize * 7 / 20, true, false,
															true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
													m_arena.getOwner().addProjectile(bullets3);
													break;
												}
												Projectile bullets = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
														m_boss.bounds.y + m_boss.bounds.height / 2,
														100, true, 0, -m_unitSize / 2, true, false,
														true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
												m_arena.getOwner().addProjectile(bullets);

												Projectile bullets1 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
														m_boss.bounds.y + m_boss.bounds.height / 2,
														100, true, m_unitSize / 2, 0, true, false,
														true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
												m_arena.getOwner().addProjectile(bullets1);

												Projectile bullets2 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
														m_boss.bounds.y + m_boss.bounds.height / 2,
														100, true, 0, m_unitSize / 2, true, false,
														true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
												m_arena.getOwner().addProjectile(bullets2);

												Projectile bullets3 = new Projectile(m_boss.bounds.x + (m_boss.bounds.width - GameUtil.getSprite(77).getFrameWidth()) / 2,
														m_boss.bounds.y + m_boss.bounds.height / 2,
														100, true, -m_unitSize / 2, 0, true, false,
														true, 8000, false, 0, 77, (byte) 0, false, 5, m_arena.getOwner(), 0, false, true);
												m_arena.getOwner().addProjectile(bullets3);
												break;
											}

											default:
												break;
										}
									}
									// circle around using the sine table
									m_counter = (m_counter + 4) % 512;
									int angle = ((m_counter > 255 ? 512 : 0) + (m_counter > 255 ? -1 : 1) * m_counter) % 256;

									m_boss.velocityX = Actionable.SINE_TABLE[angle] / (768 / m_unitSize);
									m_boss.velocityY = Actionable.SINE_TABLE[(angle + 64) % 256] / (768 / m_unitSize);
									break;
								}
								// With its flying health gone, the body reappears centered above
								// the arena and falls back in, and its flash is cut short.
								m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y + m_boss.bounds.height / 2);
								m_hitFlashActive = false;
								m_boss.velocityX = 0;
								m_boss.velocityY = m_unitSize / 3;
								m_boss.bounds.x = (m_cols * m_unitSize - GameUtil.getSprite(58).getFrameWidth()) / 2;
								m_boss.bounds.y = -m_boss.bounds.height - m_unitSize;
								m_subState[0] = 8;
								break;

							case 8:
								// Lands exactly at 3.5 tiles, the constructor's height, before
								// idling again.
								if (m_boss.bounds.y >= m_unitSize * 7 / 2) {
									m_boss.bounds.y = m_unitSize * 7 / 2;
									m_boss.velocityY = 0;
									m_state = 2;
									m_animTimer = GameUtil.getTimerElapsed(1);
									m_boss.onEvent(1, m_animTimer);
								}
								break;

							default:
								break;
						}
						break;
					}

					case 9: {
						if (tickDiff % 400L < 100L) {
							m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2 + (int) (tickDiff % 140L) - 70,
									m_boss.bounds.y + (int) (tickDiff % 100L) - 25);
						}
						m_boss.velocityX = 0;
						break;
					}

					default: {
						if (m_boss.getId() == 0) {
							m_state = 2;
							m_boss.velocityX = 0;
							m_animTimer = GameUtil.getTimerElapsed(1);
							m_boss.onEvent(1, m_animTimer);
						}
						break;
					}
				}
				m_arena.moveActor(m_boss, true, true, true);
				m_boss.update();
				break;
			}

			default:
				break;
		}

	}

	/**
	 * Render the boss and its animated parts.
	 * Handles sprite frame selection and hit flash visibility.
	 * @param graphics  game render context
	 */
	public final void paint(Graphics graphics) {
		if (m_stopped) {
			return;
		}

		long now = GameUtil.getTimerElapsed(1);
		switch (m_bossType) {
			case 0: {
				m_arena.drawAt(graphics, m_boss, true);
				if (m_boss.getId() != 5) {
					// arm segments between the body and each hand
					int leftY = m_rect3.y;
					int rightY = m_rect4.y;
					int frame;
					// Frame choice comes from hand depth in steps of two tiles, capped at 2 and
					// drawn as 2 minus that.
					if ((frame = leftY / (m_unitSize << 1)) > 2) {
						frame = 2;
					}
					for (int i1 = 0; i1 < 3; i1++) {
						// Three segments link the body, three tiles down, to the hand, using 1/3,
						// 1/2 and all of the hand's offset. Example: hand y 32 with 16-pixel tiles
						// gives offsets of -5, -8 and -16.
						m_arena.drawTileAt(graphics, m_boss.bounds.x - GameUtil.getSprite(51).getFrameWidth() / 3 + (m_unitSize * (2 - i1) << 1) / 3,
								m_boss.bounds.y + m_unitSize * 3 + (leftY - m_unitSize * 3) / (3 - i1), GameUtil.getSprite(51), 2 - frame, true, true);
					}
					int frame1;
					if ((frame1 = rightY / (m_unitSize << 1)) > 2) {
						frame1 = 2;
					}
					for (int i2 = 0; i2 < 3; i2++) {
						m_arena.drawTileAt(graphics,
								m_boss.bounds.x + m_boss.bounds.width - (GameUtil.getSprite(51).getFrameWidth() << 1) / 3 - (m_unitSize * (2 - i2) << 1) / 3,
								m_boss.bounds.y + m_unitSize * 3 + (rightY - m_unitSize * 3) / (3 - i2), GameUtil.getSprite(51), 2 - frame1, true, false);
					}
					// The body parts are skipped only on the frame a flash expires, which makes
					// the flicker.
					if (!isCooldownReady(0)) {
						m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect2.x, m_boss.bounds.y + m_rect2.y, GameUtil.getSprite(48), 0, true, false);
						m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect1.x, m_boss.bounds.y + m_rect1.y, GameUtil.getSprite(47), 0, true, false);
					}
					if (!m_dormant) {
						paintOverlay(graphics);
						return;
					}
				}
				break;
			}

			case 4: {
				m_arena.drawTileAt(graphics, m_boss.bounds.x, m_boss.bounds.y, GameUtil.getSprite(236), 0, true, false);
				if (m_round == 1) {
					if (m_state == 1) {
						m_arena.drawTileAt(graphics, m_headRect.x, m_headRect.y + 5, GameUtil.getSprite(242), 0, true, true);
						m_arena.drawTileAt(graphics, m_headRect.x - m_unitSize * 6 / 4, m_headRect.y - m_unitSize * 9 / 4 + 5, GameUtil.getSprite(240), 0, true, true);
						m_arena.drawTileAt(graphics, m_headRect.x + (m_unitSize << 2) / 4, m_headRect.y - m_unitSize * 10 / 4 + 5, GameUtil.getSprite(239), 0, true, true);
						return;
					}
					if (!isCooldownReady(0) && m_bossHealth > 0) {
						// The head uses frame 0 while idle in state 2 and frame 2 while attacking
						// or dying.
						m_arena.drawTileAt(graphics, m_headRect.x, m_headRect.y + 5, GameUtil.getSprite(242), m_state == 2 ? 0 : 2, true, true);
						return;
					}
					break;
				}
				if (m_round == 2) {
					if (m_state == 1) {
						m_arena.drawTileAt(graphics, m_headRect.x, m_headRect.y + 5, GameUtil.getSprite(242), 0, true, true);
						m_arena.drawTileAt(graphics, m_headRect.x - m_unitSize * 6 / 4, m_headRect.y - m_unitSize * 14 / 4 + 5, GameUtil.getSprite(240), 0, true, true);
						m_arena.drawTileAt(graphics, m_headRect.x + (m_unitSize << 2) / 4, m_headRect.y - m_unitSize * 23 / 8 + 5, GameUtil.getSprite(239), 0, true, true);
						return;
					}
					if (!isCooldownReady(1) && m_bossHealth1 > 0) {
						int frame;
						if (m_state == 8) {
							frame = 2;
						} else {
							// The lower hotspot uses frame 2 while its attack charges, frame 1 for
							// 500 ms after m_attackTimer restarts, and 0 after that.
							frame = now - m_attackTimer > 500L ? 0 : 1;
						}
						m_arena.drawTileAt(graphics, m_lowerHotspot.x, m_lowerHotspot.y, GameUtil.getSprite(238), frame, true, false);
					}
					if (!isCooldownReady(0) && m_bossHealth > 0) {
						m_arena.drawTileAt(graphics, m_headRect.x, m_headRect.y + 5, GameUtil.getSprite(242), m_state == 2 ? 0 : 2, true, true);
						return;
					}
				}
				break;
			}

			case 5: {
				if (!isCooldownReady(0)) {
					m_arena.drawAt(graphics, m_boss, true);
				}
				if (m_boss.getId() != 4) {
					int hitShift = 0;
					// Slides sprite 55 while shots fire: out over 800 ms before the first shot,
					// held at half its width between shots, then back over 400 ms. Example: a
					// 20-pixel frame 400 ms into the first wait shifts 10 pixels.
					if (m_boss.getId() == 1 && m_subState[0] == 7) {
						if (m_counter == 0) {
							hitShift = GameUtil.getSprite(55).getFrameWidth() * (int) (now - m_animTimer) / 800;
						} else if (m_counter < 2) {
							hitShift = GameUtil.getSprite(55).getFrameWidth() / 2;
						} else if (now - m_animTimer < 400L) {
							hitShift = GameUtil.getSprite(55).getFrameWidth() * (int) (400L - (now - m_animTimer)) / 800;
						}
					}

					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect2.x + hitShift, m_boss.bounds.y + m_rect2.y, GameUtil.getSprite(55), 0, true, false);
					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect1.x, m_boss.bounds.y + m_rect1.y, GameUtil.getSprite(54), 0, true, false);
					int frame = 0;
					// A 600 ms cycle showing frames 1, 2, 1 and 0 for 150 ms each.
					if (now % 600L < 150L) {
						frame = 1;
					} else if (now % 600L < 300L) {
						frame = 2;
					} else if (now % 600L < 450L) {
						frame = 1;
					}
					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect3.x, m_boss.bounds.y + m_rect3.y, GameUtil.getSprite(56), frame, true, false);
					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect4.x, m_boss.bounds.y + m_rect4.y, GameUtil.getSprite(57),
							m_boss.getId() == 2 && m_subState[0] == 7 ? 1 : 0, true, false);
					return;
				}
				break;
			}

			case 7: {
				if (!isCooldownReady(0)) {
					m_arena.drawAt(graphics, m_boss, true);
				}
				// The base is hidden only while flying in sub-phases 1 and 7.
				if (m_state != 7 || m_boss.getId() != 2 && m_boss.getId() != 3 || m_subState[0] != 1 && m_subState[0] != 7) {
					m_arena.drawTileAt(graphics, m_rect1.x, m_rect1.y, GameUtil.getSprite(59), 0, true, false);
				}
				for (int i = 0; i < m_chains.length; i++) {
					if (m_chains[i].size() != 0 && m_boss.getId() == 1) {
						// Links are drawn from tail to head so the head is on top. The head is
						// skipped on the frame its flash expires.
						for (int i1 = m_chains[i].size() - 1; i1 >= 0; i1--) {
							if (i1 != 0 || !isCooldownReady(i + 2)) {
								m_arena.drawAt(graphics, (Projectile) m_chains[i].elementAt(i1), true);
							}
						}
					} else {
						int armX = i == 0 ? m_rect3.x : m_rect4.x;
						int armY = i == 0 ? m_rect3.y : m_rect4.y;
						if (m_subState[i] == 5) {
							m_arena.drawTileAt(graphics, armX, armY, GameUtil.getSprite(61), 1, true, false);
							m_blink[i] = !m_blink[i];
							if (!m_blink[i]) {
								// Uses drawFrame rather than drawTileAt, so the arena draw offset
								// is added to the position by hand.
								GameUtil.getSprite(251)
										.drawFrame(graphics, armX + m_arena.drawX + GameUtil.getSprite(61).getFrameWidth() / 2, armY + (m_unitSize << 2) + m_arena.drawY,
										1, 17);
							}
						} else {
							m_arena.drawTileAt(graphics, armX, armY, GameUtil.getSprite(61), 0, true, false);
						}
					}
				}
				break;
			}

			default:
				if (!isCooldownReady(0)) {
					m_arena.drawAt(graphics, m_boss, true);
				}
				break;
		}

	}

	/**
	 * Render boss parts that are drawn on top of other layers (hands).
	 * @param graphics  game render context
	 */
	public final void paintOverlay(Graphics graphics) {

		if (m_stopped) {
			return;
		}

		long now = GameUtil.getTimerElapsed(1);
		switch (m_bossType) {
			case 0: {
				if (m_boss.getId() != 5) {
					// While the boss moves, the hands bob by 0 or 1 pixel, switching every 150 ms.
					int bob = m_boss.velocityX != 0 ? (int) ((now - m_animTimer) % 300L / 150L) : 0;
					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect3.x, m_boss.bounds.y + m_rect3.y + bob, GameUtil.getSprite(49), 0, true, true);
					m_arena.drawTileAt(graphics, m_boss.bounds.x + m_rect4.x, m_boss.bounds.y + m_rect4.y + bob, GameUtil.getSprite(49), 0, true, false);
				}
				break;
			}

			default:
				break;
		}

	}

	/**
	 * Damage the boss and trigger phase transitions or defeat sequences.
	 * @param damage  amount of damage to apply
	 * @param slot    which hitbox was hit
	 */
	public final void onHit(int damage, int slot) {
		// Type 7 damages its own targets below, depending on whether it is flying.
		if (m_bossType != 7) {
			applyDamage(damage, slot);
		}

		// Boss-specific hit reactions and defeat triggers
		switch (m_bossType) {
			case 0: {
				if (m_bossHealth < 1) {
					m_defeated = true;
					m_arena.startShake(2, 1, 4000L, 2);
					m_state = 9;
					m_animTimer = GameUtil.getTimerElapsed(1);
					m_boss.onEvent(5, GameUtil.getTimerElapsed(1));
					m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y);
					PlayerStats progress = m_world.switcher.save.stats;
					progress.score += m_reward;
					return;
				}
				break;
			}

			case 4: {
				// Round 1 ends after the first head is destroyed; state 0 then rebuilds the head
				// and second hotspot lower on the body and both healths are refilled to 50. The
				// boss is invulnerable again until it has risen.
				if (m_round == 1 && m_bossHealth < 1) {
					m_arena.getOwner().getEffects().spawnEffect(m_headRect.x + m_headRect.width / 2, m_headRect.y + m_headRect.height / 2);
					m_arena.getOwner().flash(m_arena.getViewRect());
					m_round = 2;
					m_state = 0;
					m_invuln2 = true;
					m_bossHealth = 50;
					m_bossHealth1 = 50;
					return;
				}
				if (m_round == 2) {
					// Testing x != 0 makes each part's effect fire only once, because the
					// destroyed part is replaced by a zero rectangle.
					if (m_bossHealth < 1 && m_headRect.x != 0) {
						m_arena.getOwner().getEffects().spawnEffect(m_headRect.x + m_headRect.width / 2, m_headRect.y + m_headRect.height / 2);
						m_headRect = new Rect(0, 0, 0, 0);
					}
					if (m_bossHealth1 < 1 && m_lowerHotspot.x != 0) {
						m_arena.getOwner().getEffects().spawnEffect(m_lowerHotspot.x + m_lowerHotspot.width / 2, m_lowerHotspot.y + m_lowerHotspot.height / 2);
						m_lowerHotspot = new Rect(0, 0, 0, 0);
					}
					if (m_bossHealth < 1 && m_bossHealth1 < 1) {
						m_arena.getOwner().flash(m_arena.getViewRect());
						m_arena.getOwner().flash(m_arena.getViewRect());
						m_defeated = true;
						m_arena.startShake(2, 1, 6000L, 2);
						m_state = 9;
						m_animTimer = GameUtil.getTimerElapsed(1);
						PlayerStats progress = m_world.switcher.save.stats;
						progress.score += m_reward;
						return;
					}
				}
				break;
			}

			case 5: {
				// A slot 0 hit asks for a counter-attack. During id 2 it is ignored for the first
				// 200 ms after m_animTimer.
				if ((GameUtil.getTimerElapsed(1) - m_animTimer >= 200L || m_boss.getId() != 2) && slot == 0 && m_pending == 0) {
					m_pending = 1;
				}
				if (m_bossHealth < 1) {
					m_defeated = true;
					m_arena.startShake(2, 1, 4000L, 2);
					m_state = 9;
					if (!Achievements.resetPending) {
						Achievements.unlockHonor(5);
					}
					m_animTimer = GameUtil.getTimerElapsed(1);
					m_boss.onEvent(5, GameUtil.getTimerElapsed(1));
					m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y);
					PlayerStats progress = m_world.switcher.save.stats;
					progress.score += m_reward;
					return;
				}
				break;
			}

			case 6: {
				if (m_bossHealth < 1) {
					m_defeated = true;
					m_arena.startShake(2, 1, 4000L, 2);
					m_state = 9;
					m_animTimer = GameUtil.getTimerElapsed(1);
					m_boss.onEvent(8, GameUtil.getTimerElapsed(1));
					m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y);
					PlayerStats progress = m_world.switcher.save.stats;
					progress.score += m_reward;
					return;
				}
				break;

			}

			case 7: {
				// while flying, hits on the main hitbox damage the flying body instead
				if (m_state == 7 && (m_boss.getId() == 2 || m_boss.getId() == 3)) {
					if (slot == 0) {
						if (!m_hitFlashActive) {
							m_hitFlashActive = true;
							m_hitFlashTimer1 = GameUtil.getTimerElapsed(1);
						}
						m_armHealth[0] -= damage;
					}
				} else {
					applyDamage(damage, slot);
					if (slot == 0) {
						m_pending = 1;
					}
				}
				// The m_state != 9 test stops extra hits during the death sequence from paying the
				// reward again. The save is then written to record 0, and a failed write is
				// ignored.
				if (m_bossHealth < 1 && m_state != 9) {
					m_defeated = true;
					m_arena.startShake(2, 1, 4000L, 2);
					m_state = 9;
					m_world.switcher.save.maxStage = 6;
					Achievements.unlockHonor(8);
					if (!Achievements.resetPending) {
						Achievements.unlockHonor(7);
					}
					m_animTimer = GameUtil.getTimerElapsed(1);
					m_boss.onEvent(5, GameUtil.getTimerElapsed(1));
					m_arena.getOwner().getEffects().spawnEffect(m_boss.bounds.x + m_boss.bounds.width / 2, m_boss.bounds.y);
					PlayerStats progress = m_world.switcher.save.stats;
					progress.score += m_reward;

					try {
						Frame.saveRecord(0, m_world.switcher.save.toBytes());
						return;
					} catch (Exception e) {
					}
				}
				break;
			}

			default:
				break;
		}

	}

	/**
	 * Mark the boss battle as complete.
	 */
	public final void finish() {
		m_done = true;
	}

	/**
	 * Check if the boss battle has been marked complete.
	 * @return true if battle is over
	 */
	public final boolean isDone() {
		return m_done;
	}

	/**
	 * Start the fight; until then LevelScreen neither updates the boss nor tests hits on it.
	 */
	public final void activate() {
		m_active = true;
	}

	/**
	 * Check if the fight has been started.
	 * @return true once activate has been called
	 */
	public final boolean isActive() {
		return m_active;
	}

	/**
	 * Check if the boss has been defeated.
	 * @return true if defeat sequence has started
	 */
	public final boolean isDefeated() {
		return m_defeated;
	}

	/**
	 * Get the boss type identifier for this battle.
	 * @return boss type
	 */
	public final int getBossType() {
		return m_bossType;
	}

	// horizontal distance from the player's center to the widget's center
	private int offsetXFromPlayer(Widget op) {
		// Positive when the widget center is right of the player center. Example: widget at x 100
		// width 40 and player at x 50 width 20 give 120 - 60 = 60.
		return op.bounds.x + op.bounds.width / 2 - (m_player.bounds.x + m_player.bounds.width / 2);
	}

	// vertical distance from the player's center to the widget's center
	private int offsetYFromPlayer(Widget op) {
		// Positive when the widget center is below the player center.
		return op.bounds.y + op.bounds.height / 2 - (m_player.bounds.y + m_player.bounds.height / 2);
	}
}
