import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game as the host starts it: the start chain, the main menu's items, the sound setting,
 * the level select with the saved progress, tips, honors and the way back from a level that cannot
 * be built. The methods run in name order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest extends MenuDriver
{
    @Test
    public void a_startRunsFromTheLogoToTheMainMenu() throws Exception
    {
        toMenu();
    }

    @Test
    public void b_eachMainMenuItemOpensItsScreenOrPage() throws Exception
    {
        // Items by index; a screen item comes back to a new menu, a page to the same one.
        int[] screens = {LEVEL_SELECT, OPTIONS, -1, -1, -1, -1, HELP, ABOUT, QUIT};
        // Read only where the screens entry is -1; the entries for screen items are ignored.
        int[] pages = {1, 1, -106, 106, 1, 105, 1, 1, 1};
        int selected = 0;
        for (int i = 0; i < 9; i++)
        {
            // selected follows the menu cursor. A screen item comes back to a new menu at item 0,
            // so it resets to 0; a page item keeps the same menu and cursor.
            for (; selected < i; selected++) press(RIGHT);
            press(FIRE);
            if (screens[i] >= 0)
            {
                assertTrue("item " + i, reaches(screens[i], 1000));
                selected = 0;
            }
            else
            {
                assertEquals("item " + i, pages[i], GameHelper.pageIndex);
            }
            // Item 4 opens the game centre's portal, a host program: the menu stays.
            if (i != 4) press(BACK);
            assertTrue("back from item " + i, reaches(MENU, 1000));
        }
        // The back key on the menu opens the exit page; its back key (not quitting) returns.
        press(BACK);
        // 103 is the exit page.
        assertEquals(103, GameHelper.pageIndex);
        press(BACK);
        assertTrue(reaches(MENU, 1000));
    }

    @Test
    public void c_soundSettingIsSavedWithThePreferences() throws Exception
    {
        press(RIGHT);
        press(FIRE);
        assertTrue(reaches(OPTIONS, 1000));
        for (int i = 0; i < 2; i++)
        {
            // Two passes toggle the setting and leave it back where it started.
            int before = GameUtil.getSoundMode();
            press(RIGHT);
            assertEquals(1 - before, GameUtil.getSoundMode());
            // Record 1 (the preferences) starts with the sound mode as an int.
            assertEquals(1 - before, Frame.loadRecord(1)[3]);
        }
        press(BACK);
        assertTrue(reaches(MENU, 1000));
    }

    @Test
    public void d_levelSelectOffersTheStagesOfTheSavedRecord() throws Exception
    {
        SaveData saved = new SaveData();
        // maxStage 3 unlocks four stages, so wrapping left lands on the fourth.
        saved.maxStage = 3;
        assertTrue(Frame.saveRecord(0, saved.toBytes()));
        press(FIRE);
        assertTrue(reaches(LEVEL_SELECT, 1000));
        // Left from the first stage wraps to the highest unlocked one, the fourth (stage 7).
        press(LEFT);
        press(FIRE);
        assertEquals(7, save().stage);
        // A start from the level select gives 10 lives.
        assertEquals(10, save().stats.lives);
        assertTrue(Emu.await(() -> current() instanceof LevelScreen, 10000));
    }

    @Test
    public void e_eachTipShowsOnceAndIsRemembered() throws Exception
    {
        Field state = TextBanner.class.getDeclaredField("state");
        state.setAccessible(true);
        save().stats.score = 300;
        // A score of 300 is above 260, so tip 0 is stored as shown (1) while tip 1 stays 0.
        assertTrue(Emu.await(() -> stored("guide_rms", 0) == 1, 2000));
        assertEquals(0, stored("guide_rms", 1));
        // A state of 1 means the banner is showing.
        assertEquals(1, state.getInt(null));
        // Every frame asks again while the score stays above 260; the banner still ends.
        assertTrue(Emu.await(() -> {
            try { return state.getInt(null) != 1; } catch (Exception e) { return false; }
        }, 10000));
    }

    @Test
    public void f_anHonorIsUnlockedWithItsPopupAndStored() throws Exception
    {
        // A score of 120000 unlocks honor 9.
        save().stats.score = 120000;
        assertTrue(Emu.await(() -> stored("ach_r", 9) == 1, 2000));
        assertTrue(Achievements.honorShowing);
        assertEquals(9, Achievements.lastHonorIndex);
        assertTrue(Achievements.hasUnclaimed());
        String[] claimed = Achievements.claimBestHonors();
        assertEquals("\u8eab\u7ecf\u767e\u6218", claimed[0]);
        // Claiming moves the stored value of honor 9 from 1 to 3.
        assertEquals(3, stored("ach_r", 9));
    }

    @Test
    public void g_aLevelThatCannotBeBuiltLeadsBackToTheStart() throws Exception
    {
        GameScreen switcher = canvas.currentScreen;
        // Stage 99 has no level record, so the build gives up.
        save().stage = 99;
        ((GameSwitcher) switcher).showMessage("level");
        assertNotSame(switcher, canvas.currentScreen);
        assertTrue(reaches(INTRO, 3000));

        // The switcher that gave up is building nothing: starting it does not wait.
        GameSwitcher old = (GameSwitcher) switcher;
        // Started on a daemon thread so that a start which blocks fails the join instead of
        // hanging the test run.
        Thread start = new Thread(old::start);
        start.setDaemon(true);
        start.start();
        start.join(3000);
        assertFalse(start.isAlive());
        // Started while it builds a level that another screen then replaces, it stops with sound on.
        old.save.stage = 1;
        Thread build = new Thread(() -> old.showMessage("level"));
        build.start();
        while (old.current == null && build.isAlive()) old.start();
        build.join();
        old.showMessage("gs_Menu");
        GameUtil.setSoundMode(1);
        old.stop();
    }
}
