import javax.microedition.midlet.MIDlet;

/**
 * Test support: an empty MIDlet that gives tests the host's context.
 */
public class EmuMidlet extends MIDlet
{
    /**
     * The lifecycle methods do nothing; the host only needs a MIDlet to run.
     */
    protected void startApp() {}

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {}
}
