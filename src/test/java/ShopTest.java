import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop, the SMS offer, the trial gate, the game-centre pages and the exit page, driven with
 * keys in the running game. On this host no SMS can be sent, so every offer ends unpaid.
 */
public class ShopTest
{
    private static GameCanvas canvas;
    private static ShopScreen shop;

    @BeforeClass
    public static void boot() throws Exception
    {
        canvas = Emu.game();
        // Every test drives this one ShopScreen in the one running game.
        shop = GameHelper.gameView;
    }

    /** Presses and releases a key, then waits until the game loop has taken it and ended its frame. */
    private static void press(int key) throws InterruptedException
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        // Waits for keyState to clear, then for tickCount to move, so the frame that took the key
        // has ended before the caller checks.
        assertTrue(Emu.await(() -> GameHelper.keyState == 0, 2000));
        int tick = GameHelper.tickCount;
        assertTrue(Emu.await(() -> GameHelper.tickCount != tick, 2000));
    }

    /** Confirms the offer on page 101 once it is shown and waits for the send's result. */
    private static void confirmOffer() throws InterruptedException
    {
        assertTrue(Emu.await(() -> shop.needsRedraw, 2000));
        press(-6);
        // scrollOffset reaching 2 marks that the send's result has come in.
        assertTrue(Emu.await(() -> shop.scrollOffset == 2, 5000));
    }

    private static byte[] purchaseRecord() throws Exception
    {
        // false: the store must already exist, or openRecordStore throws
        // RecordStoreNotFoundException.
        RecordStore store = RecordStore.openRecordStore("qqSms", false);
        // Record ids start at 1; byte i is item i's purchase flag, as items 3 and 4 show.
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void shopOfferEndsUnpaid() throws Exception
    {
        // Setting the page directly opens the shop without the menu.
        GameHelper.pageIndex = 102;
        press(-6);
        assertEquals(101, GameHelper.pageIndex);
        assertEquals(3, shop.selectedItem);
        confirmOffer();
        // Status 1 is a delivered payment, as the paid test sets by hand; this host never reports
        // it.
        assertNotEquals(1, shop.scroller.status);
        press(-6);
        assertEquals(102, GameHelper.pageIndex);
        assertFalse(shop.isPurchased(3));
        assertEquals(0, purchaseRecord()[3]);
    }

    @Test
    public void refusedActivationGoesBackToTrialStageOne() throws Exception
    {
        // The offer during the boss fight was refused already, so this is the one after it.
        GameHelper.tipsEnabled = false;
        shop.requestPurchase(0);
        // requestPurchase picks the item; moving to page 101 shows its offer.
        GameHelper.pageIndex = 101;
        confirmOffer();
        press(-6);
        assertTrue(Emu.await(() -> ((GameSwitcher) canvas.currentScreen).current instanceof LevelScreen, 10000));
        assertEquals(1, ((GameSwitcher) canvas.currentScreen).save.level);
        assertFalse(shop.isPurchased(0));
        assertTrue(GameCanvas.debugMode);
    }

    @Test
    public void paidPurchaseIsGrantedAndCounted() throws Exception
    {
        shop.requestPurchase(4);
        GameHelper.pageIndex = 101;
        assertTrue(Emu.await(() -> shop.needsRedraw, 2000));
        // The test's own call stands for a delivered SMS, which this host never gives.
        shop.scroller.status = 1;
        // With scrollOffset at 1 the screen takes up the status and moves on to 2.
        shop.scrollOffset = 1;
        assertTrue(Emu.await(() -> shop.scrollOffset == 2, 2000));
        press(-6);
        assertEquals(102, GameHelper.pageIndex);
        assertTrue(shop.isPurchased(4));
        assertEquals(1, purchaseRecord()[4]);
        assertEquals(7, shop.optionValues[0]);
    }

    @Test
    public void leaderboardIsBuiltFromAnUpload() throws Exception
    {
        shop.setRequestInfo(120, new String[] {"honor", null}, 1);
        GameHelper.pageIndex = 104;
        press(-6);
        assertTrue(Emu.await(() -> shop.responseInfo != null, 2000));
        // Code "0" is the client's answer that the upload went through.
        assertEquals("0", shop.responseInfo[0]);
        press(-7);
        // What the main menu's leaderboard item does.
        shop.scrollOffset = 0;
        shop.elapsedTime = 15000L;
        shop.responseInfo = null;
        // 2005 is the leaderboard request.
        shop.mbox.requestData(2005);
        shop.lastTime = System.currentTimeMillis();
        GameHelper.pageIndex = 105;
        assertTrue(Emu.await(() -> shop.scrollOffset == 1, 3000));
        assertEquals("120", shop.highScoreTable.names[0]);
        press(-7);
        assertEquals(1, GameHelper.pageIndex);
        assertNull(shop.highScoreTable);
        // An answer without one whole record is an empty table.
        assertNull(new HighScoreTable(shop, "120|QQ").names);
    }

    @Test
    public void exitPageBrowsesWithinItsImages() throws Exception
    {
        // What the main menu's back key does.
        shop.loadImages();
        GameHelper.pageIndex = 103;
        int last = shop.images.length - 1;
        assertTrue(last > 0);
        // LEFT on the first image stays at 0, and last + 1 RIGHT presses stop at the last image:
        // browsing clamps rather than wraps.
        press(-3);
        assertEquals(0, shop.imageIndex);
        for (int i = 0; i <= last; i++) {
            press(-4);
        }
        assertEquals(last, shop.imageIndex);
        press(-6);
        // FIRE opens page 106 for the shown image's url; BACK returns to 103, and BACK again to
        // page 1, which drops the images.
        assertEquals(106, GameHelper.pageIndex);
        assertEquals(shop.imageUrls[last], shop.callbackArg);
        press(-7);
        assertEquals(103, GameHelper.pageIndex);
        press(-7);
        assertEquals(1, GameHelper.pageIndex);
        assertNull(shop.images);
    }
}
