import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu's key sequence for 30 lives, then quitting with confirmation, on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuKeysTest extends MenuDriver
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        toMenu();
    }

    @Test
    public void a_theKeySequenceGivesThirtyLives() throws Exception
    {
        // On item 4 (the portal, a host program) the sequence's 5 leaves the menu in place.
        for (int i = 0; i < 4; i++) press(RIGHT);
        assertEquals(10, save().stats.lives);
        for (int key : new int[] {UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, '5', '7', '3'}) press(key);
        assertEquals(30, save().stats.lives);
    }

    @Test
    public void b_quitAsksFirstAndYesLeavesThroughTheExitPage() throws Exception
    {
        // Test a left the highlight on item 4, and name order keeps b after a on the same game;
        // four more RIGHT presses reach the quit item.
        for (int i = 4; i < 8; i++) press(RIGHT);
        press(FIRE);
        assertTrue(reaches(QUIT, 1000));
        // LEFT, FIRE on the confirmation leads back to the menu, and LEFT, FIRE there opens it
        // again.
        press(LEFT);
        press(FIRE);
        assertTrue(reaches(MENU, 1000));
        press(LEFT);
        press(FIRE);
        assertTrue(reaches(QUIT, 1000));
        press(FIRE);
        assertEquals(103, GameHelper.pageIndex);
        // Taken before BACK so the wait below can tell when the emulator has moved off this
        // MIDlet.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        press(BACK);
        assertTrue(Emu.await(() -> MIDletBridge.getCurrentMIDlet() != game, 3000));
    }
}
