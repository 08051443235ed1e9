import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The five boss fights in the running game: the player steps into the level's boss trigger, the
 * fight starts, hits bring the boss down, and once its death shake is over the level goes where
 * the code sends it. The hits are player shots placed on the boss's hit boxes; LevelScreen's shot
 * pass applies them. Boss 5 comes first, while the player has not died yet in this game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest
{
    static GameCanvas canvas;
    static ShopScreen shop;

    @BeforeClass
    public static void boot() throws Exception
    {
        canvas = Emu.game();
        shop = GameHelper.gameView;
    }

    /** Opens the level as a level exit does and walks the player into its boss trigger. */
    static LevelScreen fight(int level) throws InterruptedException
    {
        LevelScreen ls = EnemyTest.enter(level);
        // From just left of the trigger (the camera follows), the player walks in.
        Rect trigger = ls.world.eventTrigger.bounds;
        // 30 px left of the trigger, with the player's feet on its top edge.
        ls.player.setPosition(trigger.x - 30, trigger.y - ls.player.bounds.height);
        // Half a second for the camera to follow before the walk starts.
        Thread.sleep(500);
        // The key is held until the fight has started, then released.
        canvas.keyPressed(-4);
        assertTrue(Emu.await(() -> ls.boss != null && ls.boss.isActive(), 3000));
        canvas.keyReleased(-4);
        return ls;
    }

    /** Places a player shot on hit box k, if it is open. */
    static void shoot(LevelScreen ls, int k)
    {
        // The shot is centred on the box, 4 px up and to the left of its middle.
        Rect box = ls.boss.getHitRect(k);
        // A closed hit box has width 0 and gets no shot.
        if (box.width > 0)
            ls.addProjectile(new Projectile(box.x + box.width / 2 - 4, box.y + box.height / 2 - 4, 20, true, 0, 0,
                true, true, true, 5000, false, 0, 180, (byte) 0, false, 999, ls, 0, false, false));
    }

    static void shootDown(LevelScreen ls) throws InterruptedException
    {
        // Up to 50 rounds of 300 ms, about 15 s, shooting at both hit boxes.
        for (int i = 0; i < 50 && !ls.boss.isDefeated(); i++)
        {
            for (int k = 0; k < 2; k++) shoot(ls, k);
            Thread.sleep(300);
        }
        assertTrue(ls.boss.isDefeated());
    }

    /** Waits for the level the fight leads to. */
    static void leadsTo(LevelScreen ls, int level) throws InterruptedException
    {
        // Only a LevelScreen other than the one fought in counts as the move.
        assertTrue(Emu.await(() -> EnemyTest.switcher().current instanceof LevelScreen && EnemyTest.switcher().current != ls, 15000));
        assertEquals(level, EnemyTest.switcher().save.stage);
        // getLevelIndex is zero-based, so stage 10 is index 9.
        assertEquals(level - 1, ((LevelScreen) EnemyTest.switcher().current).getLevelIndex());
    }

    /** Holds a key and checks, every tick, that the player's centre stays inside the view. */
    static void holdInsideView(LevelScreen ls, int key) throws InterruptedException
    {
        canvas.keyPressed(key);
        for (int i = 0; i < 100; i++)
        {
            Rect view = ls.world.getViewRect();
            int centre = ls.player.bounds.x + ls.player.bounds.width / 2;
            assertTrue(centre + " outside " + view.x + ".." + (view.x + view.width), centre >= view.x && centre <= view.x + view.width);
            Thread.sleep(30);
        }
        canvas.keyReleased(key);
    }

    static int honor(int i)
    {
        // The honor flags are read from the "ach_r" record, indexed by honor.
        return GameHelper.loadRecord("ach_r")[i];
    }

    @Test
    public void a_boss5LeadsToLevel10WithItsNoDeathHonor() throws Exception
    {
        LevelScreen ls = fight(9);
        long score = EnemyTest.switcher().save.stats.score;
        shootDown(ls);
        // Boss 5 is worth at least 15000 points.
        assertTrue(EnemyTest.switcher().save.stats.score >= score + 15000);
        // Honor 5 needs a game without a death, which is why this test runs first.
        assertEquals(1, honor(5));
        leadsTo(ls, 10);
    }

    @Test
    public void b_boss0LeadsToLevel7() throws Exception
    {
        LevelScreen ls = fight(6);
        shootDown(ls);
        leadsTo(ls, 7);
    }

    @Test
    public void c_boss4OffersActivationAndLeadsToLevel3() throws Exception
    {
        LevelScreen ls = fight(2);
        // Risen, the boss offers shop item 0 (kept in slot 1); refusing goes on with the fight.
        assertTrue(Emu.await(() -> GameHelper.pageIndex == 101, 8000));
        assertEquals(1, shop.selectedItem);
        // This key refuses the offer, and the game goes back to page 1.
        canvas.keyPressed(-7);
        canvas.keyReleased(-7);
        assertTrue(Emu.await(() -> GameHelper.pageIndex == 1, 2000));
        // The first head down, the boss sinks and rises again with two targets: none can be hit
        // before it has risen.
        Field round = BossBattle.class.getDeclaredField("m_round");
        round.setAccessible(true);
        // Shoots box 0 while round 1 lasts, at most 20 times with 300 ms between.
        for (int i = 0; i < 20 && round.getInt(ls.boss) == 1; i++)
        {
            shoot(ls, 0);
            Thread.sleep(300);
        }
        assertEquals(0, ls.boss.getHitRect(0).width);
        assertEquals(0, ls.boss.getHitRect(1).width);
        // The locked view is the arena: walking either way does not leave it.
        holdInsideView(ls, EnemyTest.LEFT);
        holdInsideView(ls, EnemyTest.RIGHT);
        // The test's own call stands for the purchase, so the offer after the fight does not come.
        shop.purchaseRecords[1] = (byte) shop.items[1].score;
        shootDown(ls);
        leadsTo(ls, 3);
    }

    @Test
    public void d_boss6LeadsToLevel13() throws Exception
    {
        LevelScreen ls = fight(12);
        shootDown(ls);
        leadsTo(ls, 13);
    }

    @Test
    public void e_boss7EndsTheGameWithItsHonors() throws Exception
    {
        LevelScreen ls = fight(16);
        // The main hit box counts only while the player is level with the boss: grapple to the rail.
        canvas.keyPressed(48);
        canvas.keyReleased(48);
        // The player must rise above y 110 within 3 s.
        assertTrue(Emu.await(() -> ls.player.bounds.y < 110, 3000));
        shootDown(ls);
        // After the last boss, maxStage is 6.
        assertEquals(6, EnemyTest.switcher().save.maxStage);
        // resetPending goes into the message to show whether a death reset the honors.
        assertEquals("died " + Achievements.resetPending, 1, honor(8));
        assertEquals("died " + Achievements.resetPending, 1, honor(7));
        assertTrue(Emu.await(() -> EnemyTest.switcher().current instanceof MenuScreen, 15000));
        // The game ends in a MenuScreen of type 9.
        assertEquals(9, ((MenuScreen) EnemyTest.switcher().current).screenType);
    }
}
