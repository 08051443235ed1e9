import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enemies a level layout places, in the running game: level 3 ("2-1") has a walker (layout
 * enemy 0, at x 320) and a soldier (enemy 1, at x 416) in its first screens.
 */
public class EnemyTest
{
    /**
     * Key codes as the canvas receives them for left and right.
     */
    static final int LEFT = -3, RIGHT = -4;
    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception
    {
        canvas = Emu.game();
    }

    static GameSwitcher switcher()
    {
        return (GameSwitcher) Contra4.gameCanvas.currentScreen;
    }

    /** Opens the level as a level exit does, and waits out its title band. */
    static LevelScreen enter(int level) throws InterruptedException
    {
        // Stage picks the level record, and level 1 picks the spawn point. Thirty lives keep a
        // test from running out.
        switcher().save.stage = level;
        switcher().save.level = 1;
        switcher().save.stats.lives = 30;
        switcher().showMessage("level");
        // 2.3 s waits out the title band before the level is read back.
        Thread.sleep(2300);
        return (LevelScreen) switcher().current;
    }

    static void tap(int key) throws InterruptedException
    {
        canvas.keyPressed(key);
        // Held 100 ms so the game thread can see the key down before the release.
        Thread.sleep(100);
        canvas.keyReleased(key);
    }

    static boolean hostileShot(LevelScreen ls)
    {
        for (int i = 0; i < ls.world.events.size(); i++)
            if (!((Projectile) ls.world.events.elementAt(i)).isFriendly()) return true;
        return false;
    }

    /** Facing left at x 200, the player's shots fly away from the walker coming from the right. */
    static LevelScreen faceLeftBeforeTheWalker() throws InterruptedException
    {
        LevelScreen ls = enter(3);
        tap(LEFT);
        ls.player.setPosition(200, ls.player.bounds.y);
        // The walker starts at x 320; passing 290 shows it is walking left toward the player.
        assertTrue(Emu.await(() -> ls.world.enemies[0].bounds.x < 290, 3000));
        return ls;
    }

    @Test
    public void walkerWalksUpAndDiesFromShots() throws Exception
    {
        LevelScreen ls = faceLeftBeforeTheWalker();
        Enemy walker = ls.world.enemies[0];
        long score = switcher().save.stats.score;
        tap(RIGHT);
        assertTrue(Emu.await(() -> ls.world.enemies[0] == null, 3000));
        assertTrue(walker.isDead());
        // Killing the walker adds exactly 25 to the score.
        assertEquals(score + 25, switcher().save.stats.score);
        assertFalse(ls.player.isDefeated());
    }

    @Test
    public void walkerTouchCostsALife() throws Exception
    {
        LevelScreen ls = faceLeftBeforeTheWalker();
        Player3 first = ls.player;
        assertTrue(Emu.await(first::isDefeated, 3000));
        assertFalse(ls.world.enemies[0].isDead());
        // After a defeat a new Player3 replaces the old one, and lives fall from 30 to 29.
        assertTrue(Emu.await(() -> ls.player != first, 4000));
        assertEquals(29, switcher().save.stats.lives);
    }

    @Test
    public void soldierShootsThePlayer() throws Exception
    {
        LevelScreen ls = enter(3);
        tap(LEFT);
        // Just left of the soldier, which aims at the player once it is in view.
        ls.player.setPosition(380, ls.player.bounds.y);
        Player3 player = ls.player;
        assertTrue(Emu.await(() -> hostileShot(ls), 4000));
        assertTrue(Emu.await(player::isDefeated, 3000));
        assertNotNull(ls.world.enemies[1]);
    }
}
