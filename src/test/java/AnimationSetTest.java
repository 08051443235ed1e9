import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frame rules every animated actor rests on: time runs a frame on to the target of its group's
 * first entry (999999 = next frame), and an event jumps to the target of its last matching entry.
 */
public class AnimationSetTest
{
    private static AnimationSet set;

    /** Little-endian ints, as AnimationSet.load swaps them back. */
    private static void le(DataOutputStream d, int... v) throws Exception
    {
        for (int i : v) d.writeInt(GameUtil.swapBytes(i));
    }

    @BeforeClass
    public static void writeRecord() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // The 16-byte header that load expects before the groups.
        d.write("DAC v1.0        ".getBytes("ISO-8859-1"));
        le(d, 3);                                   // groups
        le(d, 3, -1, 999999, 7, 2, 7, 1);           // 0: time -> next; event 7 twice, the last wins
        le(d, 1, -1, 0);                            // 1: time -> frame 0
        le(d, 0);                                   // 2: no entries
        le(d, 0, 0, 0, 0);
        le(d, 3);                                   // frames: duration, group, bounds, box, no parts
        // Box x 2, y 5, width 4, height 6, inside a 20 by 30 frame.
        le(d, 100, 0, 0, 0, 20, 30, 2, 5, 4, 6, 0);
        le(d, 100, 1, 0, 0, 20, 30, 2, 5, 4, 6, 0);
        le(d, 50, 2, 0, 0, 20, 30, 2, 5, 4, 6, 0);
        // Stored as resource 9301, so load reads it like a game file.
        Emu.writeResource("9301", out.toByteArray());
        set = new AnimationSet();
        assertTrue(set.load(9301));
    }

    @Test
    public void aRecordShorterThanItsHeaderDoesNotLoad() throws Exception
    {
        // Six bytes, shorter than the 16-byte header.
        Emu.writeResource("9302", "DAC v1".getBytes("ISO-8859-1"));
        assertFalse(new AnimationSet().load(9302));
    }

    @Test
    public void timeRunsTheFrameOnOnlyOnceItsDurationIsPast()
    {
        // Exactly 100 ms in, the duration of 100 is not yet past. At 101 ms it is, and the new
        // frame's time becomes the current time.
        Sample s = set.stepFrame(0, 1000L, 1100L);
        assertEquals(0, s.frame);
        assertEquals(1000L, s.time);
        s = set.stepFrame(0, 1000L, 1101L);
        assertEquals(1, s.frame);
        assertEquals(1101L, s.time);
        // Frame 1's group sends time back to frame 0.
        assertEquals(0, set.stepFrame(1, 0L, 101L).frame);
        // A frame whose group is empty stays, but its time starts again.
        s = set.stepFrame(2, 0L, 51L);
        assertEquals(2, s.frame);
        assertEquals(51L, s.time);
    }

    @Test
    public void eventsJumpToTheLastMatchAndUnknownOnesAreIgnored()
    {
        Widget w = new Widget(set);
        // Event 7 matches twice and the last entry, target 1, wins; lastTick becomes the event's
        // time.
        assertTrue(set.jumpToEvent(0, 7, 500L, w));
        assertEquals(1, w.id);
        assertEquals(500L, w.lastTick);
        // Frame 1's group has no event 7, and event -1 is only the time entry, so neither call
        // changes anything.
        assertFalse(set.jumpToEvent(1, 7, 600L, w));
        assertFalse(set.jumpToEvent(0, -1, 600L, w));
        assertEquals(1, w.id);
        assertEquals(500L, w.lastTick);
        set.advanceFrame(1, 500L, 601L, w);
        assertEquals(0, w.id);
        // Mirrored, the box is flipped across the frame width: x 2, width 4 in 20 gives 14.
        assertEquals(14, set.getFrameBox(0, false).x);
        assertEquals(2, set.getFrameBox(0, true).x);
    }
}
