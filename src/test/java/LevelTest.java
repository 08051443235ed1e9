/*
 * Drives real levels from the test thread rather than the host's loop: start builds a level on a
 * fresh switcher, until and run tick whatever screen the switcher currently holds, and play also
 * clears the enemies and waits for the player to stand. Tests then set positions, save fields or
 * tiles directly and watch the result over ticks. The shared switcher field ties the helpers
 * together, so every test begins with start or play. The last three tests use the level 3 map, 60
 * tiles of 16 px wide, to check landing, walls, one-way tiles and view clamping.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A level as the game plays it: each test has the switcher build a real level record with its
 * "level" message, then ticks it (update and paint) from the test thread, pressing the game's key
 * slots (9 up, 15 down, 13 right, 4 jump, 17 '0', 18 '*', 19 '#', 5 pause, 7 shop). The last tests
 * cover the tile and scroll rules the jobs rest on.
 */
public class LevelTest
{
    /**
     * Off-screen 240x320 graphics that until paints each tick into, so paint code runs outside the
     * host's canvas.
     */
    static Graphics g;
    /**
     * Set by each start; until, run and the assertions read its current screen and save, so start
     * must come before any of them.
     */
    static GameSwitcher switcher;

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.game();
        g = Image.createImage(240, 320).getGraphics();
    }

    @After
    public void backToPlay()
    {
        // Some tests move the page index, for example the shop and continue tests; putting it back
        // to 1, the value Emu.game waits for, keeps later tests in play.
        GameHelper.pageIndex = 1;
    }

    static LevelScreen start(int level)
    {
        // A fresh switcher per test means no level state carries over, though static state such as
        // GameHelper.pageIndex does.
        switcher = new GameSwitcher();
        switcher.setScene(Contra4.gameCanvas);
        switcher.save.stage = level;
        // The level is built before showMessage returns, so current already holds the LevelScreen;
        // nothing moves until the test ticks it.
        switcher.showMessage("level");
        return (LevelScreen) switcher.current;
    }

    /** Ticks the switcher's level until the condition holds; false after ms. */
    static boolean until(BooleanSupplier c, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each tick, so one that already holds returns at once
        // without ticking.
        while (!c.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) return false;
            // current is read on every pass, so after a level change or warp the new screen is the
            // one ticked.
            switcher.current.update();
            switcher.current.paint(g);
            Thread.sleep(40);
        }
        return true;
    }

    static void run(long ms) throws InterruptedException
    {
        // A condition that never holds ticks for the whole time.
        until(() -> false, ms);
    }

    /** Starts a level with no enemies and waits out the title until the player stands. */
    static LevelScreen play(int level) throws InterruptedException
    {
        LevelScreen l = start(level);
        // With no enemies nothing hurts the player; 2000 ms of ticks waits out the title band
        // before dirty is awaited.
        java.util.Arrays.fill(l.world.enemies, null);
        run(2000);
        assertTrue(until(() -> l.player.dirty, 4000));
        return l;
    }

    static void press(LevelScreen l, int key)
    {
        // No tick runs between down and up, so only what keyDown and keyUp themselves do is seen
        // at once; anything else shows on later ticks.
        l.keyDown(key);
        l.keyUp(key);
    }

    @Test
    public void levelOneLoadsWithItsTitleBandAndWritesTheSave() throws Exception
    {
        LevelScreen l = start(1);
        assertEquals('1', l.world.title.charAt(0));
        // Pickup 0 is the spawn whose kind equals save.level, and the player starts at its x.
        Trigger spawn = l.world.pickups[0];
        assertEquals(switcher.save.level, spawn.kind);
        assertEquals(spawn.bounds.x, l.player.bounds.x);
        SaveData saved = new SaveData();
        // Building the level has already written save record 0, so stage 1 reads back from it.
        saved.fromBytes(Frame.loadRecord(0));
        assertEquals(1, saved.stage);
        assertTrue(GameCanvas.debugMode);
        Image screen = Image.createImage(240, 320);
        l.paint(screen.getGraphics());
        int[] px = new int[1];
        // Row GameUtil.getScreenHeight() / 2 in column 0 lies on the title band, which paints as
        // 0x111111 while the title shows.
        screen.getRGB(px, 0, 1, 0, GameUtil.getScreenHeight() / 2, 1, 1);
        assertEquals(0x111111, px[0] & 0xffffff);
        // The opening cutscene drops the player onto the floor, then play starts.
        assertTrue(until(() -> l.player.dirty, 6000));
        // 17 * 16 = 272 is the top of row 17, the floor the player lands on.
        assertEquals(17 * 16, l.player.bounds.y + l.player.bounds.height);
    }

    @Test
    public void walkingAndJumpingMoveThePlayerOnTheFloor() throws Exception
    {
        LevelScreen l = play(3);
        int x = l.player.bounds.x, y = l.player.bounds.y;
        l.keyDown(13);
        run(400);
        l.keyUp(13);
        // 400 ms is about ten ticks; more than a tile of travel shows walking, and an unchanged y
        // shows it stayed on the floor.
        assertTrue(l.player.bounds.x > x + 16);
        assertEquals(y, l.player.bounds.y);
        press(l, 4);
        // Key 4 lifts the player more than a tile, then the player lands back on the same y.
        assertTrue(until(() -> l.player.bounds.y < y - 16, 1000));
        assertTrue(until(() -> l.player.dirty && l.player.bounds.y == y, 2000));
    }

    @Test
    public void crouchShrinksTheBoxAndAimingUpFiresUpward() throws Exception
    {
        LevelScreen l = play(3);
        int bottom = l.player.bounds.y + l.player.bounds.height;
        l.keyDown(15);
        run(100);
        assertEquals(3, l.player.zOrder);
        // Crouching is zOrder 3 with a box under 48 px high, and the box shrinks from the top so
        // its bottom stays on the floor.
        assertTrue(l.player.bounds.height < 48);
        assertEquals(bottom, l.player.bounds.y + l.player.bounds.height);
        l.keyUp(15);
        l.keyDown(9);
        // Emptying events first means the first projectile to appear is the new shot: straight up,
        // with velocityX 0 and velocityY negative.
        l.world.events.removeAllElements();
        assertTrue(until(() -> l.world.events.size() > 0, 1000));
        Projectile shot = (Projectile) l.world.events.lastElement();
        assertEquals(0, shot.velocityX);
        assertTrue(shot.velocityY < 0);
    }

    @Test
    public void aShotCarrierDropsItsItemAndTakingItChangesTheWeapon() throws Exception
    {
        LevelScreen l = play(3);
        AnimatedSprite carrier = l.world.springs[0];
        // The carrier's frame is the weapon it drops, compared with altDifficulty once taken.
        int item = carrier.getFrame();
        carrier.setPosition(l.player.bounds.x + 64, l.player.bounds.y + 8);
        carrier.setPhase(carrier.bounds.y);
        // 64 px ahead at the player's height and mirrored; the test waits for springs[0] to clear
        // without pressing any key.
        carrier.mirrored = true;
        assertEquals(0, switcher.save.stats.altDifficulty);
        assertTrue(until(() -> l.world.springs[0] == null, 2000));
        // Walking right picks up the dropped item; altDifficulty then holds its weapon and
        // fireDelay becomes 100.
        l.keyDown(13);
        assertTrue(until(() -> switcher.save.stats.altDifficulty == item, 3000));
        assertEquals(100, switcher.save.stats.fireDelay);
    }

    @Test
    public void starSwapsTheActiveAndReserveWeapons() throws Exception
    {
        LevelScreen l = play(3);
        switcher.save.stats.altDifficulty = 3;
        switcher.save.stats.difficulty = 7;
        // With active 3 and reserve 7, '*' leaves them 7 and 3, and fireDelay becomes 300 for the
        // new active weapon.
        press(l, 18);
        assertEquals(7, switcher.save.stats.altDifficulty);
        assertEquals(3, switcher.save.stats.difficulty);
        assertEquals(300, switcher.save.stats.fireDelay);
    }

    @Test
    public void deathCostsALifeAndRespawnsOnTheFloor() throws Exception
    {
        LevelScreen l = play(3);
        switcher.save.stats.lives = 2;
        switcher.save.stats.altDifficulty = 5;
        Player3 before = l.player;
        // Falling below the map kills.
        before.bounds.y = l.world.getRows() * 16 + 1;
        assertTrue(until(() -> l.player != before, 3000));
        assertTrue(before.isDead());
        assertEquals(1, switcher.save.stats.lives);
        // Dying clears the active weapon to 0; the replacement player starts invulnerable and then
        // lands on the row 17 floor.
        assertEquals(0, switcher.save.stats.altDifficulty);
        assertTrue(l.player.isInvulnerable());
        assertTrue(until(() -> l.player.dirty, 2000));
        assertEquals(17 * 16, l.player.bounds.y + l.player.bounds.height);
    }

    @Test
    public void outOfLivesOpensTheContinueOffer() throws Exception
    {
        LevelScreen l = play(3);
        switcher.save.stats.lives = 0;
        // With lives at 0, a lethal hit takes them to -1 and opens page 101, the continue offer.
        l.player.hurt(999999);
        assertTrue(until(() -> GameHelper.pageIndex == 101, 4000));
        assertEquals(-1, switcher.save.stats.lives);
    }

    @Test
    public void theEndTriggerPlaysACutsceneThenStartsTheNextLevel() throws Exception
    {
        LevelScreen l = play(3);
        Rect end = l.world.eventTrigger.bounds;
        // Feet on the trigger's bottom edge inside its box; after the cutscene stage becomes 4 and
        // the new screen's level index is 3, one less.
        l.player.setPosition(end.x, end.y + end.height - l.player.bounds.height);
        assertTrue(until(() -> switcher.current != l, 8000));
        assertEquals(3, ((LevelScreen) switcher.current).getLevelIndex());
        assertEquals(4, switcher.save.stage);
    }

    @Test
    public void aWarpSendsThePlayerToItsTargetPoint() throws Exception
    {
        LevelScreen l = play(4);
        // On level 4, pickups[1] is a warp: group minus one is the level index it opens, and flags
        // names the arrival pickup's kind, pickups[2] on the next level, whose x and y the player
        // takes.
        Trigger warp = l.world.pickups[1];
        assertTrue(warp.group > 0);
        l.player.setPosition(warp.bounds.x, warp.bounds.y);
        assertTrue(until(() -> switcher.current != l, 3000));
        LevelScreen next = (LevelScreen) switcher.current;
        assertEquals(warp.group - 1, next.getLevelIndex());
        Trigger arrival = next.world.pickups[2];
        assertEquals(warp.flags, arrival.kind);
        assertEquals(arrival.bounds.x, next.player.bounds.x);
        assertEquals(arrival.bounds.y, next.player.bounds.y);
    }

    @Test
    public void aBridgeCrumblesAfterThePlayerLandsOnIt() throws Exception
    {
        LevelScreen l = play(3);
        AnimatedSprite head = l.world.crumbleBlocks[0][0];
        // Dropped from 80 px above, 8 px in from the left edge of the first block of the first
        // bridge.
        l.player.setPosition(head.bounds.x + 8, head.bounds.y - 80);
        // The landing strip is the block's top lowered by a quarter tile.
        assertTrue(until(() -> l.player.bounds.y + l.player.bounds.height == head.bounds.y + 4 && l.player.velocityY == 0, 2000));
        // After 700 ms more the bridge is still there and it goes within the next 2 s, so
        // crumbling waits a while after the landing.
        run(700);
        assertNotNull(l.world.crumbleBlocks[0]);
        assertTrue(until(() -> l.world.crumbleBlocks[0] == null, 2000));
    }

    @Test
    public void theLiftCarriesThePlayerUp() throws Exception
    {
        // Level 5 starts the player on the lift, so play's wait for dirty is skipped; the lift
        // must rise more than 64 px.
        LevelScreen l = start(5);
        java.util.Arrays.fill(l.world.enemies, null);
        run(2000);
        AnimatedSprite lift = l.world.exitDoor;
        int liftY = lift.bounds.y;
        assertTrue(until(() -> lift.bounds.y < liftY - 64, 3000));
        // The player stands on the lift, a tick behind it.
        assertTrue(Math.abs(lift.bounds.y - l.player.bounds.y - l.player.bounds.height) <= 8);
    }

    @Test
    public void theGrappleHangsThePlayerFromARail() throws Exception
    {
        LevelScreen l = play(16);
        // Clearing the end trigger keeps the level from ending while the player stands near the
        // rail.
        l.world.eventTrigger = null;
        Trigger rail = l.world.platforms[0];
        l.player.setPosition(rail.bounds.x + 32, l.player.bounds.y);
        press(l, 17);
        // Key 17 fires the grapple; zOrder 5 is the hanging state, with the player's top less than
        // a tile below the rail's top.
        assertTrue(until(() -> l.player.zOrder == 5, 3000));
        assertTrue(l.player.bounds.y < rail.bounds.y + 16);
    }

    @Test
    public void hashDropsThroughALedgeThatAllowsIt() throws Exception
    {
        LevelScreen l = play(1);
        // Level 1's ledge: row 15, columns 4-7, tile bits 8 and 64.
        l.player.setPosition(5 * 16, 15 * 16 - 64);
        // Standing on the ledge puts the feet at 15 * 16 = 240; after '#' they reach 17 * 16 =
        // 272, the floor two rows lower.
        assertTrue(until(() -> l.player.dirty && l.player.bounds.y + l.player.bounds.height == 15 * 16, 2000));
        press(l, 19);
        assertTrue(until(() -> l.player.dirty && l.player.bounds.y + l.player.bounds.height == 17 * 16, 2000));
    }

    @Test
    public void theShopKeyNeedsTheActivationAndTheFiveKeyPauses() throws Exception
    {
        LevelScreen l = play(3);
        // The shop screen's purchase records decide whether key 7 opens the shop page.
        ShopScreen shop = GameHelper.gameView;
        press(l, 7);
        // Without the activation, key 7 leaves the page at 1.
        assertEquals(1, GameHelper.pageIndex);
        // The test's own call stands for a bought activation (item 0, counted as item 1).
        shop.purchaseRecords[1] = (byte) shop.items[1].score;
        try
        {
            press(l, 7);
            assertEquals(102, GameHelper.pageIndex);
            assertEquals(1, shop.callbackCode);
        }
        finally
        {
            // Cleared in finally so a failed assertion does not leave the activation in place for
            // later tests.
            shop.purchaseRecords[1] = 0;
        }
        GameHelper.pageIndex = 1;
        // Whether the pause menu is open is read from the screen's toString.
        assertTrue(l.toString().indexOf("PauseMenu") < 0);
        l.keyDown(5);
        assertTrue(l.toString().indexOf("PauseMenu") > 0);
        int x = l.player.bounds.x;
        run(300);
        // While paused, 300 ms of ticks leave x unchanged.
        assertEquals(x, l.player.bounds.x);
        // Fire on the first item resumes.
        press(l, 4);
        assertTrue(l.toString().indexOf("PauseMenu") < 0);
        l.keyDown(13);
        run(300);
        assertTrue(l.player.bounds.x > x);
    }

    @Test
    public void aCutsceneEndingOnTheLastLevelLeadsToTheEpilogue() throws Exception
    {
        LevelScreen l = play(16);
        Rect end = l.world.eventTrigger.bounds;
        // Forcing kind 8 on level 16's trigger makes its cutscene end in a MenuScreen of type 9.
        l.world.eventTrigger.kind = 8;
        l.player.setPosition(end.x, end.y + end.height - l.player.bounds.height);
        assertTrue(until(() -> switcher.current != l, 6000));
        assertEquals(9, ((MenuScreen) switcher.current).screenType);
    }

    // The rules: tile bits 8 (landable top), 1/2 (walls), one-way floors from below, the screen
    // follows the player within the map.

    @Test
    public void aFallingBodyLandsOnTheFloorTopAndStops() throws Exception
    {
        TileLayer w = start(3).world;
        AnimatedSprite item = new AnimatedSprite((byte)0, 1, 228);
        item.setPosition(100, 200);
        // From y 200, forty moves under gravity bring the bottom to 272 with velocity 0; mask 24
        // (bits 8 and 16) finds the floor top at y 272 and nothing at y 200.
        for (int i = 0; i < 40; i++) w.moveActor(item, false, false, false);
        assertEquals(17 * 16, item.bounds.y + item.bounds.height);
        assertEquals(0, item.velocityY);
        assertTrue(w.collides(new Rect(100, 17 * 16, 4, 4), (byte)24));
        assertFalse(w.collides(new Rect(100, 200, 4, 4), (byte)24));
    }

    @Test
    public void wallsStopSideMovesAndOnlySolidTilesStopARiseFromBelow() throws Exception
    {
        TileLayer w = start(3).world;
        // Tiles are indexed row * 60 + column, so this makes row 16, column 10, whose left edge is
        // at x 160, a wall.
        w.tiles[16 * 60 + 10].type = 1;
        AnimatedSprite item = new AnimatedSprite((byte)0, 1, 228);
        item.setPosition(130, 17 * 16 - 16);
        for (int i = 0; i < 10; i++)
        {
            item.velocityX = 4;
            w.moveActor(item, false, false, false);
        }
        // Ten moves of 4 from x 130 stop at x 144, 16 px short of the wall.
        assertEquals(160 - 16, item.bounds.x);
        // A one-way top (8) lets a rising body through; a solid tile (16) stops it under itself.
        w.tiles[12 * 60 + 20].type = 8;
        w.tiles[12 * 60 + 30].type = 16;
        item.setPosition(20 * 16, 13 * 16);
        item.velocityY = -12;
        // From y 208 a rise of 12 reaches row 12 (y 192 to 208); type 8 lets it through, and type
        // 16 keeps the top at 208 with velocity 0.
        w.moveActor(item, false, false, false);
        assertTrue(item.bounds.y < 13 * 16);
        item.setPosition(30 * 16, 13 * 16);
        item.velocityY = -12;
        w.moveActor(item, false, false, false);
        assertEquals(13 * 16, item.bounds.y);
        assertEquals(0, item.velocityY);
    }

    @Test
    public void theViewFollowsThePlayerAndStaysInsideTheMap() throws Exception
    {
        TileLayer w = start(3).world;
        w.followTarget(500, 100);
        // The view centres on the target: 500 - 120 = 380; 10 clamps to 0; 960, the map's right
        // edge, clamps to 960 - 240 = 720.
        assertEquals(500 - 120, w.getViewRect().x);
        w.followTarget(10, 100);
        assertEquals(0, w.getViewRect().x);
        w.followTarget(60 * 16, 100);
        assertEquals(60 * 16 - 240, w.getViewRect().x);
        // Scroll mode 0 never scrolls back left of where it has been.
        w.scrollMode = 0;
        // With limit 0, following 500 then 200 keeps the view at 380.
        w.limit = 0;
        w.followTarget(500, 100);
        w.followTarget(200, 100);
        assertEquals(500 - 120, w.getViewRect().x);
    }
}
