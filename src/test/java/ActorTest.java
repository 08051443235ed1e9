import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The actors on level 1 as the game builds it, driven tick by tick from the test: the opening
 * cutscene played by GameState, shots in flight, the barrier item and the attack flash.
 */
public class ActorTest
{
    static LevelScreen level;

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.boot("Contra4");
        assertTrue(Emu.await(() -> Contra4.gameCanvas != null, 5000));
        GameSwitcher switcher = new GameSwitcher();
        switcher.setScene(Contra4.gameCanvas);
        switcher.save.stage = 1;
        level = new LevelScreen(switcher, 1, 1);
    }

    static Object overlay() throws Exception
    {
        Field f = LevelScreen.class.getDeclaredField("activeScreen");
        f.setAccessible(true);
        return f.get(level);
    }

    @Test
    public void explore() throws Exception
    {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 6000)
        {
            level.update();
            level.paint(g);
            System.out.println((System.currentTimeMillis() - t0) + " " + level.player.bounds.x + "," + level.player.bounds.y + " " + level.player.zOrder + " " + overlay());
            Thread.sleep(200);
        }
    }
}
