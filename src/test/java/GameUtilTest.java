/*
 * Checks GameUtil's timer 1 through start, pause, a repeated resume and stop, the byte reversal of
 * swapBytes, and randomInt's bounds in either order, calling GameUtil directly without booting
 * Emu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of GameUtil's clocks and number helpers that the game's timing and data rest on.
 */
public class GameUtilTest
{
    @Test
    public void timerOneCountsGameTimeOnly() throws Exception
    {
        assertEquals(0L, GameUtil.getTimerElapsed(1));
        GameUtil.startTimer();
        Thread.sleep(60);
        GameUtil.pauseTimer(1);
        long paused = GameUtil.getTimerElapsed(1);
        assertTrue(paused >= 50);
        Thread.sleep(300);
        assertEquals(paused, GameUtil.getTimerElapsed(1));
        GameUtil.resumeTimer(1);
        // A second resume on a running timer is expected to change nothing; the upper bound of 250
        // below fails if it adds the paused 300 ms back.
        GameUtil.resumeTimer(1);
        Thread.sleep(60);
        long resumed = GameUtil.getTimerElapsed(1);
        assertTrue(resumed >= paused + 50 && resumed < paused + 250);
        GameUtil.stopTimer(1);
        assertEquals(-1L, GameUtil.getTimerElapsed(1));
        GameUtil.startTimer();
        assertTrue(GameUtil.getTimerElapsed(1) < 50);
    }

    @Test
    public void swapBytesReversesTheFourBytes()
    {
        assertEquals(0x04030201, GameUtil.swapBytes(0x01020304));
        assertEquals(0x000000FF, GameUtil.swapBytes(0xFF000000));
        // 0xFEFFFFFF reversed is 0xFFFFFFFE, which as a signed int is -2.
        assertEquals(-2, GameUtil.swapBytes(0xFEFFFFFF));
    }

    @Test
    public void randomIntIncludesBothEndsInEitherOrder()
    {
        boolean low = false, high = false;
        for (int i = 0; i < 500; i++)
        {
            int v = GameUtil.randomInt(-2, -3);
            assertTrue(v == -2 || v == -3);
            int w = GameUtil.randomInt(0, 4);
            assertTrue(w >= 0 && w <= 4);
            low |= w == 0;
            high |= w == 4;
        }
        // Over 500 draws from five values, both ends must have appeared.
        assertTrue(low && high);
    }
}
