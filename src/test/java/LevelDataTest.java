import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped level records, each loaded through the game's own readers as the switcher builds a
 * level: the title's stage digit, the spawn above a floor or the lift, enemies, and the end or boss
 * trigger.
 */
public class LevelDataTest
{
    // Stage digit of each level's title, and its trigger kind: bosses 4, 0, 5, 6, 7 on their
    // levels, and an end kind (1, 2, 3 or 8) that leads on everywhere else.
    private static final int[] STAGE = {1, 1, 2, 3, 3, 3, 4, 5, 5, 6, 6, 6, 7, 7, 7, 7};
    /**
     * Indexed by level - 1; -1 means the level has no boss.
     */
    private static final int[] BOSS = {-1, 4, -1, -1, -1, 0, -1, -1, 5, -1, -1, 6, -1, -1, -1, 7};

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.game();
    }

    static LevelScreen build(int level)
    {
        // A fresh switcher for each level, built on the test thread through the same "level"
        // message the game uses.
        GameSwitcher switcher = new GameSwitcher();
        switcher.setScene(Contra4.gameCanvas);
        switcher.save.stage = level;
        switcher.showMessage("level");
        return (LevelScreen) switcher.current;
    }

    @Test
    public void everyLevelHasItsStageSpawnFloorEnemiesAndEnd()
    {
        for (int level = 1; level <= 16; level++)
        {
            String at = "level " + level;
            LevelScreen l = build(level);
            assertNotNull(at, l);
            TileLayer world = l.world;
            // The first non-blank character of the title is the stage digit.
            assertEquals(at, (char)('0' + STAGE[level - 1]), world.title.trim().charAt(0));

            Trigger spawn = null;
            for (int k = 0; k < world.pickups.length; k++)
            {
                // The spawn is the pickup whose kind equals save.level; if more than one matches,
                // the last one wins.
                if (world.pickups[k] != null && world.pickups[k].kind == l.switcher.save.level) spawn = world.pickups[k];
            }
            assertNotNull(at + ": spawn", spawn);
            assertEquals(at, spawn.bounds.x, l.player.bounds.x);
            // A box from the player's feet down to the map's bottom edge, rows × tileSize high.
            Rect below = new Rect(l.player.bounds);
            below.y += below.height;
            below.height = world.getRows() * world.tileSize();
            boolean onLift = world.exitDoor != null && TileLayer.overlaps(below, world.exitDoor.bounds);
            // Mask 24 is bits 8 and 16 together.
            assertTrue(at + ": floor or lift under the spawn", onLift || world.collides(below, (byte)24));

            int enemies = 0;
            for (int k = 0; k < world.enemies.length; k++) if (world.enemies[k] != null) enemies++;
            assertTrue(at + ": enemies", enemies > 0);

            Trigger end = world.eventTrigger;
            assertNotNull(at + ": end or boss trigger", end);
            if (BOSS[level - 1] >= 0) assertEquals(at, BOSS[level - 1], end.kind);
            else assertTrue(at + ": end kind " + end.kind, end.kind == 1 || end.kind == 2 || end.kind == 3 || end.kind == 8);
        }
    }

    @Test
    public void aLayerLoadedAgainKeepsNothingOfTheLastMapOrLayout() throws Exception
    {
        TileLayer world = build(1).world;
        // A map of 10 columns, narrower than the 240 px view, and its layout with no objects.
        ByteArrayOutputStream map = new ByteArrayOutputStream(), layout = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(map), y = new DataOutputStream(layout);
        // Header 16, 10, 20; then 10 × 20 = 200 cells follow.
        m.writeInt(16);
        m.writeInt(10);
        m.writeInt(20);
        y.write(new byte[16]);
        // After a 16-byte prefix the layout repeats the same header, each int byte-swapped, unlike
        // the map.
        for (int v : new int[] {16, 10, 20}) y.writeInt(GameUtil.swapBytes(v));
        for (int i = 0; i < 200; i++)
        {
            m.writeInt(0);
            y.writeInt(0);
        }
        y.writeInt(0);
        // Written beside the test classes, so load finds them as "/9310" and "/9311".
        Emu.writeResource("9310", map.toByteArray());
        Emu.writeResource("9311", layout.toByteArray());

        assertTrue(world.load(85, 9310, 9311));
        // The 160 px map is 80 px short of the 240 px view; the view starts at -40, half of that.
        assertEquals(-40, world.getViewRect().x);
        // Loading again clears the end trigger, pickups and enemies left from level 1.
        assertNull(world.eventTrigger);
        assertEquals(0, world.pickups.length);
        for (int k = 0; k < world.enemies.length; k++) assertNull(world.enemies[k]);
        // Level 1's map again, as wide as the view or wider: not shifted.
        assertTrue(world.load(85, 86, 87));
        assertEquals(0, world.getViewRect().x);
    }
}
