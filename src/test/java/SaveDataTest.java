/*
 * Fills a SaveData and its PlayerStats with distinct values, writes them with toBytes into a fresh
 * SaveData through fromBytes, and compares every field. The last step checks what resetLocal
 * clears and what it keeps.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Record 0's round trip: the progress and its player stats read back field for field.
 */
public class SaveDataTest
{
    @Test
    public void progressAndStatsReadBackAsWritten()
    {
        SaveData out = new SaveData();
        out.stage = 7;
        out.level = 3;
        out.maxStage = 4;
        out.difficulty = 1;
        out.active = false;
        out.playerName = "ABC";
        PlayerStats s = out.stats;
        // Larger than Integer.MAX_VALUE, so the assertion fails if the score is stored in only 32
        // bits.
        s.score = 123456789012L;
        s.lives = 30;
        s.altDifficulty = 7;
        s.difficulty = 3;
        s.fireDelay = 300;
        s.health = 55;
        s.alive = false;

        // A separate instance, so every value read must have come through the bytes.
        SaveData in = new SaveData();
        in.fromBytes(out.toBytes());
        assertEquals(7, in.stage);
        assertEquals(3, in.level);
        assertEquals(4, in.maxStage);
        assertEquals(1, in.difficulty);
        assertFalse(in.active);
        assertEquals("ABC", in.playerName);
        assertEquals(123456789012L, in.stats.score);
        assertEquals(30, in.stats.lives);
        assertEquals(7, in.stats.altDifficulty);
        assertEquals(3, in.stats.difficulty);
        assertEquals(300, in.stats.fireDelay);
        assertEquals(55, in.stats.health);
        assertFalse(in.stats.alive);

        // A new run clears the stats but keeps the unlocked stages.
        in.resetLocal();
        assertEquals(0, in.stats.lives);
        // The fire delay goes back to 250, not 0, so resetting restores defaults rather than
        // zeroing every field.
        assertEquals(250, in.stats.fireDelay);
        assertEquals(4, in.maxStage);
    }
}
