import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static access to the game's resources, screen, clocks and music. The constructor keeps the
 * canvas and loads the resource table; everything else is static.
 */
final class GameUtil extends ResourceCache
{
    public static GameCanvas currentCanvas = null;
    public static int musicId = -1;

    private static int soundMode = 1;
    private static Player player = null;
    private static int musicLoops = 0;
    private static final Random random = new Random();
    private static final long startTime = System.currentTimeMillis();

    // Timer 1: its start, the time it was paused at (-1 while running), and whether it runs at all.
    private static long timerStart = 0L;
    private static long timerPausedAt = -1L;
    private static int timerState = 0; // 0 never started, 1 started, 2 stopped

    public GameUtil(GameCanvas canvas, String table) throws IOException
    {
        currentCanvas = canvas;
        loadTable(table);
    }

    /**
     * The sprite sheet of a resource id, built once and kept in its entry; never null.
     */
    public static SpriteSheet getSprite(int id)
    {
        ResourceEntry e = getEntry(id);
        // An id missing from the table still gets a sheet, but a fresh one on each call that is
        // neither cached nor counted.
        if (e == null) return new SpriteSheet(id);
        // Each call counts one use and stamps the entry with a fresh access number.
        e.refCount++;
        e.lastAccess = accessCounter++;
        if (e.cachedSprite == null) e.cachedSprite = new SpriteSheet(id);
        return (SpriteSheet)e.cachedSprite;
    }

    public static BitmapFont getFont(int id)
    {
        ResourceEntry e = getEntry(id);
        if (e == null) return new BitmapFont(id);
        // The entry's cached object may be a SpriteSheet that getSprite built for the same id; a
        // font then replaces it.
        if (!(e.cachedSprite instanceof BitmapFont)) e.cachedSprite = new BitmapFont(id);
        return (BitmapFont)e.cachedSprite;
    }

    /**
     * The bytes of the resource file "/id" in the application archive (not the record store).
     */
    public static byte[] readRecord(int id)
    {
        ResourceEntry e = getEntry(id);
        // Table entries are read once; ids outside the table are read from the archive on every
        // call.
        if (e != null && e.bytes != null) return e.bytes;
        byte[] b = readBytes("/" + id);
        if (e != null) e.bytes = b;
        return b;
    }

    public static String getString(int id)
    {
        try
        {
            // Any exception while reading or decoding falls back to attribute 0 of the table
            // entry.
            return new String(readRecord(id), "UTF-8").trim();
        }
        catch (Exception ex)
        {
            return (String)getAttribute(id, 0);
        }
    }

    public static void collectGarbage()
    {
        while (evictOldest() > 0);
        System.gc();
    }

    public static void sleepFrame()
    {
        // Caps the loop at about 50 frames a second; an interrupt only ends the sleep early.
        try { Thread.sleep(20L); } catch (InterruptedException e) {}
    }

    public static int getScreenWidth()
    {
        // Needs the canvas that the constructor keeps; before that, currentCanvas is null.
        return currentCanvas.getWidth();
    }

    public static int getScreenHeight()
    {
        return currentCanvas.getHeight();
    }

    public static int getUsableHeight()
    {
        return currentCanvas.getContentHeight();
    }

    public static Rect createScreenRect()
    {
        return new Rect(0, 0, getScreenWidth(), getUsableHeight());
    }

    public static void setTitle(String text)
    {
        currentCanvas.setLeftSoftText(text);
    }

    public static void setStatus(String text)
    {
        currentCanvas.setRightSoftText(text);
    }

    /**
     * Reverses the byte order of an int: the level and animation records are little-endian.
     */
    public static int swapBytes(int v)
    {
        // For example, 0x11223344 becomes 0x44332211.
        return (v << 24) | ((v << 8) & 0xFF0000) | ((v >>> 8) & 0xFF00) | (v >>> 24);
    }

    /**
     * A random int between the two bounds, both included, given in either order.
     */
    public static int randomInt(int a, int b)
    {
        int lo = Math.min(a, b);
        int hi = Math.max(a, b);
        // The >>> 1 clears the sign bit, so the remainder is never negative. hi - lo + 1 must stay
        // positive, so bounds more than Integer.MAX_VALUE apart overflow it.
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public static int integerSqrt(int n)
    {
        // Expects n >= 0. The double root can be off by one for large n, and the two loops correct
        // it: 15 gives 3, 16 gives 4.
        int r = (int)Math.sqrt(n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }

    /**
     * A free-running clock in ms since start-up, which no pause stops.
     */
    public static long getElapsedTime()
    {
        return System.currentTimeMillis() - startTime;
    }

    public static void startTimer()
    {
        // Restarting also clears a pause and a stop.
        timerStart = System.currentTimeMillis();
        timerPausedAt = -1L;
        timerState = 1;
    }

    /**
     * The game time of timer 1 in ms, paused spans left out: 0 before it starts, -1 once stopped.
     */
    public static long getTimerElapsed(int timer)
    {
        // There is only one timer, and every timer method acts on it whatever number is passed.
        if (timerState == 0) return 0L;
        if (timerState == 2) return -1L;
        // While paused, the clock reads the moment of the pause, so paused time does not count.
        long now = (timerPausedAt >= 0L) ? timerPausedAt : System.currentTimeMillis();
        return now - timerStart;
    }

    public static void pauseTimer(int timer)
    {
        // A second pause keeps the first pause moment.
        if (timerState == 1 && timerPausedAt < 0L) timerPausedAt = System.currentTimeMillis();
    }

    public static void resumeTimer(int timer)
    {
        if (timerState == 1 && timerPausedAt >= 0L)
        {
            // Moving the start on by the paused span drops that span. Started at 1000, paused at
            // 3000 and resumed at 5000, the start becomes 3000, so at 6000 it reads 3000.
            timerStart += System.currentTimeMillis() - timerPausedAt;
            timerPausedAt = -1L;
        }
    }

    public static void stopTimer(int timer)
    {
        // Once stopped, it reads -1 until startTimer runs again, and pause and resume do nothing.
        timerState = 2;
        timerPausedAt = -1L;
    }

    /**
     * Nothing reads a second timer, so there is nothing to start.
     */
    public static void initSecondTimer(int timer)
    {
    }

    public static int getSoundMode()
    {
        return soundMode;
    }

    public static void setSoundMode(int mode)
    {
        soundMode = mode;
        // Sound off stops the track but keeps the player; turning sound back on does not restart
        // it.
        if (mode == 0) stopMusic(false);
    }

    /**
     * Plays track id through MMAPI when sound is on; loops -1 plays it forever. A track that is
     * already playing goes on.
     */
    public static void playMusic(int id, int loops, boolean wait)
    {
        if (soundMode == 0) return;
        // When the same track is still playing, this returns without restarting it, and the old
        // loop count stays.
        if (id == musicId && player != null && player.getState() == Player.STARTED) return;
        // Releases any earlier player first, so only one player exists at a time.
        stopMusic(true);
        try
        {
            InputStream in = currentCanvas.getClass().getResourceAsStream("/" + id);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of 0 keeps MMAPI's default of a single play.
            if (loops != 0) player.setLoopCount(loops);
            player.start();
            musicId = id;
            musicLoops = loops;
        }
        catch (Exception e)
        {
            // Any failure leaves no player, so isMusicEnded reports true.
            player = null;
        }
    }

    /**
     * Stops the music; release also frees the player.
     */
    public static void stopMusic(boolean release)
    {
        if (player == null) return;
        try
        {
            // Without release, the player and musicId stay. A later playMusic of the same id then
            // builds a new player, because this one is no longer started.
            player.stop();
            if (release)
            {
                player.close();
                player = null;
                musicId = -1;
            }
        }
        catch (Exception e)
        {
            player = null;
        }
    }

    public static boolean isMusicEnded()
    {
        // This is also true while the track is stopped, not only once it has played out.
        return player == null || player.getState() != Player.STARTED;
    }

    public static int getMusicLoops()
    {
        return musicLoops;
    }
}
