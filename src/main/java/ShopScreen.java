/*
 * Runs the in-game shop: it builds purchasable items from a fixed string table, keeps a byte per
 * item in a record store to track purchases, and composes an SMS port and message body when a
 * purchase is requested. loadState must run before isPurchased, updateInput or paintShop, since it
 * creates items and purchaseRecords, and saveState writes the byte array back. Each frame,
 * updateInput moves the selection, starts purchases and switches GameHelper.pageIndex, while
 * paintShop draws the shop rows, the two option rows that appear once item 4 counts as purchased,
 * and the soft-key labels. Static helpers draw shadowed text, arrows, a checkered background and a
 * paged, framed text box.
 */
import com.qq.sms.QQSMS;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implementing InfoListener lets a response arrive through notify, which only stores the code and
 * message in responseInfo for later drawing or checks.
 */
public final class ShopScreen implements InfoListener {
    /**
     * Set from the SMS helper in loadState; only the values 0 and 1 choose a message format in
     * requestPurchase, and any value other than 1 also redirects item 0 to item 1.
     */
    private int feeMode;

    /**
     * Each row is passed whole to one ShopItem in loadState, so the row order fixes the item
     * indices used by menuRows, isPurchased and requestPurchase.
     */
    private String[][] loadState = {{"01","4","1","01","01","1","是否开启正版激活,购买后将开启后续所有关卡！！需支付信息费4元，需发送1条短信，4元/条（不含通信费）。"},
        {"01","2","2","01","01","1","是否开启正版激活,购买后将开启后续所有关卡！！需支付信息费4元，需发送2条短信，2元/条（不含通信费）。"},
        {"02","2","1","02","02","0","您想原地复活吗？复活将保留当前状态从现在位置继续游戏！！需支付信息费2元，需发送1条短信，2元/条（不含通信费）。"},
        {"03","2","1","04","03","1","想将初始命增至30条吗？需支付信息费2元，需发送1条短信，2元/条（不含通信费）。不删除游戏的情况下一直有效，无需再次购买。"},
        {"04","2","1","04","03","1","获取无敌的S弹，并能自由锁定任意武器！！需支付信息费2元，需发送1条短信，2元/条（不含通信费）。不删除游戏的情况下一直有效，无需再次购买。"},
    };

    /**
     * Maps each visible shop row to an item index, so row 0 buys item 3 and row 1 buys item 4.
     */
    private int[] menuRows = new int[]{3,4};
    private String[] menuLabels = new String[]{"增加初始命数","武器栏自由锁定"};

    ShopItem[] items;

    GameCanvas canvas;
    private String channelCode;
    private String categoryCode;
    private String versionCode;
    private String channelFirst;
    private String channelSecond;       //二级渠道
    private String interChannel;        //计费内的渠道
    private String term;                //终端编号
    private String qq;                  //QQ号码
    int screenWidth, screenHeight, halfHeight, fontHeight;
    private int wideCharWidth;

    Font font = GameHelper.textFont;

    ScrollText scroller;

    private QQSMS smsSender;

    private int selectedIndex;

    /**
     * Cycled by the option rows; optionValues holds indexes into this array, so its length of 11
     * is the wrap-around modulus.
     */
    private String[] optionNames = new String[]{"R","M","M2","C","C2","F","F2","S","S2","L","L2"};
    int[] optionValues = new int[]{0,0};

    /**
     * One byte per item, compared against that item's score in isPurchased; stored as record 1 of
     * the "qqSms" record store.
     */
    byte[] purchaseRecords;

    int callbackCode;
    int pageIndex, pageCount;
    boolean needsRedraw;

    String smsPort;
    String smsContent;
    Contra4 midlet;

    boolean ready;
    long lastTime, elapsedTime;
    MBoxClient mbox;
    HighScoreTable highScoreTable;
    int scrollOffset;
    int selectedItem;
    int mode;
    String callbackArg;
    Image image;

    String gameCenterUrl;

    String[] responseInfo;
    String[] parameters;

    int softKeyLeft = -6;
    int softKeyRight = -7;

    boolean randomEnabled;
    int imageIndex;
    int lineOffset;
    String[] imageUrls;
    Image[] images;

    ShopScreen(Contra4 midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // Halving the width of two wide characters gives one character's width, which
        // drawWrappedText uses to decide how many characters fit on a line.
        wideCharWidth = font.stringWidth("回回") >> 1;
        fontHeight = font.getHeight();
        scroller = new ScrollText();
        smsSender = new QQSMS(this.midlet);
    }

    public final void loadState() {
        try {
            // A missing property or an exception leaves gameCenterUrl as it was, null on the first
            // call.
            if(midlet.getAppProperty("GameCenterUrl") != null) {
                gameCenterUrl = midlet.getAppProperty("GameCenterUrl");
            }
        } catch (Exception e) {
        }

        
        feeMode = smsSender.getFeeMode();
            this.channelCode = "133";
            this.categoryCode = "015";
            this.versionCode = "Z600";
            this.channelFirst = this.smsSender.getChannelFirst();
            this.channelSecond = this.smsSender.getChannelSecond();
            this.interChannel = this.smsSender.getInterChannel();
            this.term = this.smsSender.getTerm();
            this.qq = this.smsSender.getQQ();

        // Each row becomes one ShopItem, so items.length always equals the number of rows in the
        // table.
        String itemsDat[][] = loadState;

        items = new ShopItem[itemsDat.length];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new ShopItem(itemsDat[i]);
        }
        try {
            RecordStore recordStoreSave = RecordStore.openRecordStore("qqSms",true);
            // On first run the store is empty, so a zero-filled array (nothing bought) is written
            // as record 1; later runs read that record back.
            if (recordStoreSave.getNumRecords() == 0) {
                purchaseRecords = new byte[items.length];
                recordStoreSave.addRecord(purchaseRecords, 0, purchaseRecords.length);
                recordStoreSave.closeRecordStore();
            } else {
                purchaseRecords = recordStoreSave.getRecord(1);
                recordStoreSave.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    public final void saveState() {
        try {
            // Opened without create, so this only succeeds once loadState has made the store; any
            // failure is silently ignored and nothing is saved.
            RecordStore recordStoreSave = RecordStore.openRecordStore("qqSms", false);
            recordStoreSave.setRecord(1, purchaseRecords, 0, purchaseRecords.length);
            recordStoreSave.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Item 0 is swapped for item 1 unless feeMode is 1, matching requestPurchase, so both offers
     * of the first two table rows share one purchase record.
     */
    public final boolean isPurchased(int index) {
        if (index == 0 && (feeMode != 1)) {
            index = 1;
        }
        // An item counts as bought once its stored byte reaches the item's score, so a score of 2
        // needs two increments of the byte.
        return purchaseRecords[index] >= items[index].score;
    }

    public final void requestPurchase(int index) {
        if (index == 0 && feeMode != 1) {
            index = 1;
        }
        selectedItem = index;
        String[] doFeeCode = null;

        // Mode 0 asks the helper for a code by the item's level; mode 1 parses the item's text and
        // the channel code as ints, so both must hold decimal digits.
        if (this.feeMode == 0) {

            doFeeCode = smsSender.requestSMS(items[selectedItem].level);

        } else if (this.feeMode == 1) {
            doFeeCode = smsSender.getDoFeeCode(Integer.parseInt(items[selectedItem].text), Integer.parseInt(this.channelCode));
        }

        // Element 1 of the helper's result is always the destination port, and element 0 is the
        // start of the message body.
        this.smsPort = doFeeCode[1];
        if (this.feeMode == 0) {
            // In mode 0 the body is thirteen fields joined by single spaces, ending with the
            // version code a second time; mode 1 sends the helper's code as-is.
            this.smsContent = doFeeCode[0] + " " + this.channelCode + " " + this.categoryCode + " " + this.versionCode
                                         + " " + this.channelFirst + " " + this.channelSecond + " " + this.interChannel
                                         + " " + this.term + " " + this.qq + " " + items[selectedItem].icon + " "
                                         + items[selectedItem].name + " " + this.versionCode;
        } else if (this.feeMode == 1) {
            this.smsContent = doFeeCode[0];
        }

        //ScrollText Properties
        scroller.status = 0;
        // Resets paging so the next drawWrappedText call starts at the first page of the purchase
        // prompt.
        pageIndex = 0;
        pageCount = 1;
        needsRedraw = false;
        scrollOffset = 0;
    }

    public final void setCallback(String arg, int forwardScreen) {
        callbackArg = arg;
        callbackCode = forwardScreen;
    }

    public final void updateInput() {
        // Two shop rows always exist; buying item 4 adds two option rows, giving four selectable
        // rows.
        int maxRows = menuLabels.length;
        if (isPurchased(4)) {
            maxRows += 2;
        }
        if (GameHelper.consumeKey(0x08, true)) {
            // Adding maxRows before the modulus keeps the index non-negative: with 2 rows, moving
            // up from 0 gives (2 + -1) % 2 = 1.
            selectedIndex = (maxRows + (selectedIndex - 1)) % maxRows;
        }
        if (GameHelper.consumeKey(0x10, true)) {
            selectedIndex = (selectedIndex + 1) % maxRows;
        }
        // The confirm key only acts on shop rows, never on the option rows below them.
        if (GameHelper.consumeKey(0x01, true) && selectedIndex < menuLabels.length) {
            // A purchase starts when the item is disabled or not yet bought, and the screen then
            // switches to page 0x65.
            if ((!items[menuRows[selectedIndex]].enabled
                    || (!isPurchased(menuRows[selectedIndex])))) {
                requestPurchase(menuRows[selectedIndex]);
                GameHelper.pageIndex = 0x65;
            }
        }
        // The back key resets the selection and returns to the page stored by setCallback or
        // setRequestInfo.
        if (GameHelper.consumeKey(0x02, true)) {
            selectedIndex = 0;
            GameHelper.pageIndex = callbackCode;
            // The string test compares references, and when it does not match the current screen's
            // music track restarts.
            if (GameHelper.screenName != "ss_PauseMenu") GameUtil.playMusic(((GameSwitcher)canvas.currentScreen).musicTrack, -1, false);
        }
        // the two option rows only exist once item 4 has been bought
        if (maxRows > menuLabels.length && selectedIndex >= maxRows - 2 && selectedIndex <= maxRows - 1) {
            if (GameHelper.consumeKey(32, true)) {
                // Adding optionNames.length before the modulus wraps the value backward: from 0
                // the value becomes (0 - 1 + 11) % 11 = 10.
                optionValues[selectedIndex - menuLabels.length] = (optionValues[selectedIndex - menuLabels.length] - 1 + optionNames.length) % optionNames.length;
                // The first option row sets the active weapon and the second the reserve one.
                // setStageTimer makes the active weapon's fire delay take effect immediately.
                if (selectedIndex == maxRows - 2) {
                    ((GameSwitcher)canvas.currentScreen).save.stats.altDifficulty = (byte) optionValues[(selectedIndex - menuLabels.length)];
                } else {
                    ((GameSwitcher)canvas.currentScreen).save.stats.difficulty = (byte) optionValues[(selectedIndex - menuLabels.length)];
                }
                ((LevelScreen)(((GameSwitcher)canvas.currentScreen).current)).setStageTimer();
            } else if (GameHelper.consumeKey(64, true)) {
                // Because this is an else-if, one call applies at most one of the two change keys.
                optionValues[selectedIndex - menuLabels.length] = (optionValues[selectedIndex - menuLabels.length] + 1) % optionNames.length;
                if (selectedIndex == maxRows - 2) {
                    ((GameSwitcher)canvas.currentScreen).save.stats.altDifficulty = (byte) optionValues[(selectedIndex - menuLabels.length)];
                } else {
                    ((GameSwitcher)canvas.currentScreen).save.stats.difficulty = (byte) optionValues[(selectedIndex - menuLabels.length)];
                }
                ((LevelScreen)(((GameSwitcher)canvas.currentScreen).current)).setStageTimer();
            }
        }
    }

    public final void paintShop(Graphics g) {
        // Only the width and height arguments affect the drawing; the other values are ignored by
        // drawBackground.
        drawBackground(g,0,0,screenWidth,screenHeight,20,5399,8240);

        g.setColor(0xffffff);
        g.setFont(GameHelper.textFont);

        // The title sits two font heights below the top of the screen, centred horizontally.
        drawShadowText(g,"商店",screenWidth/2,fontHeight<<1, (Graphics.HCENTER | Graphics.TOP));
        g.setColor(94,93,104);
        // The block is centred for menuLabels.length + 2 rows of fontHeight + 2 pixels, reserving
        // space for the option rows even when they are hidden; with screenHeight 320 and
        // fontHeight 16, the top is (320 - 18*4)/2 = 124 and the bar for row 1 starts at 141.
        g.fillRect(0,
                ((screenHeight-((fontHeight+2)*(menuLabels.length+2)))/2)+((fontHeight+2)*selectedIndex)-1,
                screenWidth,
                fontHeight+2);
        for (int i = 0;i < menuLabels.length;i++) {//menu
            String posFix = "";
            // The purchased suffix is shown only for enabled items.
            if (items[menuRows[i]].enabled) {
                if (isPurchased(menuRows[i])) {
                    posFix = "(已购买)";
                }
            }
            drawShadowText(g,menuLabels[i]+posFix,screenWidth/2,((screenHeight-((fontHeight+2)*(menuLabels.length+2)))/2)+((fontHeight+2)*i),(Graphics.HCENTER | Graphics.TOP));
        }
        //option menu
        if (isPurchased(4)) {
            int drawPos = screenWidth/2;
            // The option rows continue directly under the shop rows, at row indices 2 and 3 of the
            // same centred block, matching selectedIndex 2 and 3 in updateInput.
            int optionBaseLine = ((screenHeight-((fontHeight+2)*(menuLabels.length+2)))/2)+((fontHeight+2)*menuLabels.length);
            drawShadowText(g,"I",drawPos,optionBaseLine,(Graphics.TOP | Graphics.LEFT));
            drawShadowText(g,"II",drawPos,optionBaseLine+fontHeight+2,(Graphics.TOP | Graphics.LEFT));
            for (int i = 0;i < 2;i++) {
                g.setColor(0xffffff);
                // A left-pointing arrow is drawn, then the current option name in red twice, one
                // pixel apart for a bolder look, then a right-pointing arrow.
                drawArrow(g,drawPos+(font.stringWidth("II"))+10, optionBaseLine+((fontHeight+2)*i)+(fontHeight>>2),fontHeight>>1,fontHeight>>1,2);
                g.setColor(0xff0000);
                g.drawString(optionNames[optionValues[i]],drawPos+(font.stringWidth("II"))+10+(fontHeight>>1)+10,optionBaseLine+((fontHeight+2)*i),(Graphics.TOP | Graphics.LEFT));
                g.drawString(optionNames[optionValues[i]],1+drawPos+(font.stringWidth("II"))+10+(fontHeight>>1)+10,optionBaseLine+((fontHeight+2)*i),(Graphics.TOP | Graphics.LEFT));
                g.setColor(0xffffff);
                drawArrow(g,drawPos+(font.stringWidth("IIM"))+10+(fontHeight>>1)+10+1+10, optionBaseLine+((fontHeight+2)*i)+(fontHeight>>2),fontHeight>>1,fontHeight>>1,0);
            }
        }
        // The left soft-key label appears only when the selected shop row would start a purchase,
        // mirroring the condition in updateInput.
        if (selectedIndex < menuLabels.length) {
            if ((!items[menuRows[selectedIndex]].enabled
                    || (!isPurchased(menuRows[selectedIndex])))) {
                g.drawString("确定",2,screenHeight-fontHeight-2,Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawString("返回",screenWidth-font.stringWidth("返回")-2,screenHeight-fontHeight-2,Graphics.TOP | Graphics.LEFT);
    }

    public final void loadImages() {
    try {
        if (randomEnabled) {
            // The remainder of nextInt() % 2 can be negative, so abs gives an image index of 0 or
            // 1.
            imageIndex = Math.abs(new Random().nextInt() % 2);
        } else {
            imageIndex = 0;
        }

        int count = 0;
        String[] urlLocalCache = new String[5];
        // Reads "Tj1Url" to "Tj5Url" in order and stops at the first missing one, so a gap hides
        // all later URLs.
        while (count < 5) {
            if(midlet.getAppProperty("Tj" + (count+1) + "Url")!=null){
                urlLocalCache[count] = midlet.getAppProperty("Tj" + (count+1) + "Url");
            }else{
                break;
            }
            count++;
        }

        images = new Image[count];    //初始化图片缓冲区
        imageUrls = new String[count];
        for(int i=0;i<count;i++){   //拷贝URL地址到缓冲区
            imageUrls[i] = urlLocalCache[i];
        }

        // Only the first slot is filled, from the bundled "/tj0.png" or "/tj1.png" resource; any
        // exception here is swallowed.
        images[0] = Image.createImage("/tj" + imageIndex + ".png");

        System.gc();
    } catch (Exception e) {
    }
}

    public final void releaseImages() {
        // Expects loadImages to have built both arrays with equal length.
        for (int i = 0; i < images.length; i ++) {
            images[i] = null;
            imageUrls[i] = null;
        }
        images = null;
        imageUrls = null;
        System.gc();
    }

    public final void startBoxTimer() {
        mbox.startMBox(1, 10);
    }

    /**
     * Clearing responseInfo means a non-null value later can only come from a notify call made
     * after this request.
     */
    public final void setRequestInfo(int mode, String[] parameters, int forwardScreen) {
        this.mode = mode;
        callbackCode = forwardScreen;
        scrollOffset = 0;
        pageIndex = 0;
        pageCount = 1;
        responseInfo = null;
        this.parameters = parameters;
    }

	public final void notify(int responseCode, ResponseInfo response) {
        try {
            // A response code of -1 or a null response leaves responseInfo untouched.
            if (responseCode != -1 && response != null) {
                responseInfo = new String[2];
                responseInfo[0] = "" + response.getCode();
                responseInfo[1] = response.getMessage();
            }
        } catch (Exception e) {
        }
    }

    public final void drawWrappedText(Graphics g, String str, int x, int y, int width, int h, int reserved) {
        g.setFont(GameHelper.textFont);

        int totalLength = str.length();
        // the text box is always 200 pixels wide
        int charCount = 200 / wideCharWidth;
        // Each row takes fontHeight + 1 pixels; with wideCharWidth 12, fontHeight 16 and h 100
        // this gives charCount 16 and rowCount 5.
        int rowCount = h / (1 + fontHeight);

        int pageRemainder;
        // Lines and pages are ceiling divisions: 70 characters gives 70/16 = 4 lines plus one for
        // the remainder 6, so 5 lines, and 5/5 = 1 page.
        int lineCount = totalLength/charCount;
        pageRemainder = totalLength%charCount;
        if (pageRemainder > 0) {
            lineCount++;
        }

        pageRemainder = lineCount/rowCount;
        int pageOverflow = lineCount % rowCount;
        if (pageOverflow > 0) {
            pageRemainder++;
        }
        pageCount = pageRemainder;

        for (int i = 0;i < rowCount;i++) {
            // Every line before the last takes a full charCount slice; the last line runs to the
            // end of the string and ends the loop.
            if (rowCount*pageIndex+i < lineCount-1) {
                g.setColor(0x0000ff);
                // Each line is drawn in blue one pixel down and right, then in white on top, the
                // same shadow as drawShadowText; the BOTTOM anchor puts row i's baseline at y +
                // (i+1)*(fontHeight+1).
                g.drawString(str.substring((rowCount*pageIndex+i)*charCount, (rowCount*pageIndex+i+1)*charCount),0+x+1,0+y+((i+1)*(fontHeight+1))+1,Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawString(str.substring((rowCount*pageIndex+i)*charCount, (rowCount*pageIndex+i+1)*charCount),0+x,0+y+((i+1)*(fontHeight+1)),Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setColor(0x0000ff);
                g.drawString(str.substring((rowCount*pageIndex+i)*charCount, totalLength),0+x+1,0+y+((i+1)*(fontHeight+1))+1,Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawString(str.substring((rowCount*pageIndex+i)*charCount, totalLength),0+x,0+y+((i+1)*(fontHeight+1)),Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
        }

        //draw arrow icon
        if (pageIndex > 0) {//top arrow
            final int centerOfX = x+95;
            final int centerOfY = y-9-7;
            g.setColor(0x1938e6);
            g.drawLine(centerOfX+4+0,centerOfY+0,centerOfX+4+0,centerOfY+0);
            g.fillRect(centerOfX+3+0,centerOfY+0+1,3,2);
            g.setColor(0x2049f1);
            g.fillRect(centerOfX+2+0,centerOfY+0+3,5,2);
            g.setColor(0x3269f2);
            g.fillRect(centerOfX+1+0,centerOfY+0+5,7,2);
            g.setColor(0x4c90f1);
            g.fillRect(centerOfX+0,centerOfY+0+7,9,2);
        }
        if (pageIndex < pageCount-1) {//bottom arrow
            final int centerOfX = x+95;
            final int centerOfY = y+h+4;
            g.setColor(0x4c90f1);
            g.fillRect(centerOfX+0,centerOfY+0,9,2);
            g.setColor(0x3269f2);
            g.fillRect(centerOfX+1+0,centerOfY+0+2,7,2);
            g.setColor(0x2049f1);
            g.fillRect(centerOfX+2+0,centerOfY+0+4,5,2);
            g.setColor(0x1938e6);
            g.fillRect(centerOfX+3+0,centerOfY+0+6,3,2);
            g.drawLine(centerOfX+4+0,centerOfY+0+8,centerOfX+4+0,centerOfY+0+8);
        }

        //边框
        final int xOfFrame = x-4;
        // Three nested rectangles, 4 pixels outside the text area, form a two-tone border.
        final int yOfFrame = y-4;
        final int wOfFrame = 200+4;
        final int hOfFrame = h+4;
        g.setColor(0x3269f2);
        g.drawRect(0+xOfFrame-1,0+yOfFrame-1,wOfFrame+2,hOfFrame+2);

        g.setColor(0x1938e6);
        g.drawRect(0+xOfFrame+0,0+yOfFrame+0,wOfFrame,hOfFrame-0);

        g.setColor(0x3269f2);
        g.drawRect(0+xOfFrame+0+1,0+yOfFrame+0+1,wOfFrame-2,hOfFrame-0-2);
    }

    public static void drawShadowText(Graphics g, String str, int x, int y, int alignment)
    {
        // The blue copy offset by one pixel sits under the white text to form a drop shadow.
        g.setColor(0x0000ff);
        g.drawString(str,0+x+1,0+y+1,alignment);
        g.setColor(0xffffff);
        g.drawString(str,0+x,0+y,alignment);
    }

    public static void drawArrow(Graphics g, int px, int py, int pw, int ph, int arrowDirection) {
        // Each case fills a triangle inside the pw by ph box; a direction other than 0 to 3 draws
        // nothing.
        if (arrowDirection == 0) {//向右
            g.fillTriangle(px+pw,py+ph/2,px,py+0,px,py+ph);
        } else if (arrowDirection == 1) {//向上
            g.fillTriangle(px+pw/2,py,px,py+ph,px+pw,py+ph);
        } else if (arrowDirection == 2) {//向左
            g.fillTriangle(px,py+ph/2,px+pw,py+0,px+pw,py+ph);
        } else if (arrowDirection == 3) {//向下
            g.fillTriangle(px+pw/2,py+ph,px,py+0,px+pw,py+0);
        }
    }

    // colours and tile size are fixed; only the width and height arguments are used
    public static void drawBackground(Graphics g, int rx, int ry, int rw, int rh, int size, int bgColor, int bkgColor) {
        g.setColor(5399);
        g.fillRect(0+0,0+0,rw,rh);

        g.setColor(8240);
        // Each loop runs one tile past the integer quotient so a partial tile at the right and
        // bottom edges is still covered; for a width of 250 that is 13 columns, reaching 260.
        for(int j = 0;j < 1+(rh/20);j++)
        {
            for(int i = 0;i < 1+(rw/20);i++)
            {
                // Tiles where the sum of column and row is odd get the second colour, giving a
                // checkerboard over the fill colour.
                if( ((j+i)%2) != 0) {
                    g.fillRect(0+0+(i*20),0+0+(j*20),20,20);
                }
            }
        }
    }
}
