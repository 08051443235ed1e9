import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: starts MicroEmulator's headless host in the test JVM on a 240x320 device with
 * memory record stores and the game's JAD properties, running the given MIDlet the way the host does. Each test class runs in
 * its own JVM (see pom.xml), so each boots once.
 */
final class Emu
{
    /**
     * Cached after the first boot, and later calls return it whatever class they name, so a JVM
     * runs only one MIDlet.
     */
    private static MIDlet midlet = null;

    /**
     * Boots the host with the named MIDlet class and returns the running MIDlet.
     */
    static synchronized MIDlet boot(String midletClass) throws InterruptedException
    {
        if (midlet == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/game.jad",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                midletClass});
            // Polls up to 200 × 25 ms = 5 s for the host to publish the MIDlet. If it never does,
            // null is cached and returned.
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(25);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * Boots the host with an empty MIDlet: enough for record stores, images and canvases.
     */
    static MIDlet boot() throws InterruptedException
    {
        return boot("EmuMidlet");
    }

    /**
     * Boots the game's own MIDlet and waits until its canvas is built and past the splash page.
     */
    static GameCanvas game() throws InterruptedException
    {
        boot("Contra4");
        // Page index 1 is taken as past the splash page. If the game has not got there within 10
        // s, the test class fails at once.
        if (!await(() -> Contra4.gameCanvas != null && GameHelper.pageIndex == 1, 10000))
        {
            throw new AssertionError("the game did not start");
        }
        return Contra4.gameCanvas;
    }

    /**
     * Writes a resource beside the test classes, where the game's loader finds it as "/" + name.
     */
    static void writeResource(String name, byte[] data) throws Exception
    {
        File f = new File(new File(Emu.class.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
        // Removed when the JVM exits, so written resources last only for this test run.
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /**
     * Waits up to the given time for a condition that another thread makes true.
     */
    static boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean())
        {
            // The deadline is checked only after a false reading, so a condition that turns true
            // at the deadline still counts.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }
}
