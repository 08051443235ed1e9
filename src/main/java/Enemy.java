/*
 * Runs one level enemy whose kind code, fixed at construction, selects in resetState a behaviour
 * mode, a table of frames per phase, hit points, speed, score and shot anchors, all scaled from
 * one unit length. Each update first advances the animation frame within the current phase, then
 * runs that mode's small state machine. The state machine moves the enemy by setting velocityX and
 * velocityY, probes the ground ahead, fires Projectiles through spawnShot and changes phase with
 * enterPhase. takeDamage lowers phaseLimit and starts the blink that paint shows; on defeat it
 * adds scoreValue, bumps Achievements counters and enters lastPhase. The finished flag, which
 * isDead reports, is set by the mode code, by think when the enemy scrolls out of view, by defeat
 * and by kill.
 */
import javax.microedition.lcdui.Graphics;

final class Enemy extends Actor implements Actionable {
    /**
     * Number of phases for each mode, indexed by mode. createFrameCounts uses it to size nFrames,
     * so a mode's phase numbers must stay below its entry here.
     */
    private static final int[] FRAME_COUNTS;
    private static final int MAX_ANCHORS = 5;
    private static final int DEFAULT_FRAME_INTERVAL = 100;
    private static final int BLINK_TIME = 200;
    private static final int DEFEAT_FINISH_DELAY = 750;

    /**
     * Half a unit. Mode 3 clamps the horizontal speed of its lobbed shot to plus or minus this
     * value.
     */
    private int maxStep;
    public boolean active;
    public boolean alive;
    private long defeatTime;
    private int mode;
    /**
     * When true, a phase's animation stops on its last frame instead of looping back to the
     * phase's first frame.
     */
    private boolean jumpKicking;
    /**
     * Phase entered on defeat. takeDamage ignores hits while phase equals it, and most modes
     * finish the enemy from this phase.
     */
    private byte lastPhase;
    /**
     * offsetX and offsetY are subtracted from the hitbox position and added to its size in
     * getBounds, which trims the hitbox's left and top sides when they are negative.
     */
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    /**
     * Holds x == -1 until mode 6 first runs and replaces it with the world goal's bounds.
     */
    private Rect goalArea;
    /**
     * Shot origins for each phase, in pixels after resetState scales them. They are measured from
     * the left edge when the enemy faces right and mirrored from the right edge when it faces
     * left.
     */
    private int[] anchorX;
    private int[] anchorY;
    /**
     * Cached result for getBounds. update sets it to null on every tick, so it is rebuilt from the
     * moved bounds at most once per tick.
     */
    private Rect hitbox;
    private LevelScreen screen;
    /**
     * Unit length for this class, taken from the height of sprite 85. Speeds, offsets, probe sizes
     * and anchor scaling are all multiples or fractions of it.
     */
    private byte groundRect;
    /**
     * Absolute frame index across all phases. The frames of a phase follow on from those of the
     * earlier phases, and -1 means draw nothing.
     */
    private int frame;
    private byte phase;
    /**
     * Time of the last frame step or phase change. update steps the frame only once more than
     * frameInterval has passed since then.
     */
    private long phaseTimer;
    private long frameInterval;
    private int speed;
    /**
     * Frame count for each phase. A phase's first frame is the sum of the counts before it.
     */
    private byte[] nFrames;
    private SpriteSheet sprite;
    private byte kind;
    private int contactDamage;
    private int spawnDelay;
    private long scoreValue;
    private Rect spawnPoint;
    private boolean finished;
    private Player3 player;
    /**
     * When true, a phase with zero frames shows frame 0; when false it shows nothing.
     */
    private boolean loopToZero;
    private boolean movable;
    private boolean immune;
    /**
     * Remaining hit points. takeDamage subtracts from it, and mode 7 sets it again for its second
     * form.
     */
    private int phaseLimit;
    /**
     * -1 while no blink runs; otherwise the time the last counted hit landed.
     */
    private long flashTimer;
    private boolean blinkShown;
    private boolean shotFired;
    /**
     * Mode timer for shot gaps and waits. -1 tells modes 1, 2 and 3 to backdate it on their first
     * update.
     */
    private long phaseDuration;
    /**
     * Extra random wait added to the mode 1 and mode 2 shot gaps.
     */
    private int extraShotDelay;
    private byte weaponKind;
    public boolean drawing;
    public boolean pendingReset;
    /**
     * Mode 6 keeps its velocity here while it stops to drop shots, and puts it back afterwards.
     */
    private int savedVelocityX;

    /**
     * Places the enemy at (x, y) and records that spot in spawnPoint. facingRight becomes the
     * facing flag interactive and floating becomes hidden. type picks the resetState block and
     * weapon picks the projectile in spawnShot; resetState then fills in every field that depends
     * on type.
     */
    public Enemy(int spriteId, int x, int y, boolean facingRight, boolean fixed, Player3 p, LevelScreen lvl, byte type, byte weapon, int extra, boolean floating, boolean inFront) {
        // The anchor arrays must exist before resetState, which zeroes them and then writes each
        // kind's values.
        anchorX = new int[MAX_ANCHORS];
        anchorY = new int[MAX_ANCHORS];

        this.sprite = GameUtil.getSprite(spriteId);
        this.drawing = false;
        this.pendingReset = false;
        this.active = inFront;

        this.spawnPoint = new Rect();
        this.bounds.x = this.spawnPoint.x = x;
        this.bounds.y = this.spawnPoint.y = y;

        this.interactive = facingRight;
        this.player = p;
        this.kind = type;
        this.screen = lvl;
        this.weaponKind = weapon;
        this.movable = true;
        this.extraShotDelay = GameUtil.randomInt(500, 1500);
        this.immune = false;
        this.flashTimer = -1L;
        this.blinkShown = false;
        this.scoreValue = 0L;

        this.goalArea = new Rect();
        this.goalArea.x = -1;
        this.hidden = floating;
        this.defeatTime = 0L;
        // Every kind starts with removed set to true except kind 20, whose resetState block sets
        // it back to false.
        this.removed = true;
        this.alive = true;

        this.resetState();
    }

    /**
     * Restores the animation state and per-kind stats from kind, starting from the enemy's current
     * position. Lengths come from groundRect. With groundRect 16, kind 0 gets speed (16 << 3) / 25
     * = 5 and a hitbox that starts 6 px further right and is 6 px narrower.
     */
    public final void resetState()
    {
        this.frame = 0;
        this.spawnDelay = 0;
        // Starting the frame clock now means the first frame step comes one full frameInterval
        // after reset.
        this.phaseTimer = GameUtil.getTimerElapsed(1);

        for (int l = 0; l < MAX_ANCHORS; l++)
            this.anchorX[l] = this.anchorY[l] = 0;
        this.frameInterval = DEFAULT_FRAME_INTERVAL;
        // Read before the per-kind block because every case below uses it. The value is cast to
        // byte.
        this.groundRect = (byte) GameUtil.getSprite(85).getImageHeight();
        this.maxStep = this.groundRect / 2;
        this.bounds.width = this.sprite.getFrameWidth();
        this.bounds.height = this.sprite.getImageHeight();
        this.jumpKicking = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.width = 0;
        this.height = 0;
        this.phase = 0;
        this.loopToZero = false;
        // bounds.x and bounds.y are not restored from spawnPoint here. The per-kind shifts add to
        // wherever the enemy currently is.
        switch (this.kind)
        {
        case 0:
        this.mode = 0;
        // Must run after mode is set and before any nFrames write, because the array's size comes
        // from FRAME_COUNTS[mode].
        this.createFrameCounts();
        this.nFrames[0] = 6;
        this.nFrames[1] = 5;
        this.nFrames[2] = 1;
        // 2 is the last slot of the three-phase table, so defeat uses the final phase.
        this.lastPhase = 2;
        this.speed = (this.groundRect << 3) / 25;
        this.phaseLimit = 1;
        this.contactDamage = 1;
        this.scoreValue = 25L;
        // Shifts the hitbox right by 3/8 unit and narrows it by the same amount; the top is left
        // as is.
        setOffset(-this.groundRect * 3 / 8, 0, 0, 0);
        break;

        case 1:
        this.bounds.y += this.groundRect / 8;
        this.mode = 1;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.nFrames[3] = 1;
        this.nFrames[4] = 1;
        this.nFrames[5] = 1;
        this.lastPhase = 5;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        this.scoreValue = 100L;
        setOffset(-this.groundRect * 3 / 8, -this.groundRect, 0, 0);
        // -1 makes update backdate the shot timer on its first call instead of timing from this
        // reset.
        this.phaseDuration = -1L;
        // Anchor values are written in units of 16 px; the loop after the switch rescales them to
        // groundRect.
        this.anchorX[0] = 41;
        this.anchorX[1] = 24;
        this.anchorX[2] = 39;
        this.anchorX[3] = 37;
        this.anchorX[4] = 20;
        anchorY[0] = 22;
        anchorY[1] = 55;
        anchorY[2] = 46;
        anchorY[3] = 5;
        anchorY[4] = 0;
        break;

        case 2:
        // Moves the enemy so that its sprite centre sits one unit right of and below the given
        // point.
        this.bounds.x += this.groundRect - this.bounds.width / 2;
        this.bounds.y += this.groundRect - this.bounds.height / 2;
        this.mode = 1;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.nFrames[3] = 1;
        this.nFrames[4] = 1;
        // With zero frames and loopToZero false, the defeated phase sets frame to -1, so a
        // defeated kind 2 is not drawn.
        this.nFrames[5] = 0;
        this.lastPhase = 5;
        this.speed = 0;
        this.phaseLimit = 6;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        this.hidden = true;
        // movable false is what hitsWalls reports for this kind.
        this.movable = false;
        this.phaseDuration = -1L;
        this.anchorX[0] = 24;
        this.anchorX[1] = 11;
        this.anchorX[2] = 21;
        this.anchorX[3] = 21;
        this.anchorX[4] = 11;
        anchorY[0] = 12;
        anchorY[1] = 24;
        anchorY[2] = 21;
        anchorY[3] = 3;
        anchorY[4] = 0;
        break;

        case 3:
        this.bounds.y += this.groundRect / 2;
        this.mode = 2;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 6;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        setOffset(0, -(this.groundRect * 5 / 4), 0, 0);
        this.phaseDuration = -1L;
        this.anchorX[0] = 64;
        anchorY[0] = 22;
        break;

        case 4:
        this.mode = 3;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 5;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        this.scoreValue = 100L;
        this.phaseDuration = -1L;
        this.anchorX[0] = 44;
        anchorY[0] = 0;
        setOffset(-this.groundRect * 3 / 8, -this.groundRect, 0, 0);
        break;

        case 5:
        this.bounds.x -= this.groundRect;
        this.mode = 4;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 2;
        this.nFrames[2] = 4;
        this.nFrames[3] = 1;
        this.lastPhase = 3;
        this.speed = this.groundRect * 3 / 5;
        this.phaseLimit = 1;
        this.contactDamage = 1;
        this.scoreValue = 25L;
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        setOffset(-this.groundRect * 3 / 8, -this.groundRect * 3 / 8, 0, 0);
        break;

        case 6:
        this.mode = 5;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        // Slows this kind's animation to one frame step every 500 ms.
        this.frameInterval = 500L;
        this.lastPhase = 2;
        // A fixed 1 px speed that, unlike most kinds, does not scale with groundRect.
        this.speed = 1;
        this.phaseLimit = 5;
        this.contactDamage = 1;
        this.scoreValue = 400L;
        this.anchorX[0] = 16;
        anchorY[0] = 16;
        break;

        case 7:
        this.bounds.y += this.groundRect / 2;
        this.mode = 13;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        setOffset(0, -this.groundRect, 0, 0);
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        this.anchorX[0] = 64;
        anchorY[0] = 22;
        this.hidden = true;
        this.immune = true;
        break;

        case 9:
        this.bounds.y += this.groundRect / 4;
        this.mode = 2;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 11;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        this.phaseDuration = -1L;
        this.anchorX[0] = 42;
        anchorY[0] = 17;
        break;

        case 10:
        this.bounds.y -= this.groundRect / 8;
        this.mode = 7;
        this.createFrameCounts();
        // Nine phases: 0 walks and 1 jumps; 2 is the pause after the first defeat; 3 and 6 last
        // one update and pick a second form; 4 and 7 are the two walking forms; 5 and 8 are their
        // defeat phases.
        this.nFrames[0] = 5;
        this.nFrames[1] = 3;
        this.nFrames[2] = 4;
        this.nFrames[3] = 3;
        this.nFrames[4] = 6;
        this.nFrames[5] = 1;
        this.nFrames[6] = 3;
        this.nFrames[7] = 5;
        this.nFrames[8] = 1;
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        this.frameInterval = 150L;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        break;

        case 11:
        this.mode = 8;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 1;
        this.nFrames[2] = 4;
        this.nFrames[3] = 1;
        this.lastPhase = 3;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 1;
        this.contactDamage = 8;
        this.scoreValue = 100L;
        this.anchorX[0] = 35;
        anchorY[0] = 40;
        break;

        case 12:
        this.mode = 9;
        this.createFrameCounts();
        // Filling order does not matter here; each phase slot is simply set once.
        this.nFrames[1] = 2;
        this.nFrames[0] = 2;
        this.nFrames[2] = 4;
        this.nFrames[3] = 1;
        this.immune = true;
        this.hidden = true;
        this.lastPhase = 3;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 1;
        this.contactDamage = 8;
        this.scoreValue = 200L;
        break;

        case 14:
        // Frame 3 is the first frame of phase 1, since nFrames[0] is 3. Kind 14 therefore starts
        // on it, and because it is hidden, update moves it into phase 1 on its first tick.
        this.frame = 3;
        this.hidden = true;
        // falls through

        case 13:
        this.bounds.y -= this.groundRect / 8;
        this.mode = 10;
        this.createFrameCounts();
        this.nFrames[0] = 3;
        this.nFrames[1] = 3;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        // With groundRect below 10, the division gives 0, so speed is raised to 1 to keep the
        // enemy moving.
        this.speed = this.groundRect / 10;
        if (this.speed == 0)
            this.speed = 1;
        this.phaseLimit = 1;
        this.contactDamage = 8;
        this.scoreValue = 25L;
        break;

        case 15:
        this.bounds.y += this.groundRect / 4;
        this.mode = 11;
        this.createFrameCounts();
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        this.nFrames[0] = 1;
        this.nFrames[1] = 3;
        this.nFrames[2] = 1;
        // Mode 11 waits this many milliseconds after phaseDuration before each spawn attempt.
        this.spawnDelay = 3000;
        // Held frames: each phase stops on its last frame instead of looping.
        this.jumpKicking = true;
        this.lastPhase = 2;
        this.speed = 0;
        this.phaseLimit = 11;
        this.contactDamage = 8;
        this.scoreValue = 200L;
        break;

        case 16:
        this.mode = 0;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        // Kind 16 starts in phase 1, the jump phase, already moving upward by a full unit; phase 1
        // waits for dirty to return it to walking.
        this.velocityY = -this.groundRect;
        this.phase = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 1;
        this.contactDamage = 8;
        this.scoreValue = 25L;
        break;

        case 17:
        this.mode = 0;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 2;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        this.scoreValue = 200L;
        break;

        case 18:
        this.mode = 11;
        this.createFrameCounts();
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        // The defeated phase has zero frames, so a defeated kind 18 draws nothing.
        this.nFrames[2] = 0;
        this.spawnDelay = 3000;
        this.jumpKicking = true;
        this.hidden = true;
        this.lastPhase = 2;
        this.speed = 0;
        this.phaseLimit = 16;
        this.contactDamage = 8;
        this.scoreValue = 400L;
        break;

        case 19:
        this.mode = 12;
        this.createFrameCounts();
        this.nFrames[0] = 2;
        this.nFrames[1] = 1;
        this.hidden = true;
        this.movable = false;
        this.lastPhase = 1;
        this.speed = this.groundRect / 10;
        if (this.speed == 0)
            this.speed = 1;
        this.phaseLimit = 1;
        this.contactDamage = 8;
        this.scoreValue = 25L;
        break;

        case 20:
        this.bounds.y += this.groundRect / 2;
        this.mode = 6;
        // Kind 20 is the only kind that clears removed.
        this.removed = false;
        this.createFrameCounts();
        // Phases 1 to 3 have no frames of their own; with loopToZero set they all show frame 0.
        this.nFrames[0] = 1;
        this.nFrames[1] = 0;
        this.nFrames[2] = 0;
        this.nFrames[3] = 0;
        this.lastPhase = 3;
        this.speed = this.groundRect / 2;
        this.phaseLimit = 50;
        this.contactDamage = 8;
        this.scoreValue = 10000L;
        this.phaseDuration = GameUtil.getTimerElapsed(1);
        this.anchorX[0] = 56;
        anchorY[0] = 112;
        this.hidden = true;
        // Kind 20 starts out moving left at its own speed.
        this.velocityX = -this.speed;
        this.loopToZero = true;
        break;

        case 22:
        this.bounds.y += this.groundRect / 4;
        this.mode = 2;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.lastPhase = 2;
        this.speed = 0;
        this.phaseLimit = 25;
        this.contactDamage = 8;
        this.scoreValue = 200L;
        // Faces left. Mode 2 never changes the facing flag and dispose leaves kind 22 alone, so
        // its shots always go left.
        this.interactive = false;
        this.hidden = true;
        this.phaseDuration = -1L;
        this.anchorX[0] = 24;
        anchorY[0] = 16;
        this.extraShotDelay = 0;
        break;

        case 23:
        this.mode = 1;
        this.createFrameCounts();
        this.nFrames[0] = 1;
        this.nFrames[1] = 1;
        this.nFrames[2] = 1;
        this.nFrames[3] = 1;
        this.nFrames[4] = 1;
        this.nFrames[5] = 1;
        this.lastPhase = 5;
        this.speed = (this.groundRect << 1) / 5;
        this.phaseLimit = 2;
        this.contactDamage = 8;
        // Defeating kind 23 adds nothing to the score.
        this.scoreValue = 0L;
        setOffset(-this.groundRect * 3 / 8, -this.groundRect, 0, 0);
        // Backdated by 3500 ms. The first shot needs only 2500 + extraShotDelay, so it fires
        // almost at once when extraShotDelay is below 1000.
        this.phaseDuration = GameUtil.getTimerElapsed(1) - 3500L;
        this.shotFired = false;
        this.anchorX[0] = 41;
        this.anchorX[1] = 24;
        this.anchorX[2] = 39;
        this.anchorX[3] = 37;
        this.anchorX[4] = 20;
        anchorY[0] = 22;
        anchorY[1] = 55;
        anchorY[2] = 46;
        anchorY[3] = 5;
        anchorY[4] = 0;
        break;

        default:
        break;
        }
        // anchors are given for a 16 pixel unit and scaled to the current one
        for (int i = 0; i < MAX_ANCHORS; i++)
        {
            // Multiplying before dividing keeps precision. For example, with groundRect 24,
            // anchorX 41 becomes 41 * 24 / 16 = 61.
            this.anchorX[i] = (this.anchorX[i] * this.groundRect) / 16;
            anchorY[i] = (anchorY[i] * this.groundRect) / 16;
        }

        this.finished = false;
    }

    /**
     * Allocates a zeroed table, so any phase a kind's block does not fill has zero frames.
     */
    private void createFrameCounts()
    {
        int count = FRAME_COUNTS[this.mode];
        this.nFrames = new byte[count];
    }

    /**
     * x and y are added to bounds to place the sprite. The drawing flag is true only while this
     * method runs.
     */
    public final void paint(Graphics g, int x, int y)
    {
        boolean visible = true;
        this.drawing = true;

        // blink on every other paint while hit
        if (this.flashTimer > 0L)
        {
            // The blink draws the enemy every other paint. flashTimer is cleared here after
            // BLINK_TIME (200 ms), which also lets takeDamage count damage again.
            visible = this.blinkShown;
            // Toggled on every paint, so while a blink runs the sprite shows on alternate paints.
            this.blinkShown = !this.blinkShown;
            if ((GameUtil.getTimerElapsed(1) - this.flashTimer) > BLINK_TIME)
                this.flashTimer = -1L;
        }

        // interactive is the facing flag: true moves and aims toward +x and draws unmirrored. The anchor
        // is TOP | LEFT, so bounds.x and bounds.y are the top-left corner.
        if (visible && this.frame != -1)
            if (this.interactive)
                this.sprite.drawFrame(g, (this.bounds.x + x), (this.bounds.y + y), this.frame, Graphics.TOP | Graphics.LEFT);
            else
                this.sprite.drawFrameMirrored(g, (this.bounds.x + x), (this.bounds.y + y), this.frame, Graphics.TOP | Graphics.LEFT);

        this.drawing = false;
    }

    public final void onEvent(int type)
    {
    }

    /**
     * reset sets dirty. The walking modes read dirty to end a jump and to decide when to probe
     * ahead.
     */
    public final void reset()
    {
        this.dirty = true;
    }

    /**
     * Only kind 0 reacts: it is marked not alive and finished at once.
     */
    public final void onExit()
    {
        switch (this.kind)
        {
        case 0:
        this.alive = false;
        this.finished = true;
        break;

        default:
        break;
        }
    }

    /**
     * The walking kinds 0, 6, 10, 12 and 13 turn round by negating velocityX and flipping the
     * facing flag; other kinds ignore the call.
     */
    public final void dispose()
    {
        switch (this.kind)
        {
        case 0:
        case 6:
        case 10:
        case 12:
        case 13:
        this.velocityX = -this.velocityX;
        this.interactive = !this.interactive;
        break;

        default:
        break;
        }
    }

    /**
     * (x, y) is the intended centre of the shot, so each case subtracts half the projectile
     * sprite's size. weaponKind picks the sprite and settings. Any weaponKind outside 0 to 5
     * builds nothing, so no projectile is added.
     */
    private void spawnShot(int x, int y, int vx, int vy)
    {
        Projectile projectile = null;

        switch (this.weaponKind)
        {
        case 0:
        projectile = new Projectile(x - (GameUtil.getSprite(68).getFrameWidth() / 2), y - (GameUtil.getSprite(68).getImageHeight() / 2), 20, true, vx, vy, true, false, this.interactive, 5000, false, 0, 68, (byte)0, false, 12, this.screen, 0, false, false);
        break;

        case 1:
        projectile = new Projectile(x - (GameUtil.getSprite(69).getFrameWidth() / 2), y - (GameUtil.getSprite(69).getImageHeight() / 2), 20, true, vx, vy, false, false, this.interactive, 3500, false, 0, 69, (byte)12, true, 12, this.screen, 0, false, false);
        break;

        case 2:
        projectile = new Projectile(x - (GameUtil.getSprite(70).getFrameWidth() / 2), y - (GameUtil.getSprite(70).getImageHeight() / 2), 250, true, vx, vy, true, false, this.interactive, 5000, false, 0, 70, (byte)0, false, 12, this.screen, 0, false, false);
        break;

        case 3:
        projectile = new Projectile(x - (GameUtil.getSprite(44).getFrameWidth() / 2), y - (GameUtil.getSprite(44).getImageHeight() / 2), 50, false, vx, vy, true, false, true, 5000, false, 0, 44, (byte)12, true, 20, this.screen, 0, false, false);
        break;

        case 4:
        projectile = new Projectile(x - (GameUtil.getSprite(241).getFrameWidth() / 2), y - (GameUtil.getSprite(241).getImageHeight() / 2), 20, true, vx, vy, false, false, this.interactive, 3500, false, 0, 241, (byte)0, false, 12, this.screen, 0, false, false);
        break;

        case 5:
        // Weapon 5 ignores vx and vy and passes zero velocity. Its shot is placed a full sprite
        // width plus 2.5 units left of the point and a quarter unit lower.
        projectile = new Projectile(x - GameUtil.getSprite(243).getFrameWidth() - ((this.groundRect * 5) / 2), y - (GameUtil.getSprite(243).getImageHeight() / 2) + (this.groundRect / 4), 20, true, 0, 0, true, false, this.interactive, 1200, false, 0, 243, (byte)0, false, 12, this.screen, 0, false, false);
        break;

        default:
        break;
        }
        if (projectile != null)
            this.screen.addProjectile(projectile);
    }

    /**
     * One tick. It clears the cached hitbox, steps the animation, then runs the mode's state
     * machine. Nothing follows the mode switch, so return and break modes both simply end the
     * call.
     */
    public final void update()
    {
        this.hitbox = null;
        // Time since the last frame step or phase change, which drives the animation step below.
        long elapsed = GameUtil.getTimerElapsed(1) - this.phaseTimer;
        int centerX = this.bounds.x + (this.bounds.width / 2);
        int playerCenterX = this.player.getBounds().x + (this.player.getBounds().width / 2);
        this.screen.world.getViewRect();
        // defeatTime is set only on defeat, so 0 means never defeated. 750 ms after defeat the
        // enemy finishes regardless of its phase.
        if (!this.finished && this.defeatTime != 0L && (GameUtil.getTimerElapsed(1) - this.defeatTime) > DEFEAT_FINISH_DELAY)
            this.finished = true;

        boolean cycleDone = false;
        boolean frameStepped = false;
        // Frames advance at most once per frameInterval: 100 ms by default, 500 ms for kind
        // 6 and 150 ms for kind 10.
        if (elapsed > this.frameInterval)
        {
            this.phaseTimer = GameUtil.getTimerElapsed(1);
            // Example with kind 0, nFrames {6, 5, 1}, in phase 1: phaseEnd is 6 + 5 = 11. When
            // frame reaches 11 it goes back to 6, or stays at 10 if jumpKicking is set.
            this.frame++;
            frameStepped = true;
            int phaseEnd = 0;
            for (int i3 = 0; i3 <= this.phase; i3++)
                phaseEnd += this.nFrames[i3];

            if (this.frame >= phaseEnd)
            {
                if (this.jumpKicking)
                    this.frame = phaseEnd - 1;
                else
                    this.frame = phaseEnd - this.nFrames[this.phase];
                // cycleDone is true only on the step that wrapped or held. Modes 3 and 4 use it to
                // leave a one-shot animation.
                cycleDone = true;
            }
            // A phase with no frames shows nothing (frame -1), or frame 0 when loopToZero is set.
            if (this.nFrames[this.phase] == 0)
                this.frame = this.loopToZero ? 0 : -1;
        }
        modes:
        switch (this.mode)
        {
        // Walker used by kinds 0, 16 and 17; it jumps over gaps in the ground ahead.
        case 0:
        {
            Rect view = this.screen.world.getViewRect();
            // The enemy is dropped once it has moved fully past the view edge it is facing.
            if (this.interactive && this.bounds.x >= view.x + view.width
            || !this.interactive && this.bounds.x + this.bounds.width <= view.x)
            {
                this.finished = true;
                return;
            }
            switch (this.phase)
            {
            case 0:
            {
                this.velocityX = this.interactive ? this.speed : -this.speed;
                Rect ahead;
                (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
                ahead.height = this.groundRect;
                ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
                ahead.width = this.groundRect;
                if (this.dirty && !this.screen.world.collides(ahead, (byte) 24))
                {
                    // only jump when not standing on a hazard
                    boolean clear = true;
                    for (int i5 = 0; i5 < this.screen.world.hazards.length; i5++)
                    {
                        if (this.screen.world.hazards[i5] != null)
                        {
                            Rect hazardTop;
                            (hazardTop = new Rect(this.screen.world.hazards[i5].bounds)).height = this.screen.world.tileSize();
                            hazardTop.y += hazardTop.height;
                            if (TileLayer.overlaps(this.bounds, hazardTop))
                            {
                                clear = false;
                                break;
                            }
                        }
                    }
                    if (clear)
                    {
                        // Jump velocity. For speed 5 this is -(15) / 2 = -7, since Java integer
                        // division truncates toward zero.
                        this.velocityY = -(this.speed * 3) / 2;
                        this.dirty = false;
                        this.jumpKicking = true;
                        this.enterPhase((byte) 1);
                        break modes;
                    }
                }
                break;
            }

            case 1:
            // Airborne phase. Once dirty is set again by reset, the jump ends and the enemy goes
            // back to walking.
            if (this.dirty)
            {
                this.jumpKicking = false;
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            case 2:
            // Defeat phase. The enemy finishes once its downward velocity passes a quarter unit,
            // so the upward bounce from takeDamage plays out first.
            if (this.velocityY > this.groundRect / 4)
                this.finished = true;
            break;

            default:
            break;
            }
            return;
        }

        // Turret used by kinds 1, 2 and 23; it picks one of five aim phases from where the player
        // is.
        case 1:
        {
            if (this.phaseDuration == -1L)
                this.phaseDuration = GameUtil.getTimerElapsed(1) - 1250L;
            if (this.kind == 23 && this.shotFired && (GameUtil.getTimerElapsed(1) - this.phaseDuration) > 500L)
            {
                this.takeDamage(999);
                return;
            }
            // The enemy re-aims on every update except in the defeat phase.
            if (this.phase != 5)
            {
                Rect own;
                (own = new Rect()).x = this.bounds.x + this.bounds.width / 2;
                own.y = this.bounds.y + this.bounds.height / 2;
                own.height = 1;
                own.width = 1;
                Rect target;
                (target = new Rect()).x = this.player.bounds.x + this.player.bounds.width / 2;
                target.y = this.player.bounds.y + this.player.bounds.height / 2;
                target.height = 1;
                target.width = 1;
                // aim direction from the player's position relative to this enemy
                int direction = Math.abs(own.x - target.x) < this.groundRect << 1 ? own.y < target.y ? 4 : 0
                        : own.x < target.x ? Math.abs(own.y - target.y) < this.groundRect << 1 ? 2 : own.y > target.y ? 1 : 3
                        : Math.abs(own.y - target.y) < this.groundRect << 1 ? 6 : own.y > target.y ? 7 : 5;
                // Direction mapping. 0 (player above) aims up with phase 4; 4 (player below) aims
                // down with phase 1. 2 and 6 aim level with phase 0, 1 and 7 aim diagonally up
                // with phase 3, and 3 and 5 aim diagonally down with phase 2, each turning toward
                // the player. Straight up and down keep the current facing.
                switch (direction)
                {
                case 0:
                this.enterPhase((byte) 4);
                break;
                case 1:
                this.enterPhase((byte) 3);
                this.interactive = true;
                break;
                case 2:
                this.enterPhase((byte) 0);
                this.interactive = true;
                break;
                case 3:
                this.enterPhase((byte) 2);
                this.interactive = true;
                break;
                case 4:
                this.enterPhase((byte) 1);
                break;
                case 5:
                this.enterPhase((byte) 2);
                this.interactive = false;
                break;
                case 6:
                this.enterPhase((byte) 0);
                this.interactive = false;
                break;
                case 7:
                this.enterPhase((byte) 3);
                this.interactive = false;
                break;
                default:
                break;
                }
            }
            int shotX = this.bounds.x;
            int shotY = this.bounds.y;
            int shotVx = 0;
            int shotVy = 0;
            switch (this.phase)
            {
            case 0:
            // Facing left, the anchor is mirrored from the right edge so the shot leaves from the
            // gun side.
            shotX = this.interactive ? this.bounds.x + this.anchorX[0] : this.bounds.x + (this.bounds.width - this.anchorX[0]);
            shotY = this.bounds.y + this.anchorY[0];
            shotVx = this.interactive ? this.groundRect / 3 : -this.groundRect / 3;
            shotVy = 0;
            break;

            case 1:
            shotX = this.interactive ? this.bounds.x + this.anchorX[1] : this.bounds.x + (this.bounds.width - this.anchorX[1]);
            shotY = this.bounds.y + this.anchorY[1];
            shotVx = 0;
            shotVy = this.groundRect / 3;
            break;

            case 2:
            shotX = this.interactive ? this.bounds.x + this.anchorX[2] : this.bounds.x + (this.bounds.width - this.anchorX[2]);
            shotY = this.bounds.y + this.anchorY[2];
            // Diagonal speeds are about 0.7 of the straight speed. With groundRect 16: 16 / 3 = 5,
            // times 7 is 35, divided by 10 is 3.
            shotVx = this.interactive ? this.groundRect / 3 * 7 / 10 : -this.groundRect / 3 * 7 / 10;
            shotVy = this.groundRect / 3 * 7 / 10;
            break;

            case 3:
            shotX = this.interactive ? this.bounds.x + this.anchorX[3] : this.bounds.x + (this.bounds.width - this.anchorX[3]);
            shotY = this.bounds.y + this.anchorY[3];
            shotVx = this.interactive ? this.groundRect / 3 * 7 / 10 : -this.groundRect / 3 * 7 / 10;
            shotVy = -this.groundRect / 3 * 7 / 10;
            break;

            case 4:
            shotX = this.interactive ? this.bounds.x + this.anchorX[4] : this.bounds.x + (this.bounds.width - this.anchorX[4]);
            shotY = this.bounds.y + this.anchorY[4];
            shotVx = 0;
            shotVy = -this.groundRect / 3;
            break;

            case 5:
            // In the defeat phase, kinds 2 and 23 finish at once. Other kinds wait until they fall
            // faster than a quarter unit.
            if (this.kind != 2 && this.kind != 23 && this.velocityY <= this.groundRect / 4)
                break;
            this.finished = true;
            break;

            default:
            break;
            }
            // Shots come 2500 ms plus extraShotDelay apart, and extraShotDelay is re-rolled in
            // 500..1500 after each shot. Phase 5 is the defeated phase and never fires.
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 2500 + this.extraShotDelay && this.phase != 5)
            {
                // Kind 23 fires one triple-speed shot. The check above then defeats it 500 ms
                // later through takeDamage with damage 999, scoring 0.
                if (this.kind == 23)
                {
                    shotVx *= 3;
                    shotVy *= 3;
                    this.shotFired = true;
                }
                this.spawnShot(shotX, shotY, shotVx, shotVy);
                // The gap is timed from this shot, and the jitter is re-rolled before the next
                // one.
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.extraShotDelay = GameUtil.randomInt(500, 1500);
                return;
            }
            break;
        }

        // Horizontal shooter used by kinds 3, 9 and 22.
        case 2:
            // Backdated by 2200 ms against a 3500 + extraShotDelay gap. The first shot comes 1300
            // + extraShotDelay ms after the first update. For kind 22, whose extraShotDelay is 0,
            // that is exactly 1300 ms.
            if (this.phaseDuration == -1L)
                this.phaseDuration = GameUtil.getTimerElapsed(1) - 2200L;
            switch (this.phase)
            {
            case 0:
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > (3500 + this.extraShotDelay))
            {
                // Fires level in the facing direction at a third of a unit per update, from anchor
                // 0.
                this.spawnShot(this.interactive ? this.bounds.x + this.anchorX[0] : this.bounds.x + (this.bounds.width - this.anchorX[0]), this.bounds.y + this.anchorY[0],
                        this.interactive ? this.groundRect / 3 : -this.groundRect / 3, 0);
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 1);
                break modes;
            }
            break;

            case 1:
            // The recoil phase lasts until the next frame step, so at least frameInterval, and
            // then returns to waiting.
            if (frameStepped)
            {
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            case 2:
            if (this.velocityY > (this.groundRect / 4))
                this.finished = true;
            break;

            default:
            break;
            }
            return;

        // Lobber used by kind 4; it throws an arcing shot toward the player's horizontal distance.
        case 3:
            if (this.phaseDuration == -1L)
                this.phaseDuration = GameUtil.getTimerElapsed(1) - 1800L;
            // The enemy turns to face the player on every update.
            if (playerCenterX > centerX)
                this.interactive = true;
            else
                this.interactive = false;
            switch (this.phase)
            {
            case 0:
            if (this.screen.world.contains(this.bounds)
            && (GameUtil.getTimerElapsed(1) - this.phaseDuration) > 3000L)
            {
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 1);
            }
            break;

            case 1:
            // Phase 1 begins at frame 1, because nFrames[0] is 1, so frame 2 is reached once per
            // throw animation and gives exactly one shot.
            if (this.frame == 2 && frameStepped)
            {
                int shotX = this.interactive ? this.bounds.x + this.anchorX[0] : this.bounds.x + (this.bounds.width - this.anchorX[0]);
                int shotY = this.bounds.y + this.anchorY[0];
                int ownMidY = this.bounds.y + this.bounds.height / 2;
                int playerMidY = this.player.getBounds().y + this.player.getBounds().height / 2;
                int dx = playerCenterX - centerX;
                // Example with groundRect 16 and the player 40 px lower: steps = 12 + 40 / 10 =
                // 16. With dx 160, shotVx is 10, which is then clamped to maxStep 8. steps is
                // never less than 3.
                int steps = this.groundRect * 3 / 4 + (playerMidY - ownMidY) / (this.groundRect * 5 / 8);
                int shotVx;
                if ((shotVx = dx / (steps < 3 ? 3 : steps)) > 0 && shotVx > this.maxStep)
                    shotVx = this.maxStep;
                if (shotVx < 0 && shotVx < -this.maxStep)
                    shotVx = -this.maxStep;
                // The upward part of the lob is 3/4 unit, -12 for groundRect 16.
                this.spawnShot(shotX, shotY, shotVx, -this.groundRect * 3 / 4);
            }
            // After the throw animation, the enemy waits in phase 0. The next throw is timed from
            // phaseDuration, set when this throw began.
            if (cycleDone)
                this.enterPhase((byte) 0);
            break;

            case 2:
            if (this.velocityY > (this.groundRect / 4))
                this.finished = true;
            break;

            default:
            break;
            }
            if (GameUtil.getTimerElapsed(1) - this.phaseDuration > 3000L
                && this.phase == 1)
                return;
            break;

        // Kind 5. It waits in phase 0 for dirty, plays phase 1 once, then walks in phase 2 until
        // dirty clears.
        case 4:
        {
            Rect view = this.screen.world.getViewRect();
            if (this.interactive && this.bounds.x >= view.x + view.width
            || !this.interactive && this.bounds.x + this.bounds.width <= view.x)
            {
                this.finished = true;
                return;
            }
            switch (this.phase)
            {
            case 0:
            if (this.dirty)
            {
                // On leaving phase 0, the hitbox top trim grows to a full unit.
                setOffset(-this.groundRect * 3 / 8, -this.groundRect, 0, 0);
                this.enterPhase((byte) 1);
                break modes;
            }
            break;

            case 1:
            if (cycleDone)
            {
                // Phase 1 plays its two frames once; then the top trim becomes 13/8 unit for the
                // walking phase.
                setOffset(0, -this.groundRect * 13 / 8, 0, 0);
                this.enterPhase((byte) 2);
                break modes;
            }
            break;

            case 2:
            // An enemy facing left that has slipped past the view's left edge turns to face right.
            if (!this.interactive && this.bounds.x < this.screen.world.getViewRect().x)
                this.interactive = true;
            this.velocityX = this.interactive ? this.speed : -this.speed;
            if (!this.dirty)
            {
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            case 3:
            if (this.velocityY > this.groundRect / 4)
                this.finished = true;
            break;

            default:
            break;
            }
            return;
        }

        // Kind 6. It walks until the player is near, then makes one four-way volley and is
        // removed.
        case 5:
            switch (this.phase)
            {
            case 0:
            {
                Rect own = new Rect();
                Rect target = new Rect();
                own.x = this.bounds.x + this.bounds.width / 2;
                own.y = this.bounds.y + this.bounds.height / 2;
                own.height = 1;
                own.width = 1;
                target.x = this.player.bounds.x + this.player.bounds.width / 2;
                target.y = this.player.bounds.y + this.player.bounds.height / 2;
                target.height = 1;
                target.width = 1;
                // The trigger range is a fixed 50 px of horizontal centre distance and does not
                // scale with groundRect.
                if (Math.abs(own.x - target.x) < 50)
                {
                    this.enterPhase((byte) 1);
                    break modes;
                }
                this.velocityX = this.interactive ? this.speed : -this.speed;
                Rect ahead;
                (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
                ahead.height = this.groundRect;
                ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
                ahead.width = this.groundRect;
                this.screen.world.getViewRect();
                // At a gap in the ground this walker turns round rather than jumping.
                if (this.dirty && !this.screen.world.collides(ahead, (byte) 24))
                {
                    this.interactive = !this.interactive;
                    break modes;
                }
                break;
            }

            case 1:
            // Set again on every update spent in this phase.
            Achievements.fireworksStarted = true;
            // phaseDuration was last set in resetState. If the walk took longer than 2000 ms, the
            // volley fires on the first update in this phase.
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 2000L)
            {
                // A result of 0 fires a diagonal X at 2 px per axis; otherwise it fires a plus
                // shape at 3 px.
                if (GameUtil.randomInt(0, 1) == 0)
                {
                    this.spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], 2, 2);
                    this.spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], -2, -2);
                    this.spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], -2, 2);
                    this.spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], 2, -2);
                } else
                {
                    spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], 3, 0);
                    spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], 0, 3);
                    spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], -3, 0);
                    spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0], 0, -3);
                }
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                // Phase 2 sets finished on the next update, so kind 6 attacks only once.
                this.enterPhase((byte) 2);
                break modes;
            }
            break;

            case 2:
            this.finished = true;
            break;

            default:
            break;
            }
            return;

        // Kind 20. It paces inside the goal area, keeping to a band around the player, and stops
        // at intervals to drop three shots.
        case 6:
            switch (this.phase)
            {
            case 0:
            {
                // The band is shifted ahead when the player moves right. With player width 16 at x
                // 100 moving right, lead is 56, so the band for midX is 140 to 188.
                int lead = this.player.velocityX > 0 ? this.player.bounds.width * 7 / 2 : 0;
                int midX = this.bounds.x + this.bounds.width / 2;
                int leftEdge = this.player.bounds.x - this.player.bounds.width;
                int rightEdge = this.player.bounds.x + (this.player.bounds.width << 1);
                // -1 in goalArea.x is the "not loaded yet" mark set in the constructor. The goal
                // rect is read here on first use.
                if (this.goalArea.x == -1)
                    this.goalArea = this.screen.world.goal.bounds;

                // The enemy keeps moving while it is outside the band, and also during the first
                // 100 ms after phaseDuration was reset. If it is stopped or inside the band after
                // that, it falls through below to the attack.
                if (this.velocityX != 0 && (midX < leftEdge + lead || midX > rightEdge + lead) || (GameUtil.getTimerElapsed(1) - this.phaseDuration) <= 100L)
                {
                    // The repositioning only happens while the enemy lies strictly inside the goal
                    // area's horizontal span.
                    if (this.bounds.x > this.goalArea.x && (this.bounds.x + this.bounds.width) < (this.goalArea.x + this.goalArea.width))
                    {
                        if (midX < leftEdge + lead)
                        {
                            this.velocityX = this.speed;
                            if (this.player.velocityX > 0)
                                this.velocityX <<= 1;
                            // The enemy stops rather than take a step that would reach the goal
                            // area's edge.
                            if ((this.bounds.x + this.velocityX) >= this.goalArea.x + this.goalArea.width)
                            {
                                this.velocityX = 0;
                                return;
                            }
                            break;
                        }
                        if (midX > rightEdge + lead)
                        {
                            this.velocityX = -this.speed;
                            if ((this.bounds.x + this.velocityX) <= this.goalArea.x)
                            {
                                this.velocityX = 0;
                                return;
                            }
                        }
                        break;
                    }
                    // Outside the goal area, the enemy passes a point near its leading side to
                    // world.followTarget and stands still.
                    this.screen.world.followTarget(this.bounds.x + (this.velocityX > 0 ? (this.groundRect * 3 / 2) : (this.bounds.width - this.groundRect / 2)), this.bounds.y + (this.groundRect << 2));
                    this.velocityX = 0;
                    return;
                }
                // The velocity is saved before stopping so phase 1 can resume it after the drop.
                this.savedVelocityX = this.velocityX;
                this.velocityX = 0;
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 1);
                return;
            }

            case 1:
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 1000L)
            {
                // Three shots fall straight down at one unit per update: two half a unit either
                // side of the anchor and one a quarter unit lower.
                this.spawnShot(this.bounds.x + this.anchorX[0] - this.groundRect / 2, this.bounds.y + this.anchorY[0], 0, this.groundRect);
                spawnShot(this.bounds.x + this.anchorX[0] + this.groundRect / 2, this.bounds.y + this.anchorY[0], 0, this.groundRect);
                spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + this.anchorY[0] + this.groundRect / 4, 0, this.groundRect);
                this.velocityX = this.savedVelocityX;
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 2);
                return;
            }
            break;

            case 2:
            // After an 800 ms pause it returns to phase 0. The fresh phaseDuration opens that
            // phase's 100 ms window of movement.
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 800L)
            {
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 0);
            }
            // This check includes the edges, unlike the strict one in phase 0. Outside it the
            // enemy is stopped.
            if (this.bounds.x >= this.goalArea.x && (this.bounds.x + this.bounds.width) <= this.goalArea.x + this.goalArea.width)
                break;
            this.velocityX = 0;
            return;

            case 3:
            this.finished = true;
            break;

            default:
            break;
            }
            break;

        // Kind 10. Its first defeat leads through phase 2 into one of two second forms, each with
        // its own defeat phase.
        case 7:
        {
            Rect view = this.screen.world.getViewRect();
            if (this.interactive && this.bounds.x >= view.x + view.width
            || !this.interactive && this.bounds.x + this.bounds.width <= view.x)
            {
                this.finished = true;
                return;
            }
            switch (this.phase)
            {
            case 0:
            case 4:
            case 7:
            {
                this.velocityX = this.interactive ? this.speed : -this.speed;
                Rect ahead;
                (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
                ahead.height = this.groundRect;
                ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
                ahead.width = this.groundRect;
                if (this.dirty && !this.screen.world.collides(ahead, (byte) 24))
                {
                    // Only the first form, phase 0, jumps gaps. The second forms in phases 4 and 7
                    // turn round instead.
                    if (this.phase == 0)
                    {
                        this.velocityY = -(this.speed * 3) / 2;
                        this.dirty = false;
                        this.jumpKicking = true;
                        this.enterPhase((byte) 1);
                        break modes;
                    }
                    this.interactive = !this.interactive;
                    break modes;
                }
                break;
            }

            case 1:
            if (this.dirty)
            {
                this.jumpKicking = false;
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            // takeDamage enters this phase on the first defeat. The enemy stands still and immune,
            // and with phase equal to lastPhase further hits are ignored.
            case 2:
            this.speed = 0;
            this.velocityX = 0;
            this.immune = true;
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 2500L)
            {
                // Roughly half the time it picks the slower three-hit form (phase 3); otherwise
                // the faster two-hit form (phase 6).
                if (GameUtil.randomInt(0, 100) > 50)
                {
                    this.enterPhase((byte) 3);
                    break modes;
                }
                this.enterPhase((byte) 6);
                break modes;
            }
            break;

            case 3:
            case 6:
            this.immune = false;
            this.phaseLimit = this.phase == 6 ? 2 : 3;
            this.speed = this.phase == 6 ? (this.groundRect << 1) / 5 : this.groundRect / 5;
            this.jumpKicking = false;
            if (this.phase == 3)
            {
                // Moving lastPhase away from 2 means the next defeat enters phase 5 or 8. It also
                // means takeDamage's kind 10 case skips its special path and scores normally.
                this.lastPhase = 5;
                this.enterPhase((byte) 4);
                break modes;
            }
            if (this.phase == 6)
            {
                this.lastPhase = 8;
                this.enterPhase((byte) 7);
            }
            break;

            // The final defeat phases end the enemy at once.
            case 5:
            case 8:
            this.finished = true;
            break modes;

            default:
            break;
            }
            return;
        }

        // Kind 11. It drops, walks, and sometimes stops to drop a shot on a player directly below
        // or above.
        case 8:
            switch (this.phase)
            {
            case 0:
            // Falling phase. When dirty is set the enemy starts walking in phase 2.
            if (this.dirty)
            {
                this.jumpKicking = false;
                this.enterPhase((byte) 2);
                break modes;
            }
            break;

            case 1:
            // After shooting it stands for 2000 ms, then walks again.
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 2000L)
            {
                this.enterPhase((byte) 2);
                break modes;
            }
            break;

            case 2:
            {
                this.velocityX = this.interactive ? this.speed : -this.speed;
                Rect ahead;
                (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
                ahead.height = this.groundRect;
                ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
                ahead.width = this.groundRect;
                // Drops at a gap, or at random on about one update in ten. The 2 px nudge down and
                // dirty = false start the fall that phase 0 waits out.
                if (this.dirty && !this.screen.world.collides(ahead, (byte) 24) || GameUtil.randomInt(0, 100) > 90)
                {
                    this.bounds.y += 2;
                    this.velocityX = 0;
                    this.dirty = false;
                    this.jumpKicking = true;
                    this.enterPhase((byte) 0);
                    break modes;
                }
                // When the player is within half a unit horizontally, on about one update in ten
                // it stops and fires downward, then waits in phase 1.
                if (Math.abs(this.player.bounds.x - this.bounds.x) < this.groundRect / 2 && GameUtil.randomInt(0, 100) > 90)
                {
                    this.velocityY = 0;
                    this.velocityX = 0;
                    this.phaseDuration = GameUtil.getTimerElapsed(1);
                    spawnShot(this.bounds.x + this.anchorX[0], this.bounds.y + anchorY[0], 0, this.groundRect / 3);
                    this.enterPhase((byte) 1);
                    break modes;
                }
                break;
            }

            case 3:
            this.finished = true;
            break;

            default:
            break;
            }
            return;

        // Kind 12. It stays hidden and immune near its spot, hopping while the player is close,
        // and comes out to walk once the player is well past.
        case 9:
            switch (this.phase)
            {
            case 0:
            // Within three units, a hop in phase 1 starts at most once every 1000 ms after the
            // last phase change.
            if (Math.abs(this.player.bounds.x - this.bounds.x) < this.groundRect * 3)
            {
                if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 1000L)
                {
                    jumpKicking = true;
                    this.enterPhase((byte) 1);
                    this.phaseDuration = GameUtil.getTimerElapsed(1);
                    break modes;
                }
                break;
            }
            // Once the player is more than five units to the right, the enemy shows itself,
            // becomes vulnerable and walks right.
            if (player.bounds.x - this.bounds.x > this.groundRect * 5)
            {
                interactive = true;
                immune = false;
                hidden = false;
                enterPhase((byte) 2);
                break modes;
            }
            break;

            case 1:
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 2500L)
            {
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                jumpKicking = false;
                enterPhase((byte) 0);
                break modes;
            }
            break;

            case 2:
            {
                this.velocityX = this.interactive ? this.speed : -this.speed;
                Rect ahead;
                (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
                ahead.height = this.groundRect;
                ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
                ahead.width = this.groundRect;
                if (this.dirty && !this.screen.world.collides(ahead, (byte) 24))
                {
                    this.interactive = !this.interactive;
                    break modes;
                }
                break;
            }

            case 3:
            if (velocityY > this.groundRect / 4)
                finished = true;
            break;

            default:
            break;
            }
            return;

        // Walker used by kinds 13 and 14. Phases 0 and 1 fall through to the shared walking code
        // after the inner switch.
        case 10:
        {
            switch (this.phase)
            {
            case 0:
            break;

            case 1:
            {
                // turn around near the ends of the platform it stands on
                this.bounds.height = this.groundRect;
                // The first platform overlapping the shrunken bounds decides the turn: within one
                // unit of its left end the enemy faces right, within two units of its right end it
                // faces left.
                for (int i4 = 0; i4 < this.screen.world.platforms.length; i4++)
                {
                    if (this.screen.world.platforms[i4] != null && TileLayer.overlaps(this.screen.world.platforms[i4].bounds, this.bounds))
                    {
                        if (this.bounds.x < this.screen.world.platforms[i4].bounds.x + this.groundRect)
                        {
                            this.interactive = true;
                            break;
                        }
                        if (this.bounds.x > this.screen.world.platforms[i4].bounds.x + this.screen.world.platforms[i4].bounds.width - (this.groundRect << 1))
                            this.interactive = false;
                        break;
                    }
                }
                break;
            }

            case 2:
            // Defeat. Hidden enemies finish at once; others finish when falling faster than a
            // quarter unit.
            if (!this.hidden && this.velocityY <= this.groundRect / 4)
                return;
            this.finished = true;
            return;

            default:
            return;
            }
            // A hidden enemy, such as kind 14, moves straight to phase 1 and its platform-edge
            // turning.
            if (this.hidden && this.phase == 0)
                this.enterPhase((byte) 1);
            this.velocityX = this.interactive ? this.speed : -this.speed;
            Rect ahead;
            (ahead = new Rect()).y = this.bounds.y + this.bounds.height;
            ahead.height = this.groundRect;
            ahead.x = this.interactive ? ((this.bounds.x + this.bounds.width) + this.groundRect) : (this.bounds.x - this.groundRect);
            ahead.width = this.groundRect;
            // At a gap the enemy turns round. Both this break and the return below end the update.
            if (this.dirty && !this.screen.world.collides(ahead, (byte) 24))
            {
                this.interactive = !this.interactive;
                break;
            }
            return;
        }

        // Spawner used by kinds 15 and 18. After spawnDelay it asks the screen to spawn another
        // object next to it, then rests in phase 1.
        case 11:
            switch (this.phase)
            {
            case 0:
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > this.spawnDelay)
            {
                // The timer restarts before the attempt, so a spawn that fails waits another full
                // spawnDelay.
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                switch (this.kind)
                {
                case 15:
                    // Kind 15 passes 31 and 16 to screen.spawnSprite, and kind 18 passes 34 and
                    // 19; only a true result moves the enemy to phase 1.
                    if (screen.spawnSprite(31, bounds.x, bounds.y, bounds, (byte) 16, (byte) -1, false, true, false))
                        this.enterPhase((byte) 1);
                    break modes;

                case 18:
                    if (screen.spawnSprite(34, bounds.x, bounds.y, bounds, (byte) 19, (byte) -1, false, true, false))
                        enterPhase((byte) 1);
                    break modes;

                default:
                    break modes;
                }
            }
            break;

            case 1:
            // A 1000 ms rest, then the 3000 ms spawnDelay, so successful spawns come about 4000 ms
            // apart.
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 1000L)
            {
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            case 2:
            this.finished = true;
            break;

            default:
            break;
            }
            return;

        // Kind 19. It homes on the player's hurt box, moving either sideways or vertically on each
        // update.
        case 12:
        {
            Rect view = this.screen.world.getViewRect();
            if (this.interactive && this.bounds.x >= view.x + view.width
            || !this.interactive && this.bounds.x + this.bounds.width <= view.x)
            {
                this.finished = true;
                return;
            }
            switch (this.phase)
            {
            case 0:
            {
                Rect target = this.player.getHurtBox();
                this.interactive = target.x - this.bounds.x > 0;
                // The enemy counts as level with the player when the hurt box top is within one
                // unit of bounds.y plus one unit.
                if (Math.abs(target.y - this.bounds.y - this.groundRect) < this.groundRect)
                {
                    this.jumpKicking = false;
                    // Kind 21 keeps its vertical direction at speed; every other kind stops
                    // vertical movement while chasing sideways.
                    this.velocityY = this.kind != 21 ? 0 : this.velocityY > 0 ? this.speed : -this.speed;
                    this.velocityX = target.x - this.bounds.x > 0 ? this.speed : -this.speed;
                    break modes;
                }
                this.jumpKicking = true;
                // When not level, it moves vertically toward the player at double speed.
                this.velocityY = target.y - this.bounds.y > 0 ? this.speed << 1 : -this.speed << 1;
                break modes;
            }

            case 1:
            this.finished = true;
            break;

            default:
            break;
            }
            return;
        }

        // Kind 7. It stays immune except for 1500 ms after each three-shot upward fan, which comes
        // every 3000 ms while inside the world.
        case 13:
            switch (this.phase)
            {
            case 0:
            if (this.screen.world.contains(this.bounds) && (GameUtil.getTimerElapsed(1) - this.phaseDuration) > 3000L)
            {
                int shotX = this.bounds.x;
                int shotY = this.bounds.y - this.groundRect / 2;
                // Fan of three shots fired from half a unit above the top, all moving up one unit
                // per update, spread by a quarter unit sideways.
                this.spawnShot(shotX, shotY, -this.groundRect / 4, -this.groundRect);
                this.spawnShot(shotX, shotY, 0, -this.groundRect);
                this.spawnShot(shotX, shotY, this.groundRect / 4, -this.groundRect);
                this.phaseDuration = GameUtil.getTimerElapsed(1);
                this.immune = false;
                this.enterPhase((byte) 1);
                break modes;
            }
            break;

            case 1:
            if ((GameUtil.getTimerElapsed(1) - this.phaseDuration) > 1500L)
            {
                this.immune = true;
                this.enterPhase((byte) 0);
                break modes;
            }
            break;

            case 2:
            this.finished = true;
            break;

            default:
            break;
            }
            return;

        default:
        break;
        }
    }

    /**
     * Ends enemies that the view has left behind. Kind 20's mode is judged against the goal's
     * right edge; the others by the scrollMode direction: left edge for 0, right edge for 2,
     * bottom for 1.
     */
    public final void think()
    {
        Rect view = this.screen.world.getViewRect();
        if (this.mode == 6) {
            if (view.x > this.screen.world.goal.bounds.x + this.screen.world.goal.bounds.width)
                this.finished = true;
        } else
        {
            if (this.screen.world.scrollMode == 0
            && this.bounds.x + this.bounds.width < view.x)
            {
                this.finished = true;
            } else
            {
                if (this.screen.world.scrollMode == 2
                && this.bounds.x > view.x + view.width)
                    this.finished = true;
                else if (this.screen.world.scrollMode == 1 && this.bounds.y > view.y + view.height)
                    this.finished = true;
            }
        }
    }

    public final void placeOnGround(int y) {}

    /**
     * Jumps to the first frame of nextPhase. For kind 10, enterPhase(7) sets frame to 5 + 3 + 4 +
     * 3 + 6 + 1 + 3 = 25. It also restarts the frame clock, so the new frame shows for a full
     * interval.
     */
    private void enterPhase(byte nextPhase)
    {
        int firstFrame = 0;
        for (int i = 0; i <= (nextPhase - 1); i++)
            firstFrame += this.nFrames[i];
        this.phase = nextPhase;
        this.frame = firstFrame;
        if (this.nFrames[this.phase] == 0)
            this.frame = this.loopToZero ? 0 : -1;
        this.phaseTimer = GameUtil.getTimerElapsed(1);
    }

    /**
     * A hit counts only when no blink is running and the enemy is not already in its defeat phase.
     * Reaching zero hit points triggers defeat: a per-kind bounce, score and counters, then the
     * defeat phase.
     */
    public final void takeDamage(int damage)
    {
        if (this.flashTimer < 0L && this.phase != this.lastPhase)
        {
            this.flashTimer = GameUtil.getTimerElapsed(1);
            this.phaseLimit -= damage;
        }
        // Hits that leave hit points above zero only start the blink. During a blink the damage is
        // not counted, so kind 23's 999 can be refused and is retried on later updates.
        if (this.phaseLimit > 0)
            return;
        if (this.phase != this.lastPhase)
        {
            switch (this.kind)
            {
            case 0:
                // Kind 0 gets a higher bounce. With speed 5: -(25) / 2 = -12.
                this.velocityY = -(this.speed * 5) / 2;
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 16:
            case 17:
            case 23:
                this.velocityY = -(this.speed * 3) / 2;
                break;
            case 10:
                // Kind 10's first defeat goes to the phase 2 pause with no score or counters. Once
                // lastPhase changes, the normal path below is used.
                if (this.lastPhase == 2)
                {
                    this.jumpKicking = true;
                    this.phaseDuration = GameUtil.getTimerElapsed(1);
                    this.enterPhase(this.lastPhase);
                    return;
                }
                break;
            case 13:
                // With groundRect 16 the bounce is -(64) / 6 = -10.
                this.velocityY = -(this.groundRect << 2) / 6;
                break;
            default:
                break;
            }

            // Hidden enemies finish at once. The others take the upward bounce set above and
            // finish later, once they fall fast enough or 750 ms after defeatTime.
            if (this.hidden)
                this.finished = true;
            this.velocityX = 0;
            this.flashTimer = -1L;
            this.screen.switcher.save.stats.score += this.scoreValue;
            // Each kind 12 defeat increments the counter, and the equality test unlocks honor 6
            // only on the third.
            if (this.kind == 12 && ++Achievements.menuState == 3)
                Achievements.unlockHonor(6);
            // On stage 5 only, the tenth defeat of kind 1 or kind 4 unlocks honor 4.
            if (this.screen.switcher.save.stage == 5 && (this.kind == 1 || this.kind == 4) && ++Achievements.honorTimer == 10)
                Achievements.unlockHonor(4);
            Achievements.unlockHonor(0);
            // Holds the defeat phase on its last frame.
            this.jumpKicking = true;
            this.enterPhase(this.lastPhase);
            // update finishes the enemy DEFEAT_FINISH_DELAY (750 ms) after this, even if the bounce
            // has not ended.
            this.defeatTime = GameUtil.getTimerElapsed(1);
        }
    }

    /**
     * Hitbox for collisions: bounds shifted and shrunk by the offsets, cached until the next
     * update clears it, and returned as a new Rect built from the cache.
     */
    public final Rect getBounds()
    {
        if (hitbox == null)
        {
            this.hitbox = new Rect(this.bounds);
            this.hitbox.x -= this.offsetX;
            this.hitbox.y -= this.offsetY;
            if (this.width == 0 && this.height == 0)
            {
                // Example with groundRect 16 and offsets (-6, -16): the hitbox starts 6 px right
                // and 16 px lower, and is 6 px narrower and 16 px shorter than bounds.
                this.hitbox.width += this.offsetX;
                this.hitbox.height += this.offsetY;
            } else
            {
                this.hitbox.width = this.width;
                this.hitbox.height = this.height;
            }
        }
        return new Rect(this.hitbox);
    }

    /**
     * Only x and y are kept. w and h are not stored, and width and height are set to 0, so
     * getBounds derives the size from bounds and the offsets.
     */
    private void setOffset(int x, int y, int w, int h)
    {
        this.offsetX = x;
        this.offsetY = y;
        this.width = 0;
        this.height = 0;
    }

    public final boolean isDead()
    {
        return this.finished;
    }

    public final void kill()
    {
        this.finished = true;
    }

    /**
     * True while the enemy is in its defeat phase.
     */
    public final boolean isFinalPhase()
    {
        return this.phase == this.lastPhase;
    }

    /**
     * Reports movable, which is false for kinds 2 and 19.
     */
    public final boolean hitsWalls()
    {
        return this.movable;
    }

    /**
     * Reports immune, which modes 7, 9 and 13 switch on and off as they change phase.
     */
    public final boolean isShielded()
    {
        return this.immune;
    }

    public final int getContactDamage()
    {
        return this.contactDamage;
    }

    public final void setTarget(Player3 player)
    {
        this.player = player;
    }

    static {
        // Entry i is the phase count of mode i. Mode 7 (kind 10) has 9 phases, and mode 12 (kind
        // 19) has 2.
        FRAME_COUNTS = new int[] {3, 6, 3, 3, 4, 3, 4, 9, 4, 4, 3, 3, 2, 3};
    }
}
