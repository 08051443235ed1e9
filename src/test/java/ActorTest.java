import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The actors of level 1 as the game builds it, driven tick by tick (update, then paint, as the
 * game loop does): the opening cutscene played by GameState, shots in flight, the attack flash and
 * the barrier. The methods run in name order on the one level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorTest
{
    static LevelScreen level;
    static GameSwitcher switcher;
    static Graphics g;
    static long built;

    @BeforeClass
    public static void boot() throws Exception
    {
        // Boots the game first, so Contra4.gameCanvas exists for the switcher.
        Emu.game();
        g = Image.createImage(240, 320).getGraphics();
        switcher = new GameSwitcher();
        switcher.setScene(Contra4.gameCanvas);
        switcher.save.stage = 1;
        level = new LevelScreen(switcher, 1, 1);
        // Reference time for the cutscene checks, taken right after the level is built.
        built = System.currentTimeMillis();
    }

    static void tick() throws InterruptedException
    {
        level.update();
        level.paint(g);
        // 40 ms per tick lets the timer-driven animations and cutscene segments advance between
        // updates.
        Thread.sleep(40);
    }

    static Object overlay() throws Exception
    {
        // activeScreen is private; reading it by reflection tells whether an overlay is still
        // running.
        Field f = LevelScreen.class.getDeclaredField("activeScreen");
        f.setAccessible(true);
        return f.get(level);
    }

    @Test
    public void a_cutsceneMovesThePlayerAlongItsSegmentsThenHandsBackPlay() throws Exception
    {
        // Cutscene 9: the player drops two tiles in the first 2000 ms, then moves to its spawn.
        assertTrue(overlay() instanceof GameState);
        tick();
        Rect start = new Rect(level.player.bounds);
        long t = System.currentTimeMillis() - built;
        Thread.sleep(1000);
        tick();
        long dt = System.currentTimeMillis() - built - t;
        assertEquals(start.x, level.player.bounds.x);
        // 32 pixels over 2000 ms, so about 16 pixels lower after 1000 ms. The 3 pixels of slack
        // absorb the timing of sleep.
        assertEquals(start.y + 32 * dt / 2000, level.player.bounds.y, 3);
        while (overlay() != null && System.currentTimeMillis() - built < 6000) tick();
        assertNull(overlay());
        // Play resumes: the player falls to the floor and stands there.
        for (int i = 0; i < 40 && level.player.zOrder != 0; i++) tick();
        assertEquals(0, level.player.zOrder);
    }

    @Test
    public void b_eachWeaponFiresItsOwnVolleyOnItsOwn() throws Exception
    {
        // For each weapon w: the shots in one volley, the type of its first shot, and the fire
        // delay in ms that setStageTimer sets.
        int[] shots = {1, 1, 1, 1, 1, 1, 1, 3, 5, 1, 1};
        int[] types = {0, 0, 0, 12, 12, 6, 11, 0, 0, 0, 0};
        int[] delays = {250, 100, 100, 600, 500, 500, 400, 300, 300, 250, 250};
        for (int w = 0; w <= 10; w++)
        {
            // Emptied so that the count below holds only this weapon's volley.
            level.world.events.removeAllElements();
            // The weapon is chosen through altDifficulty, and setStageTimer then applies its
            // delay.
            switcher.save.stats.altDifficulty = (byte) w;
            level.setStageTimer();
            assertEquals("weapon " + w, delays[w], switcher.save.stats.fireDelay);
            for (int i = 0; i < 40 && level.world.events.isEmpty(); i++) tick();
            assertEquals("weapon " + w, shots[w], level.world.events.size());
            Projectile p = (Projectile) level.world.events.firstElement();
            assertEquals("weapon " + w, types[w], p.getType());
            // Only weapons 9 and 10 pierce: their shots are not spent on a hit.
            assertEquals("weapon " + w, w >= 9, p.isPiercing());
        }
        // Back to weapon 0, so the later tests see single straight shots.
        switcher.save.stats.altDifficulty = 0;
        level.setStageTimer();
    }

    @Test
    public void c_shotsFlyStraightAndFlashTheMuzzleWhileGrenadesFallAndBurst() throws Exception
    {
        for (int i = 0; i < 100 && level.world.events.isEmpty(); i++) tick();
        Projectile shot = (Projectile) level.world.events.firstElement();
        assertTrue(shot.isFriendly());
        assertTrue(GameUtil.getTimerElapsed(1) - level.player.blinkEffect.startTime < level.player.blinkEffect.lifetime);
        int x = shot.bounds.x, y = shot.bounds.y;
        // One update without a sleep: the shot moves by exactly one velocityX step and keeps its
        // height.
        level.update();
        assertEquals(x + shot.velocityX, shot.bounds.x);
        assertEquals(y, shot.bounds.y);

        // An enemy grenade (weapon 1) dropped beside the player: gravity pulls it down until it
        // lands on the floor, where it ends and leaves five hostile fragments.
        Projectile grenade = new Projectile(level.player.bounds.x + 96, level.player.bounds.y - 40, 20, true, 0, 0,
                false, false, true, 3500, false, 0, 69, (byte) 12, true, 12, level, 0, false, false);
        // Placed 96 px ahead of the player and 40 px above, so it has room to fall before it
        // lands.
        level.addProjectile(grenade);
        tick();
        assertTrue(grenade.velocityY > 0);
        // Up to 60 ticks, about 2.4 s, for the grenade to land and end.
        for (int i = 0; i < 60 && level.world.events.contains(grenade); i++) tick();
        assertFalse(level.world.events.contains(grenade));
        int fragments = 0;
        for (int i = 0; i < level.world.events.size(); i++)
        {
            Projectile p = (Projectile) level.world.events.elementAt(i);
            // Fragments are told apart from other shots by being hostile with damage 1.
            if (!p.isFriendly() && p.getDamage() == 1) fragments++;
        }
        assertEquals(5, fragments);
    }

    @Test
    public void d_aOneHitShotIsSpentOnTheFirstEnemyItHits() throws Exception
    {
        // Two enemies on one spot ahead of the player, and a one-hit shot on them behind another shot.
        Enemy[] two = new Enemy[2];
        for (int k = 0, n = 0; k < level.world.enemies.length && n < 2; k++)
        {
            Enemy e = level.world.enemies[k];
            // Only enemies still in play and not shielded can take the hit.
            if (e != null && !e.isFinalPhase() && !e.isShielded()) two[n++] = e;
        }
        int x = level.player.bounds.x + 100, y = level.player.bounds.y;
        two[0].setPosition(x, y);
        two[1].setPosition(x, y);
        // A tick settles them; the shot pass then reads the hit boxes they have now.
        level.update();
        x = Math.max(two[0].getBounds().x, two[1].getBounds().x);
        y = Math.max(two[0].getBounds().y, two[1].getBounds().y);
        // The two shots differ only in place and in 999 instead of 1. other sits 100 px above the
        // enemies and must survive.
        Projectile other = new Projectile(x, y - 100, 20, true, 0, 0, true, true, true, 5000, false, 0, 180, (byte) 0, false, 1, level, 0, false, false);
        Projectile shot = new Projectile(x, y, 20, true, 0, 0, true, true, true, 5000, false, 0, 180, (byte) 0, false, 999, level, 0, false, false);
        level.addProjectile(other);
        level.addProjectile(shot);
        level.update();
        assertFalse(level.world.events.contains(shot));
        assertTrue(level.world.events.contains(other));
        // Only the first enemy is hit; the second, on the same spot, is left untouched.
        assertTrue(two[0].isFinalPhase());
        assertFalse(two[1].isFinalPhase());
    }

    @Test
    public void e_barrierItemShieldsThePlayerAndOrbitsIt() throws Exception
    {
        // The barrier item, placed on the player so that the next tick picks it up.
        AnimatedSprite item = new AnimatedSprite((byte) 0, 0, 228);
        item.bounds = new Rect(level.player.bounds);
        level.world.effects[0] = item;
        tick();
        Effect barrier = level.player.projectile;
        assertNotEquals(-1L, barrier.startTime);
        // The shield lasts 12000 ms.
        assertEquals(12000L, barrier.lifetime);
        int frame = barrier.frame;
        for (int i = 0; i < 3; i++) tick();
        assertNotEquals(frame, barrier.frame);
        // A 1-damage hit is absorbed while the barrier lasts, but 999999 still kills through it.
        level.player.hurt(1);
        assertFalse(level.player.isDead());
        level.player.hurt(999999);
        assertTrue(level.player.isDead());
    }

    @Test
    public void f_aMovieLeavesOnTheSecondSkipKeyAndItsCaptionBoxPaintsBeforeAnyText() throws Exception
    {
        GameState movie = new GameState(level, level.world, "", "", true, GameUtil.getFont(0), false);
        movie.addSegment(0L, 10000L, 0L, 2, 0, 0, 0, 0);
        // The first skip key only arms the exit; the second one leaves.
        assertFalse(movie.keyDown(4));
        assertTrue(movie.keyDown(4));

        MenuItem caption = new MenuItem(new Rect(0, 280, 240, 35), 65535, 0, GameUtil.getFont(0));
        caption.setAlign(17);
        // Painting before any text is set draws only the box and must not give it text.
        caption.paint(g);
        assertFalse(caption.hasText());
    }
}
