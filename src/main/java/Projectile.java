/*
 * Animates a sprite as a timed projectile Actor: the constructor sizes bounds from the sprite and
 * records flags, while update first expires it after duration, then steps its frame and runs one
 * behaviour chosen by type. paint draws it mirrored or plain depending on the interactive flag.
 * Velocity lives in the inherited Actor fields; update changes it for some types but does not
 * apply it. Type 6 orbits its bounds point, and both getBounds and paint add that orbit offset,
 * while reset ends or arms some types.
 */
import javax.microedition.lcdui.Graphics;

final class Projectile extends Actor implements Actionable
{
    public boolean friendly;
    private LevelScreen owner;
    private long lastFrameTime;
    private long frameDelay;
    private int currentFrame;
    private int animationFrames;
    private boolean cycle;
    /**
     * Lifetime counted on timer 1 from creationTime; -1 never expires.
     */
    private int duration;
    private long creationTime;
    private int spawnDelay;
    private boolean active;
    /**
     * Orbit radius for type 6, equal to frameSize.
     */
    private int hitRadius;
    /**
     * Height of sprite 85; used as orbit radius and as the tile size behind level width and height
     * in types 13 and 16.
     */
    private int frameSize;
    private byte type;
    private boolean hitsWalls;
    private int damage;
    private SpriteSheet image;
    private int imageID;
    /**
     * Created only for type 6; other types leave it null, and every use sits behind a type 6
     * check.
     */
    private Rect trajectoryPoint;
    /**
     * Reused per type: last smoke time for type 11, stage 0 to 2 for type 13, and arming flag for
     * type 15.
     */
    private int tickTimer;
    private boolean piercing;
    private boolean catchable;
    /**
     * Starts at 1; only type 6 raises it.
     */
    protected byte hitsLeft;

    public Projectile(int x, int y, int frameDelay, boolean cycle, int vx, int vy, boolean stationary, 
        boolean friendly, boolean interactive, int duration, boolean bPuffColor, int color, int imageID, byte type, boolean hitsWalls, int damage, LevelScreen owner, int puffColor, boolean catchable, boolean piercing)
    {
        bounds.x=x;
        bounds.y=y;
        this.frameDelay=frameDelay;
        this.cycle=cycle;
        super.velocityX=vx;
        super.velocityY=vy;
        super.hidden=stationary;
        this.friendly=friendly;
        super.interactive=interactive;

        // Frame timing and lifetime both count from this moment on timer 1.
        creationTime=GameUtil.getTimerElapsed(1);
        this.lastFrameTime=this.creationTime;
        this.active=true;
        this.duration=duration;
        this.spawnDelay=0;
        this.owner=owner;
        this.type=type;
        this.hitsWalls=hitsWalls;
        this.damage=damage;
        image=GameUtil.getSprite(imageID);
        this.imageID=imageID;
        // bounds take one frame's width and the full image height.
        bounds.width=image.getFrameWidth();
        bounds.height=image.getImageHeight();
        this.animationFrames=image.getFrameCount();
        this.frameSize=GameUtil.getSprite(85).getImageHeight();
        this.hitRadius=this.frameSize;
        this.tickTimer=0;
        this.piercing=piercing;
        this.catchable=catchable;
        hitsLeft=1;

        // Type 6 orbits its anchor. The y is lifted by one frameSize, and hitsLeft becomes
        // 2, which makes paint draw a second trailing copy.
        if(type == 6)
        {
            // the width of trajectoryPoint holds the current angle on the wave table
            trajectoryPoint=new Rect();
            trajectoryPoint.width=64;
            trajectoryPoint.height = 0;
            // x reads the table 64 steps ahead of the angle and y reads it at the angle, both
            // scaled by hitRadius / 256; starting angle 64 fixes the offset used before the first
            // update.
            trajectoryPoint.x=Actionable.SINE_TABLE[(trajectoryPoint.width + 64) % 256] * this.hitRadius / 256;
            trajectoryPoint.y=Actionable.SINE_TABLE[trajectoryPoint.width % 256] * this.hitRadius / 256;
            y=y-this.frameSize;
            bounds.y=y;
            this.hitsLeft++;
        }

    }

    public final void update()
    {
        long now = GameUtil.getTimerElapsed(1);
        // Expiry is checked first, so an expired projectile neither animates nor runs its type
        // behaviour. E.g. duration 500 created at 1000 expires from time 1501 on.
        if(now - creationTime > this.duration && this.duration != -1)
        {
            active=false;
            return;
        }

        long delta = now - lastFrameTime;

        // The frame advances by at most one per update once more than frameDelay has passed;
        // frameDelay -1 freezes it. Past the last frame, a cycling animation wraps to 0 and any
        // other holds the last frame.
        if(delta <= this.frameDelay || this.frameDelay == -1)
        {
        }
        else
        {
            ++currentFrame;
            if(currentFrame >= animationFrames)
            {
                if(cycle)
                {
                    currentFrame = 0;
                }
                else
                {
                    currentFrame = this.animationFrames - 1;
                }
            }
            lastFrameTime = now;
        }

        if(this.type == 6)
        {

            // The offset is computed before the angle steps, so bounds lag one step behind.
            // Stepping up by 40 from 64 gives 104, 144, 184, 224, and then 264 is reset to 0
            // rather than wrapped; stepping down from 64 gives 24 and then 255.
            trajectoryPoint.x=Actionable.SINE_TABLE[(trajectoryPoint.width + 64) % 256] * this.hitRadius / 256;
            trajectoryPoint.y=Actionable.SINE_TABLE[trajectoryPoint.width % 256] * this.hitRadius / 256;
            if(super.interactive)
            {
                this.trajectoryPoint.width += 40;
                if(this.trajectoryPoint.width >= 255)
                {
                    this.trajectoryPoint.width = 0;
                    return;
                }
            } else
            {
                this.trajectoryPoint.width -= 40;
                if(this.trajectoryPoint.width < 0)
                {
                    this.trajectoryPoint.width = 255;
                    return;
                }
            }
        } else
        if(this.type == 11)
        {
            // One smoke puff every 200 timer units; tickTimer 0 means none yet, so the first waits
            // from creationTime.
            if(GameUtil.getTimerElapsed(1) - (this.tickTimer != 0 ? this.tickTimer : creationTime) > 200L)
            {
                tickTimer = (int)GameUtil.getTimerElapsed(1);
                // Smoke x is random across a span: the whole width when not moving horizontally,
                // otherwise half a width right of the right edge when not interactive, or half a
                // width left of the left edge when interactive; y is the vertical middle.
                owner.getEffects().spawnSmoke(GameUtil.randomInt((!super.interactive && super.velocityX != 0 ? bounds.x + bounds.width : bounds.x), (!super.interactive && super.velocityX != 0 ? bounds.x + bounds.width : bounds.x) + (super.velocityX == 0 ? bounds.width : (super.interactive ? -bounds.width / 2 : bounds.width / 2))), bounds.y + bounds.height / 2);
                return;
            }
        } else
        if(this.type == 13)
        {
            // Level width is columns times frameSize.
            int levelWidth = owner.world.getColumns() * this.frameSize;
            if(this.tickTimer == 0)
            {
                // Stage 0: on reaching 5/8 of the level moving right, or 3/8 moving left, speed
                // rises by half and stage 1 begins. E.g. width 800, velocityX 4 and right edge at
                // 500 give velocityX 6.
                if(super.velocityX > 0 && bounds.x + bounds.width >= (levelWidth * 5) / 8 || super.velocityX < 0 && bounds.x <= (levelWidth * 3) / 8)
                {
                    tickTimer = 1;
                    super.velocityX = (super.velocityX * 3) / 2;
                    return;
                }
            } else
            if(this.tickTimer == 1 && super.velocityX > 0 && (bounds.x + bounds.width >= (levelWidth * 7) / 8 || bounds.x >= 0))
            {
                super.velocityX = -super.velocityX * 3;
                tickTimer = 2;
                bounds.x = ((levelWidth * 7) / 8 - bounds.width);
                if(bounds.x > 0)
                {
                    bounds.x = 0;
                    return;
                }
            } else
            if(this.tickTimer == 1 && super.velocityX < 0 && (bounds.x <= levelWidth / 8 || bounds.x + bounds.width <= levelWidth))
            {
                super.velocityX = -super.velocityX * 3;
                tickTimer = 2;
                bounds.x = (levelWidth / 8);
                if(bounds.x + bounds.width < levelWidth)
                {
                    bounds.x = levelWidth - bounds.width;
                    return;
                }
            } else
            if(super.velocityX > 0 && bounds.x > levelWidth || super.velocityX < 0 && bounds.x + bounds.width < 0)
            {
                active = false;
                return;
            }
        } else
        if(this.type == 14)
        {
            // Once fully above the top, it turns back down with its bottom edge at 1 and switches
            // to the next sprite id.
            if(bounds.y + bounds.height < 0)
            {
                super.velocityY = -super.velocityY;
                bounds.y = (1 - bounds.height);
                // x becomes the player's x minus the player's vertical distance divided by
                // velocityY, which must be nonzero. E.g. player at 200,300, height 20 and new
                // velocityY 10 give y -19 and x 200 - 319 / 10 = 169.
                bounds.x = ((owner.player.bounds.x - (owner.player.bounds.y - bounds.y) / super.velocityY));
                super.velocityX = 1;
                image = GameUtil.getSprite(imageID + 1);
                // Frame count and size are refreshed for the new sprite; currentFrame is kept.
                animationFrames = image.getFrameCount();
                bounds.width = image.getFrameWidth();
                bounds.height = image.getImageHeight();
                return;
            }
        } else
        if(this.type == 15)
        {
            // Fires only after reset has set tickTimer: once its left edge reaches the player's
            // horizontal middle, it spawns sprite 17 centered on that edge with bottoms aligned,
            // then ends.
            if(bounds.x <= owner.player.bounds.x + owner.player.bounds.width / 2 && tickTimer > 0)
            {
                owner.spawnSprite(17, bounds.x - GameUtil.getSprite(17).getFrameWidth() / 2, bounds.y + bounds.height - GameUtil.getSprite(17).getImageHeight(), owner.world.getViewRect(), (byte)23, (byte)0, true, true, true);
                active = false;
                return;
            }
        } else
        if(this.type == 16)
        {
            int levelHeight = owner.world.getRows() * this.frameSize;
            // At or above the top quarter of the level, horizontal motion stops and velocityY
            // becomes two thirds of frameSize, e.g. 16 for a frameSize of 24.
            if(bounds.y <= levelHeight / 4)
            {
                super.velocityX = 0;
                super.velocityY = (this.frameSize << 1) / 3;
                return;
            }
        }
    }

    public final void paint(Graphics g, int x, int y)
    {
        if (active == true) {
            // Not interactive draws mirrored, interactive draws plain; the first copy uses
            // getBounds, which includes the type 6 orbit offset.
            if (super.interactive != true) {
                this.image.drawFrameMirrored(g, x + getBounds().x, y + getBounds().y, this.currentFrame, 20);
                if (this.type == 6 && hitsLeft > 1) {
                    int frame = this.currentFrame;
                    // The trailing copy shows a frame 4 ahead, or 4 behind near the end, and sits
                    // 130 angle steps behind on the orbit, wrapping through 255. E.g. angle 64
                    // gives -66 and then 189.
                    if (this.currentFrame + 4 >= this.image.getFrameCount()) {
                        frame = this.currentFrame - 4;
                    } else {
                        frame = this.currentFrame + 4;
                    }
                    Rect offset = new Rect(this.trajectoryPoint);
                    offset.width -= 130;
                    if (offset.width < 0) {
                        offset.width = 255 + offset.width;
                    }

                    offset.x = Actionable.SINE_TABLE[(offset.width + 64) % 256] * hitRadius / 256;
                    offset.y = Actionable.SINE_TABLE[offset.width % 256] * hitRadius / 256;
                    // Its own offset is added to the raw bounds, not to getBounds, so only the
                    // trailing orbit offset applies.
                    this.image.drawFrameMirrored(g, x + offset.x + bounds.x, y + offset.y + bounds.y, frame, 20);
                }
            } else {
                this.image.drawFrame(g, x + getBounds().x, y + getBounds().y, this.currentFrame, 20);
                if (this.type == 6 && hitsLeft > 1) {
                    int frame = this.currentFrame;
                    if (this.currentFrame + 4 >= this.image.getFrameCount()) {
                        frame = this.currentFrame - 4;
                    } else {
                        frame = this.currentFrame + 4;
                    }
                    Rect offset = new Rect(this.trajectoryPoint);
                    offset.width -= 130;
                    if (offset.width < 0) {
                        offset.width = 255 + offset.width;
                    }

                    offset.x = Actionable.SINE_TABLE[(offset.width + 64) % 256] * hitRadius / 256;
                    offset.y = Actionable.SINE_TABLE[offset.width % 256] * hitRadius / 256;

                    this.image.drawFrame(g, x + offset.x + bounds.x, y + offset.y + bounds.y, frame, 20);
                }
            }
        }
    }

    public final void placeOnGround(int groundY)
    {
        return;
    }

    public final void reset()
    {
        // Type 12 ends on reset; type 15 is armed for its spawn check in update.
        if(this.type == 12)
        {
            active = false;
            return;
        }
        if(this.type == 15)
        {
            tickTimer = 1;
        }
    }

    public final void dispose()
    {
        return;
    }

    public final boolean isDead()
    {
        if(!active)
        {
            return true;
        } else
        {
            return false;
        }
    }
    public final int getDamage()
    {
        return damage;
    }
    public final Rect getBounds()
    {
        // Type 6 returns a new Rect offset by the orbit point; other types return the bounds field
        // itself, so a caller changing it moves the projectile.
        if(this.type == 6)
        {
            Rect shifted = new Rect(bounds);
            shifted.x += trajectoryPoint.x;
            shifted.y += trajectoryPoint.y;

            return shifted;
        }
        return bounds;
    }
    public final boolean isFriendly()
    {
        return friendly;
    }
    public final boolean hitsWalls()
    {
        return hitsWalls;
    }
    public final boolean isTimedOut()
    {
        if((spawnDelay > 0 && GameUtil.getTimerElapsed(1) - creationTime < spawnDelay) || spawnDelay == -1)
        {
            return true;
        }
        return false;
    }
    public final void kill()
    {
        active = false;
    }
    public final boolean isCatchable()
    {
        return catchable;
    }
    public final boolean isPiercing()
    {
        return piercing;
    }
    public final byte getType()
    {
        return type;
    }
}
