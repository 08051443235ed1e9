/*
 * Drives a scripted scene over a TileLayer: addSegment calls schedule timed entries, update turns
 * those active at the current elapsed time into layered Unit records, and paint lets type 4 units
 * steer the camera before drawing the world, exit door, units, black bars and caption box. Elapsed
 * time counts from startTime, which every addSegment call resets and every resume shifts. start
 * and stop pause and resume that clock, and keyDown handles skipping. When nothing remains, update
 * asks the LevelScreen to show nextState, except in a movie, which holds at endTime and waits for
 * a key.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a scripted timeline. The scheduled entries are interpolated each update and sorted into
 * drawQueue by layer. paint draws drawQueue and then empties it.
 */
final class GameState implements GameScreen, Actionable
{
    public final void setScene(ScreenHost host)
    {
        // The host must be a LevelScreen, or the cast throws ClassCastException; the screen is
        // needed later to show nextState or skipState.
        this.levelScreen=(LevelScreen)host;
        return;
    }
    public GameState(ScreenHost host, TileLayer layer, String nextState, String skipState, boolean isMovie, BitmapFont font, boolean isttf)
    {
        setScene(host);
        world=layer;
        this.nextState=nextState;
        this.skipState=skipState;
        movie=isMovie;
        // Both rectangles are cached once here; paint uses them to size the black bars outside the
        // world area.
        screenRect=GameUtil.createScreenRect();
        worldRect=world.getBounds();
        endTime=0L;
        startTime=GameUtil.getElapsedTime();
        Rect rect;
        (rect=new Rect(GameUtil.createScreenRect())).y=worldRect.y + worldRect.height - 25;
        rect.height=35;
        // Background 0 is not the 0xff00ff skip value, so MenuItem.paint fills the box black under
        // the text.
        menuItem=new MenuItem(rect, 65535, 0, font);
        // Alignment 17 has bit 1 set and neither bit 4 nor bit 8, so setAlign marks the text
        // centered and offsets it by half the box width.
        menuItem.setAlign(17);
        this.skipRequested=false;
        // -1 means no track has started yet; update stops music only when trackIndex is above -1.
        trackIndex=-1;
        entries=new Vector();
        captions=new Vector();
        drawQueue=new Vector();
        tracks=new Vector();
        paused=false;
        resumed=false;
    }
    /**
     * Schedules a type 5 actor entry on layer 2 that moves from point A to point B between begin
     * and end. The actor's event fires on its first active update and again after each resume;
     * with followActor the actor is placed on the interpolated point every update.
     */
    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY, Actor actor, int id, boolean ignored, boolean interactive, boolean followActor)
    {
        // Each overload passes a hold of 0, so the entry leaves once elapsed reaches end, unless
        // elapsed is clamped at endTime.
        Player2 entry = newEntry(begin, end, 0L, 2, pointAX, pointAY, pointBX, pointBY);
        entry.type = 5;
        entry.actorState.actor = actor;
        entry.actorState.eventId = id;
        entry.actorState.started = false;
        entry.actorState.looping = true;
        entry.actorState.interactive = interactive;
        entry.actorState.followActor = followActor;
        entries.addElement(entry);
        // Resetting startTime restarts the scene clock, so begin and end of every entry, including
        // those added earlier, count from the latest addSegment call.
        startTime = GameUtil.getElapsedTime();
    }

    /**
     * Schedules a type 4 entry on layer 2; it draws nothing, but paint makes the world follow its
     * interpolated point, so it works as a moving camera target.
     */
    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY)
    {
        Player2 entry = newEntry(begin, end, 0L, 2, pointAX, pointAY, pointBX, pointBY);
        entry.type = 4;
        entries.addElement(entry);
        startTime = GameUtil.getElapsedTime();
    }

    /**
     * Schedules a type 0 sprite entry on layer 3, drawn above layer-2 entries. With frameDuration
     * 1 and cycle 1, update computes step % 1 = 0, so the frame stays at frameOffset 0.
     */
    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY, int delay, int cycle, int frame, int spacing, boolean ignored)
    {
        Player2 entry = newEntry(begin, end, 0L, 3, pointAX, pointAY, pointBX, pointBY);
        entry.type = 0;
        entry.anim.spriteId = 226;
        entry.anim.frameDuration = 1L;
        entry.anim.mirrored = false;
        entry.anim.cycle = 1;
        entry.anim.frameOffset = 0;
        entries.addElement(entry);
        startTime = GameUtil.getElapsedTime();
    }




    public final void paint(Graphics g)
    {
            // nothing queued yet, build the draw queue
            if(drawQueue.size() == 0)
            {
                    // Because paint clears drawQueue after drawing, this runs once per paint.
                    update();
            }



        // Camera targets are applied before world.paint so the tiles are drawn at the followed
        // position in this same frame.
        for(Enumeration queue = drawQueue.elements(); queue.hasMoreElements();)
        {
            Unit unit;
            if((unit = (Unit)queue.nextElement()).type == 4)
            {

                world.followTarget(unit.position[0], unit.position[1]);
            }
        }
        world.paint(g);
        // The exit door is drawn only while its bounds overlap the current view.
        if(world.exitDoor != null && TileLayer.overlaps(world.exitDoor.bounds, world.getViewRect()))
        {
            world.drawAt(g, world.exitDoor, true);
        }
        // Units are drawn in drawQueue order, which update sorted by ascending layer, so higher
        // layers cover lower ones.
        Enumeration paintqueue = drawQueue.elements();
        while (paintqueue.hasMoreElements())
        {
            Unit unit;
            if ((unit = (Unit) paintqueue.nextElement()).type == 1)
            {
                // Type 1 draws frame 0 of its sprite; types 0 and 2 draw the frame that update
                // chose.
                world.drawTileAt(g, unit.position[0], unit.position[1], unit.tile.sprite, 0, true, unit.tile.mirrored);
            }
            else if (unit.type == 0)
            {
                world.drawTileAt(g, unit.position[0], unit.position[1], unit.tile.sprite, unit.tile.frame, true, unit.tile.mirrored);
            }
            else if (unit.type == 2)
            {
                world.drawTileAt(g, unit.position[0], unit.position[1], unit.tile.sprite, unit.tile.frame, true, unit.tile.mirrored);
            }
            else if (unit.type == 3)
            {
                Rect rect = unit.box.rect;
                g.setColor(unit.box.color);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }
            else if (unit.type == 5)
            {
                world.drawAt(g, unit.holderRef.actor, true);
            }
        }

        // Emptying the queue here is what makes the next paint call run update again.
        drawQueue.removeAllElements();
        world.paintBorders(g);
        // The bars black out the screen above and below the world area. E.g. screen height 320
        // with world y 40 and height 240 gives a 40-pixel top bar and a bottom bar from y 280, 40
        // pixels high.
        Rect bar = new Rect(0, 0, screenRect.width, worldRect.y);
        g.setColor(0);
        g.fillRect(bar.x, bar.y, bar.width, bar.height);
        bar.y = worldRect.y + worldRect.height;
        bar.height = screenRect.height - bar.y;
        g.fillRect(bar.x, bar.y, bar.width, bar.height);
        // The caption box is painted last so it lies over the bars and the world.
        if(menuItem.hasText())
        {
            menuItem.paint(g);
        }
    }
    public final void update()
    {
        // While paused nothing is interpolated and no actor is updated, so paint shows only the
        // world, bars and caption box.
        if(paused)
        {
            return;
        }
        // startTime is shifted by start and stop so paused time is not counted.
        long elapsed = GameUtil.getElapsedTime() - startTime;
        // Clamping applies only to movies; other scenes keep counting so finished entries leave
        // and the scene can end.
        if(movie && elapsed > endTime)
        {
            elapsed = endTime;
        }
        Vector pending = new Vector();
        for(int i = 0; i < entries.size(); i++)
        {
            Player2 entry;
            // An entry leaves after end plus hold. While elapsed is clamped to endTime, entries
            // are kept so the final frame stays drawn.
            if((entry = (Player2)entries.elementAt(i)).end + entry.hold <= elapsed && elapsed != endTime)
            {
                if(entry.type != 3 && entry.type != 4)
                {
                    // Types 3 and 4 have no sprite to release; the others give their spriteId back
                    // through GameUtil.releaseEntry.
                    GameUtil.releaseEntry(entry.anim.spriteId);
                }

                // Entries are removed in place, and i is stepped back so the element sliding into
                // slot i is not skipped.
                entries.removeElementAt(i);
                i--;
            }

            else if(entry.begin <= elapsed)
            {
                long playTime;
                // playTime is capped at the segment length so the unit rests at point B during
                // hold. Because end - begin is a divisor, an entry needs end greater than begin.
                if((playTime = elapsed - entry.begin) > entry.end - entry.begin)
                {
                    playTime = entry.end - entry.begin;
                }
                // progress is in thousandths. E.g. begin 1000, end 3000 and elapsed 2000 give
                // playTime 1000 and progress 500; with point A x 0 and point B x 200, x becomes 0
                // + 500 * 200 / 1000 = 100.
                long progress = 1000L * playTime / (entry.end - entry.begin);
                if( playTime > entry.end - entry.begin )
                {
                    progress = 1000L;
                    playTime = ( entry.end - entry.begin );
                }
                Unit unit;
                (unit = new Unit(this)).layer = entry.layer;
                unit.position[0] = entry.pointA[0];
                unit.position[0] += (int)progress * (entry.pointB[0] - entry.pointA[0]) / 1000;
                unit.position[1] = entry.pointA[1];
                unit.position[1] += (int)progress * (entry.pointB[1] - entry.pointA[1]) / 1000;
                unit.type = entry.type;

                if(entry.type == 1)
                {
                    unit.tile.mirrored = entry.anim.mirrored;
                    unit.tile.sprite = GameUtil.getSprite(entry.anim.spriteId);
                }
                else if(entry.type == 0)
                {
                    unit.tile.mirrored = entry.anim.mirrored;
                    unit.tile.sprite = GameUtil.getSprite(entry.anim.spriteId);
                    // The frame cycles through cycle frames starting at frameOffset, so
                    // frameDuration and cycle must be nonzero. E.g. playTime 700, frameDuration
                    // 100, cycle 4 and offset 2 give step 7, cyclePos 3 and frame 5.
                    int step = (int)(playTime / entry.anim.frameDuration);
                    int cyclePos = step % entry.anim.cycle;
                    int frame = cyclePos + entry.anim.frameOffset;
                    unit.tile.frame = frame;
                }
                else if(entry.type == 2)
                {
                    unit.tile.mirrored = entry.anim.mirrored;
                    unit.tile.sprite = GameUtil.getSprite(entry.anim.spriteId);
                    unit.tile.frame = entry.anim.frameOffset;
                }
                else if(entry.type == 3)
                {
                    int red = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int green = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int blue = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    unit.box.color = (red << 16) + (green << 8) + blue;
                    int rectWidth = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int rectHeight = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    unit.box.rect = new Rect(unit.position[0], unit.position[1], rectWidth, rectHeight);

                }
                else if(entry.type == 4)
                {
                }
                else if(entry.type == 5)
                {
                    unit.holderRef.actor = entry.actorState.actor;


                        // onEvent runs on the actor's first active update and again on the first
                        // update after a resume, which also reapplies the interactive flag.
                        if(!entry.actorState.started || resumed)
                        {
                            entry.actorState.started = true;
                            unit.holderRef.actor.onEvent(entry.actorState.eventId);
                            unit.holderRef.actor.interactive = entry.actorState.interactive;
                        }
                        unit.holderRef.actor.update();
                        // After the actor's own update its position is overwritten with the
                        // interpolated point, so its own movement does not carry over while
                        // followActor is set.
                        if(((Player2)entries.elementAt(i)).actorState.followActor)
                        {
                            unit.holderRef.actor.setPosition(unit.position[0], unit.position[1]);
                        }
                }
                pending.addElement(unit);
            }
        }
        // Repeated passes move units into drawQueue by ascending layer, so lower layers draw first
        // and order within a layer is kept.
        int layer = 0;

        while(pending.size() > 0)
        {
            for(int k = 0; k < pending.size(); k++)
            {
                if(((Unit)pending.elementAt(k)).layer == layer)
                {
                    drawQueue.addElement(pending.elementAt(k));
                    pending.removeElementAt(k);
                    k--;
                }

            }
            layer++;
        }
        pending.removeAllElements();


        // With nothing scheduled, drawn or captioned, the scene is over and nextState is shown.
        if(drawQueue.size() < 1 && entries.size() < 1 && captions.size() < 1)
        {
            // A movie never leaves here; it waits for keyDown instead.
            if(!movie)
                levelScreen.showMessage(nextState);
            return;
        }


        if(captions.size() > 0)
        {
            captions.firstElement();

            if(0 < elapsed)
            {
                if(menuItem.hasText())
                {
                    menuItem.clear();
                }
                menuItem.setText((String)null);
                captions.removeElementAt(0);
            }
        }

        if(tracks.size() > 0 && trackIndex + 1 < tracks.size())
        {
            tracks.elementAt(trackIndex + 1);

            if(0 < elapsed)
            {
                if(trackIndex > -1)
                {
                    GameUtil.stopMusic(false);
                }

                ++trackIndex;

                tracks.elementAt(trackIndex);
                tracks.elementAt(trackIndex);
                GameUtil.playMusic(0, 0, false);
            }
        }
        // resumed is cleared only after all entries were processed, so every active type 5 entry
        // in this pass refires its event.
        if(resumed)
        {
            resumed = false;
        }
    }
    /**
     * Pausing saves elapsed time. Resuming sets startTime so elapsed continues from that value. E.g.
     * saved 4000, resumed at clock 10000 gives startTime 6000.
     */
    public final void start()
    {
        // Repeated calls are ignored, so a second pause cannot overwrite the saved elapsed time.
        if(!paused)
        {
            paused = true;
            pausedElapsed = GameUtil.getElapsedTime() - startTime;
        }
    }
    public final void stop()
    {
        // Acts only while paused; a stop without a prior start leaves the clock unchanged.
        if(paused)
        {
            paused = false;
            startTime = GameUtil.getElapsedTime() - pausedElapsed;
            resumed = true; // marks the first update after resuming
        }
    }
    public final boolean keyDown(int k)
    {


        // In a movie, key 4 leaves on a second press or after the stop time. Key 7 always leaves
        // with skipState.
        if(k == 4)
        {
            long elapsed = GameUtil.getElapsedTime() - startTime;
            if(movie)
            {
                // A first press before endTime only sets skipRequested and the method then returns
                // false; outside movies key 4 does nothing.
                if(elapsed > endTime || skipRequested)
                {
                    levelScreen.showMessage(nextState);
                    return true;
                }

                skipRequested = true;
            }
        }
        if(k == 7)
        {
            levelScreen.showMessage(skipState);
            return true;
        }
        return false;
    }
    public final boolean keyUp(int k)
    {
        // Key releases are always reported as unhandled.
        return false;
    }

    /**
     * Builds an entry with timing, layer and both end points; the caller sets its type and
     * type-specific data and adds it to entries.
     */
    private Player2 newEntry(long begin, long end, long hold, int layer, int ax, int ay, int bx, int by)
    {
        Player2 entry;
        (entry = new Player2(this)).begin = begin;
        entry.end = end;
        entry.hold = hold;
        entry.layer = layer;
        entry.pointA[0] = ax;
        entry.pointA[1] = ay;
        entry.pointB[0] = bx;
        entry.pointB[1] = by;
        // endTime tracks the latest end plus hold of all scheduled entries.
        if(end + hold > endTime)
        {
            endTime = end + hold;
        }
        return entry;
    }


    /**
     * Releases resource 0 once per track and drops the caption box; paint reads menuItem, so paint
     * must not run after reset.
     */
    public final void reset()
    {
        for(int i = 0; i < tracks.size(); i++)
        {
            tracks.elementAt(i);
            GameUtil.releaseEntry(0);
        }
        if(menuItem != null)
        {
            menuItem = null;
        }
    }
    private TileLayer world;
    private Rect screenRect;
    private Rect worldRect;
    private String nextState;
    private String skipState;
    private boolean paused;
    /**
     * Scheduled Player2 entries in insertion order; update removes those past end plus hold.
     */
    private Vector entries;
    private Vector captions;
    /**
     * Units for the next paint, sorted by layer; update fills it and paint empties it.
     */
    private Vector drawQueue;
    private Vector tracks;
    private int trackIndex;
    /**
     * Latest end plus hold over all entries in scene time; it only grows.
     */
    private long endTime;
    private long startTime;
    /**
     * Scene time saved by start and restored by stop.
     */
    private long pausedElapsed;
    private boolean resumed;
    private MenuItem menuItem;
    private boolean movie;
    /**
     * Set by the first key-4 press in a movie; the next press leaves.
     */
    private boolean skipRequested;
    private LevelScreen levelScreen;
}
