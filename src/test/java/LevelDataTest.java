import static org.junit.Assert.*;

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
    private static final int[] BOSS = {-1, 4, -1, -1, -1, 0, -1, -1, 5, -1, -1, 6, -1, -1, -1, 7};

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.game();
    }

    @Test
    public void everyLevelHasItsStageSpawnFloorEnemiesAndEnd()
    {
        for (int level = 1; level <= 16; level++)
        {
            GameSwitcher switcher = new GameSwitcher();
            switcher.setScene(Contra4.gameCanvas);
            switcher.save.stage = level;
            switcher.showMessage("level");
            String at = "level " + level;
            LevelScreen l = (LevelScreen) switcher.current;
            assertNotNull(at, l);
            TileLayer world = l.world;
            assertEquals(at, (char)('0' + STAGE[level - 1]), world.title.trim().charAt(0));

            Trigger spawn = null;
            for (int k = 0; k < world.pickups.length; k++)
            {
                if (world.pickups[k] != null && world.pickups[k].kind == switcher.save.level) spawn = world.pickups[k];
            }
            assertNotNull(at + ": spawn", spawn);
            assertEquals(at, spawn.bounds.x, l.player.bounds.x);
            Rect below = new Rect(l.player.bounds);
            below.y += below.height;
            below.height = world.getRows() * world.tileSize();
            boolean onLift = world.exitDoor != null && TileLayer.overlaps(below, world.exitDoor.bounds);
            assertTrue(at + ": floor or lift under the spawn", onLift || world.collides(below, (byte)24));

            int enemies = 0;
            for (int k = 0; k < world.enemies.length; k++) if (world.enemies[k] != null) enemies++;
            assertTrue(at + ": enemies", enemies > 0);

            Trigger end = world.startSprite;
            assertNotNull(at + ": end or boss trigger", end);
            if (BOSS[level - 1] >= 0) assertEquals(at, BOSS[level - 1], end.kind);
            else assertTrue(at + ": end kind " + end.kind, end.kind == 1 || end.kind == 2 || end.kind == 3 || end.kind == 8);
        }
    }
}
