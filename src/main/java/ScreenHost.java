/**
 * What hosts a screen: it switches to the named screen, brings control back to a working screen
 * and answers named values.
 */
interface ScreenHost
{
    /**
     * Screens pass a name such as "gs_Intro" here to switch.
     */
    void showMessage(String name);

    void refresh();

    Object getValue(String name);
}
