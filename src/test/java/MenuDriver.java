import static org.junit.Assert.*;

import org.junit.BeforeClass;

/**
 * Test support: boots the game the way the host does and drives it with keys as a player would.
 */
abstract class MenuDriver
{
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -7;
    /** MenuScreen types: the switcher opens gs_Intro as 7, gs_Sound 17, gs_Prologue 8, gs_Splash 10... */
    static final int INTRO = 7, SOUND = 17, PROLOGUE = 8, TITLE = 10, MENU = 0, LEVEL_SELECT = 6, OPTIONS = 3,
            HELP = 1, ABOUT = 2, QUIT = 16;
    static GameCanvas canvas;

    @BeforeClass
    public static void boot() throws Exception
    {
        canvas = Emu.game();
    }

    static void press(int key) throws InterruptedException
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        // The fixed pause lets the game's own thread act on the key before the next press or
        // check.
        Thread.sleep(250);
    }

    static GameScreen current()
    {
        return ((GameSwitcher) canvas.currentScreen).current;
    }

    static boolean reaches(int type, long ms) throws InterruptedException
    {
        // Page 1 is required too, so a menu screen lying under another page does not count as
        // reached.
        return Emu.await(() -> GameHelper.pageIndex == 1 && current() instanceof MenuScreen
                && ((MenuScreen) current()).screenType == type, ms);
    }

    /** Goes from the start to the main menu, skipping the prologue and the title by key. */
    static void toMenu() throws InterruptedException
    {
        assertTrue(reaches(INTRO, 8000));
        // The sound prompt follows the intro without a key; FIRE then answers it.
        assertTrue(reaches(SOUND, 4000));
        press(FIRE);
        assertTrue(reaches(PROLOGUE, 1000));
        press(FIRE);
        assertTrue(reaches(TITLE, 1000));
        press(FIRE);
        assertTrue(reaches(MENU, 1000));
    }

    /** Byte i of the one record in the named store, 0 while there is none. */
    static int stored(String store, int i)
    {
        byte[] record = GameHelper.loadRecord(store);
        // A record shorter than i + 1 bytes throws rather than reading 0.
        return record == null ? 0 : record[i];
    }

    static SaveData save()
    {
        return ((GameSwitcher) canvas.currentScreen).save;
    }
}
