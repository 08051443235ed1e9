import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a scripted timeline. Entries in second are interpolated each update and sorted into fourth
 * by layer. paint draws fourth and then empties it.
 */
final class GameState implements GameScreen, Actionable
{
    public final void setScene(ScreenHost level2)
    {
        this.levelScreen=(LevelScreen)level2;
        return;
    }
    public GameState(ScreenHost levelscreen, TileLayer tilelayer, String loadState, String saveState, boolean isMovie, BitmapFont font, boolean isttf)
    {
        setScene(levelscreen);
        world=tilelayer;
        message=loadState;
        exitState=saveState;
        movie=isMovie;
        screenRect=GameUtil.createScreenRect();
        worldRect=world.getBounds();
        timerStop=0L;
        timer=GameUtil.getElapsedTime();
        Rect rect;
        (rect=new Rect(GameUtil.createScreenRect())).y=worldRect.y + worldRect.height - 25;
        rect.height=35;
        menuItem=new MenuItem(rect, 65535, 0, font);
        menuItem.setAlign(17);
        this.skipRequested=false;
        loopPosition=-1;
        second=new Vector();
        third=new Vector();
        fourth=new Vector();
        fifth=new Vector();
        pause=false;
        harmless=false;
    }
    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY, Actor actor, int id, boolean ignored, boolean looping, boolean interactive)
    {
        // Every entry scheduled here gets hold 0 and layer 2, whatever holdTime and defaultAlign
        // are passed.
        Player2 player = newPlayer(begin, end, 0L, 2, pointAX, pointAY, pointBX, pointBY);
        player.index = 5;
        player.sound.actor = actor;
        player.sound.actorIndex = id;
        player.sound.started = false;
        player.sound.looping = true;
        player.sound.stopOnEnd = looping;
        player.sound.followActor = interactive;
        second.addElement(player);
        timer = GameUtil.getElapsedTime();
    }

    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY)
    {
        Player2 player = newPlayer(begin, end, 0L, 2, pointAX, pointAY, pointBX, pointBY);
        player.index = 4;
        second.addElement(player);
        timer = GameUtil.getElapsedTime();
    }

    public final void addSegment(long begin, long end, long holdTime, int defaultAlign, int pointAX, int pointAY, int pointBX, int pointBY, int delay, int cycle, int frame, int spacing, boolean ignored)
    {
        // Effects always use sprite 226, frame duration 1 and cycle 1, so they stay on frameOffset
        // 0. The delay, cycle, frame and spacing arguments are not applied.
        Player2 player = newPlayer(begin, end, 0L, 3, pointAX, pointAY, pointBX, pointBY);
        player.index = 0;
        player.timer.spriteId = 226;
        player.timer.frameDuration = 1L;
        player.timer.mirrored = false;
        player.timer.cycle = 1;
        player.timer.frameOffset = 0;
        second.addElement(player);
        timer = GameUtil.getElapsedTime();
    }




    public final void paint(Graphics g)
    {
            // nothing queued yet, build the draw queue
            if(fourth.size() == 0)
            {
                    // Because paint clears fourth after drawing, this runs once per paint.
                    update();
            }



        // Type 4 entries steer the camera, so this pass must come before world.paint.
        for(Enumeration tqueue2 = fourth.elements(); tqueue2.hasMoreElements();)
        {
            Unit tempunit2;
            if((tempunit2 = (Unit)tqueue2.nextElement()).count == 4)
            {

                world.followTarget(tempunit2.position[0], tempunit2.position[1]);
            }
        }
        world.paint(g);
        if(world.exitDoor != null && TileLayer.overlaps(world.exitDoor.bounds, world.getViewRect()))
        {
            world.drawAt(g, world.exitDoor, true);
        }
        Enumeration paintqueue = fourth.elements();
        while (paintqueue.hasMoreElements())
        {
            Unit unit4;
            if ((unit4 = (Unit) paintqueue.nextElement()).count == 1)
            {
                world.drawTileAt(g, unit4.position[0], unit4.position[1], unit4.combat.sprite, 0, true, unit4.combat.mirrored);
            }
            else if (unit4.count == 0)
            {
                world.drawTileAt(g, unit4.position[0], unit4.position[1], unit4.combat.sprite, unit4.combat.frame, true, unit4.combat.mirrored);
            }
            else if (unit4.count == 2)
            {
                world.drawTileAt(g, unit4.position[0], unit4.position[1], unit4.combat.sprite, unit4.combat.frame, true, unit4.combat.mirrored);
            }
            else if (unit4.count == 3)
            {
                Rect rect = unit4.movement.rect;
                g.setColor(unit4.movement.color);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }
            else if (unit4.count == 5)
            {
                world.drawAt(g, unit4.holderRef.actor, true);
            }
        }

        fourth.removeAllElements();
        world.paintBorders(g);
        // Fills black bars above and below the world rect.
        Rect screen_w_h = new Rect(0, 0, screenRect.width, worldRect.y);
        g.setColor(0);
        g.fillRect(screen_w_h.x, screen_w_h.y, screen_w_h.width, screen_w_h.height);
        screen_w_h.y = worldRect.y + worldRect.height;
        screen_w_h.height = screenRect.height - screen_w_h.y;
        g.fillRect(screen_w_h.x, screen_w_h.y, screen_w_h.width, screen_w_h.height);
        if(menuItem.hasText())
        {
            menuItem.paint(g);
        }
    }
    public final void update()
    {
        if(pause)
        {
            return;
        }
        // timer is shifted by start and stop so paused time is not counted.
        long elapsed = GameUtil.getElapsedTime() - timer;
        if(movie && elapsed > timerStop)
        {
            elapsed = timerStop; // clamp to stop time
        }
        Vector tqueue = new Vector();
        for(int i = 0; i < second.size(); i++)
        {
            Player2 player;
            // An entry leaves after end plus hold. While elapsed is clamped to timerStop, entries
            // are kept so the final frame stays drawn.
            if((player = (Player2)second.elementAt(i)).timeB + player.timeC <= elapsed && elapsed != timerStop)
            {
                // Types 3 and 4 hold no sprite entry to release.
                if(player.index != 3 && player.index != 4)
                {
                    GameUtil.releaseEntry(player.timer.spriteId);
                }

                second.removeElementAt(i);
                // Steps back so the element shifted into slot i is not skipped.
                i--;
            }

            else if(player.timeA <= elapsed)
            {
                long playTime;
                // playTime is capped at the span and progress is per mille. E.g. begin 1000, end
                // 3000, elapsed 1500 gives 250, a quarter of the way from A to B.
                if((playTime = elapsed - player.timeA) > player.timeB - player.timeA)
                {
                    playTime = player.timeB - player.timeA;
                }
                long progress = 1000L * playTime / (player.timeB - player.timeA);
                if( playTime > player.timeB - player.timeA )
                {
                    progress = 1000L;
                    playTime = ( player.timeB - player.timeA );
                }
                Unit unit;
                (unit = new Unit(this)).health = player.state;
                unit.position[0] = player.pointA[0];
                unit.position[0] += (int)progress * (player.pointB[0] - player.pointA[0]) / 1000;
                unit.position[1] = player.pointA[1];
                unit.position[1] += (int)progress * (player.pointB[1] - player.pointA[1]) / 1000;
                unit.count = player.index;

                if(player.index == 1)
                {
                    unit.combat.mirrored = player.timer.mirrored;
                    unit.combat.sprite = GameUtil.getSprite(player.timer.spriteId);
                }
                else if(player.index == 0) // if index == 0
                {
                    unit.combat.mirrored = player.timer.mirrored;
                    unit.combat.sprite = GameUtil.getSprite(player.timer.spriteId);
                    // E.g. playTime 250, frameDuration 50, cycle 4: step 5, frame 1 plus
                    // frameOffset.
                    int step = (int)(playTime / player.timer.frameDuration);
                    int cyclePos = step % player.timer.cycle;
                    int frame = cyclePos + player.timer.frameOffset;
                    unit.combat.frame = frame;
                }
                else if(player.index == 2) // if index == 2
                {
                    unit.combat.mirrored = player.timer.mirrored;
                    unit.combat.sprite = GameUtil.getSprite(player.timer.spriteId);
                    unit.combat.frame = player.timer.frameOffset;
                }
                else if(player.index == 3) // if index == 3
                {
                    int red = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int green = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int blue = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    unit.movement.color = (red << 16) + (green << 8) + blue;
                    int rectWidth = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    int rectHeight = (int)(0L - progress * (Math.max(0, 0) - Math.min(0, 0)) / 1000L);
                    unit.movement.rect = new Rect(unit.position[0], unit.position[1], rectWidth, rectHeight);

                }
                else if(player.index == 4)
                {
                }
                else if(player.index == 5)
                {
                    unit.holderRef.actor = player.sound.actor;


                        // The actor's event fires on its first active update and again on the
                        // first update after a resume.
                        if(!player.sound.started || harmless)
                        {
                            player.sound.started = true;
                            unit.holderRef.actor.onEvent(player.sound.actorIndex);
                            unit.holderRef.actor.interactive = player.sound.stopOnEnd;
                        }
                        unit.holderRef.actor.update();
                        if(((Player2)second.elementAt(i)).sound.followActor)
                        {
                            unit.holderRef.actor.setPosition(unit.position[0], unit.position[1]);
                        }
                }
                tqueue.addElement(unit);
            }
        }
        // Repeated passes move units into fourth by ascending layer, so lower layers draw first
        // and order within a layer is kept.
        int layer = 0;

        while(tqueue.size() > 0)
        {
            for(int k = 0; k < tqueue.size(); k++)
            {
                if(((Unit)tqueue.elementAt(k)).health == layer)
                {
                    fourth.addElement(tqueue.elementAt(k));
                    tqueue.removeElementAt(k);
                    k--;
                }

            }
            layer++;
        }
        tqueue.removeAllElements();


        // With nothing scheduled, drawn or captioned, the scene is over and message is shown.
        if(fourth.size() < 1 && second.size() < 1 && third.size() < 1) // if the queues are all empty
        {
            if(!movie)
                levelScreen.showMessage(message);
            return;
        }


        if(third.size() > 0) // if third queue is not empty
        {
            third.firstElement();

            if(0 < elapsed)
            {
                if(menuItem.hasText())
                {
                    menuItem.clear();
                }
                menuItem.setText((String)null);
                third.removeElementAt(0);
            }
        }

        if(fifth.size() > 0 && loopPosition + 1 < fifth.size())
        {
            fifth.elementAt(loopPosition + 1);

            if(0 < elapsed)
            {
                if(loopPosition > -1)
                {
                    GameUtil.stopMusic(false);
                }

                ++loopPosition;

                fifth.elementAt(loopPosition);
                fifth.elementAt(loopPosition);
                GameUtil.playMusic(0, 0, false);
            }
        }
        if(harmless == true)
        {
            harmless = false;
        }
    }
    /**
     * Pausing saves elapsed time. Resuming sets timer so elapsed continues from that value. E.g.
     * saved 4000, resumed at clock 10000 gives timer 6000.
     */
    public final void start()
    {
        if(!pause) // if pause == false
        {
            pause = true; // pause true
            unpauseTime = GameUtil.getElapsedTime() - timer; // unpause time is current time - start time
        }
    }
    public final void stop()
    {
        if(pause) // if pause is true
        {
            pause = false; // pause is false
            timer = GameUtil.getElapsedTime() - unpauseTime; // start time is current time - unpause time
            harmless = true; // marks the first update after resuming
        }
    }
    public final boolean keyDown(int k)
    {


        // In a movie, key 4 leaves on a second press or after the stop time. Key 7 always leaves
        // with exitState.
        if(k == 4)
        {
            long elapsed = GameUtil.getElapsedTime() - timer;
            if(movie)
            {
                if(elapsed > timerStop || skipRequested) // if current time > stop time or skip was already requested
                {
                    levelScreen.showMessage(message);
                    return true;
                }

                skipRequested = true;
            }
        }
        if(k == 7)
        {
            levelScreen.showMessage(exitState);
            return true;
        }
        return false;
    }
    public final boolean keyUp(int k)
    {
        return false;
    }

    private Player2 newPlayer(long begin, long end, long hold, int state, int ax, int ay, int bx, int by)
    {
        Player2 player;
        (player = new Player2(this)).timeA = begin;
        player.timeB = end;
        player.timeC = hold;
        player.state = state;
        player.pointA[0] = ax; // point x
        player.pointA[1] = ay; // point y
        player.pointB[0] = bx; // point x
        player.pointB[1] = by; // point y
        // timerStop tracks the latest end plus hold of all scheduled entries.
        if(end + hold > timerStop)
        {
            timerStop = end + hold; // remember the latest end time
        }
        return player;
    }


    public final void reset()
    {
        for(int i = 0; i < fifth.size(); i++)
        {
            fifth.elementAt(i);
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
    private String message;
    private String exitState;
    private boolean pause;
    private Vector second;
    private Vector third;
    private Vector fourth;
    private Vector fifth;
    private int loopPosition;
    private long timerStop;
    private long timer;
    private long unpauseTime;
    private boolean harmless;
    private MenuItem menuItem;
    private boolean movie;
    private boolean skipRequested;
    private LevelScreen levelScreen;
}
