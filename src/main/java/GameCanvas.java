/*
 * Runs the game's full-screen canvas. A single thread started by startGame loops until finished is
 * set, and each frame handles input for the current page, updates the active game screen,
 * repaints, then sleeps to hold roughly an 80 ms frame. GameHelper.pageIndex decides what run and
 * paint do: page 1 drives the game screen in currentScreen, and pages 100 to 106 belong to the
 * ShopScreen in GameHelper.gameView (splash, purchase messages, shop, image browser, score upload,
 * leaderboard and a network-exit prompt). Key presses go through GameHelper for the page handlers,
 * and only on page 1 are they also counted per index of keyCodes and forwarded to the screen. The
 * constructor must run before startGame, because paint and run read the ShopScreen it builds.
 */
import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the canvas itself is the body of gameThread; the same object serves as
 * the ScreenHost that screens are attached to through setScene.
 */
public final class GameCanvas
        extends FullCanvas
        implements ScreenHost, Runnable
{
    /**
     * Target frame period in milliseconds; run subtracts the frame's work time and a further 15 ms
     * from it to get the sleep.
     */
    private long frameDelay = 80L;
    /**
     * Raw key codes by logical index, and the index is what keyDown and keyUp receive. Entries 8
     * to 19 are the standard MIDP codes for keys 1 to 9, 0, star and pound. mapKey may overwrite
     * entries 5, 6 and 7 from application properties before it builds keyMap.
     */
    private static int[] keyCodes = {
            -1, -2, -3, -4, -5, -6, -7, -8, 49, 50,
            51, 52, 53, 54, 55, 56, 57, 48, 42, 35
    };
    /**
     * Per-index press counts, raised on each game-page press and zeroed by clearKeys only after
     * the key is released; resetKeys creates them.
     */
    private static int[] keyPressCounts = null;
    private static boolean[] keyReleasedFlags = null;
    /**
     * Size of keyMap and the shift that turns a raw code into a keyMap slot. The defaults equal
     * what mapKey computes from the unmodified table, and mapKey recomputes both when it builds
     * keyMap.
     */
    private static int keyCount = 66;
    private static int keyOffset = 8;
    /**
     * Reverse lookup from keyCode + keyOffset to a keyCodes index, built once on the first mapKey
     * call; slots with no key hold -69.
     */
    private static int[] keyMap = null;
    /**
     * Soft-key labels for the bottom bar on page 1; null hides a label.
     */
    private String leftSoftText = null;
    private String rightSoftText = null;
    /**
     * Set by startGame so that a second call does nothing.
     */
    private boolean started = false;
    private boolean sleeping = false;
    /**
     * Ends the run loop when true; run then leaves both loops and destroys the MIDlet, and
     * shutdown skips its work.
     */
    private boolean finished = false;
    private boolean dirty = false;
    /**
     * Set only by startGame; mapKey and shutdown read it.
     */
    private static Contra4 midlet = null;
    private Thread gameThread = null;
    /**
     * Active game screen. run and the game-page code cast it to GameSwitcher, so those casts throw
     * if it holds another type.
     */
    protected GameScreen currentScreen = null;
    /**
     * Set to this by the constructor.
     */
    protected static GameCanvas instance = null;
    /**
     * Font for the soft-key bar, taken from GameHelper.menuFont in startGame. While it is null,
     * paint skips the bar and getContentHeight returns the full height.
     */
    private BitmapFont textRenderer = null;
    /**
     * When false, the bar shows a centred loading label instead of the soft keys, and a right soft
     * key press keeps index 6 instead of being turned into 7.
     */
    public static boolean textVisible = true;
    private static boolean loaded = false;
    public static boolean debugMode = false;
    private static boolean hasResources = false;
    /**
     * Start time of the current frame, so the frame's own work time can be taken off the sleep.
     */
    private long lastFrameTime = 0L;
    /**
     * Loaded in the constructor from the metainfo resource; it stays null if loading throws an
     * IOException.
     */
    private static GameUtil resources = null;

    /**
     * Builds the shop view into GameHelper.gameView, restores its saved state and wires its
     * MBoxClient with the screen size and soft-key codes. It then starts on splash page 100 with
     * callbackCode 1, so the splash hands over to the game page. midlet stays null here and is
     * only set by startGame.
     */
    protected GameCanvas(Contra4 m)
    {
        midlet = null;
        resources = null;

        instance = this;
        if (resources == null) {
            try
            {
                // A loading error is swallowed, which leaves resources null.
                resources = new GameUtil(this, "/metainfo.bin");
            }
            catch (IOException ex) {}
        }
        GameHelper.gameView = new ShopScreen(m, this);
        GameHelper.gameView.loadState();
        ShopScreen gw = GameHelper.gameView;
        gw.mbox = new MBoxClient(gw.midlet, Contra4.display, gw.canvas, gw, gw.screenWidth, gw.screenHeight, gw.softKeyLeft, gw.softKeyRight, Integer.parseInt("015"), Integer.parseInt("133"), "");
        // Page the splash switches to once it ends.
        GameHelper.gameView.callbackCode = 1;
        // Start on the splash page.
        GameHelper.pageIndex = 100;
        GameHelper.loadGuideState();
        Achievements.loadData();
    }

    /**
     * Stores the MIDlet, starts the game thread and switches to the Switcher screen. A second call
     * returns at once because started is already true.
     */
    protected final void startGame(Contra4 m)
    {
        if (started) {
            return;
        }
        GameUtil.sleepFrame();

        midlet = m;
        try
        {
            // The lookups sit inside the try, so a missing property that gives null and then fails
            // on toUpperCase is ignored.
            midlet.getAppProperty("MIDlet-Version");
            midlet.getAppProperty("MIDlet-Name").toUpperCase();
        }
        catch (Exception ex) {}
        started = true;
        gameThread = new Thread(this);

        // The key arrays must exist before the thread runs and before key events index into them.
        resetKeys();
        gameThread.start();
        // Until this is set, paint skips the soft-key bar and getContentHeight returns the full
        // height.
        textRenderer = GameHelper.menuFont;

        GameUtil.sleepFrame();

        // Creates the GameSwitcher in currentScreen. Until that happens, run skips the update and
        // the honor check.
        showMessage("Switcher");
    }

    /**
     * Only waits a frame. paint reads getWidth and getHeight again on every call and copies them
     * into the shop view, so no size is cached here.
     */
    protected final void sizeChanged(int w, int h)
    {
        GameUtil.sleepFrame();
    }

    /**
     * Draws in layers: the shop page for the current pageIndex, the achievements menu on page
     * -106, then the game screen and soft-key bar on page 1, the menu overlay, any honor popup,
     * score tips on the level screen, and finally TextBanner on top. It also advances per-frame
     * counters such as the splash and browser lineOffset and the banner tick, so their timing
     * follows the number of repaints.
     */
    protected final void paint(Graphics g)
    {
        g.setFont(GameHelper.textFont);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Updated on every paint because all the shop pages lay themselves out from these fields.
        GameHelper.gameView.screenWidth = getWidth();
        GameHelper.gameView.screenHeight = getHeight();
        ShopScreen sw = GameHelper.gameView;
        Graphics sg = g;
        switch (GameHelper.pageIndex)
        {
            // Splash page. The first paint only loads the logo and later paints draw it centred.
            // Once lineOffset passes 20, the logo is dropped and pageIndex moves to callbackCode,
            // which is 1 after construction.
            case 100:

                g.setClip(0, 0, sw.screenWidth, sw.screenHeight);
                g.setColor(-28671);
                g.fillRect(0, 0, sw.screenWidth, sw.screenHeight);
                try
                {
                    if (sw.image == null) {
                        sw.image = Image.createImage("/qqGameLogo.png");
                    } else {
                        g.drawImage(sw.image, sw.screenWidth / 2, sw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                catch (Exception ex) {}
                if (sw.lineOffset > 20)
                {
                    sw.image = null;
                    System.gc();
                    GameHelper.pageIndex = sw.callbackCode;
                }
                sw.lineOffset += 1;
                // If the splash has just handed over to the game page, the screen gets one update
                // inside this paint, before the run loop's own update.
                if ((GameHelper.pageIndex == 1) && (currentScreen != null)) {
                    currentScreen.update();
                }
                break;

            // Purchase-message page. scrollOffset holds its state: 0 shows the item text, 1 waits
            // for the send and 2 shows the result. The matching key handling is in run's 101 case.
            case 101:
                ShopScreen ss = sw;
                Graphics sg1 = sg;
                ShopScreen.drawBackground(sg1, 0, 0, ss.screenWidth, ss.screenHeight, 20, 5399, 8240);
                switch (ss.scrollOffset)
                {
                    case 0:
                        String infoStr = ss.items[ss.selectedItem].extra;
                        // Items that need more than one message show progress; for example, score
                        // 3 with 1 recorded reports 1 sent and 2 still needed.
                        if (ss.items[ss.selectedItem].score > 1) {
                            infoStr = infoStr + "已发送了" + ss.purchaseRecords[ss.selectedItem] + "条,还需要发送" + (ss.items[ss.selectedItem].score - ss.purchaseRecords[ss.selectedItem]) + "条短信。";
                        }
                        // Items 3 and 4 add a resume-in-place note, but only while ready is set.
                        if (((ss.selectedItem == 3) || (ss.selectedItem == 4)) && (ss.ready)) {
                            infoStr = infoStr + ">>>购买即可原地复活！！<<<";
                        }
                        // Item 2 shows a not-activated notice instead of its text until item 0 is
                        // owned, and confirming it in run gives action 1 without sending.
                        if ((ss.selectedItem == 2) && (!ss.isPurchased(0)))
                        {
                            ShopScreen.drawShadowText(sg1, "游戏还未激活", ss.screenWidth / 2, ss.screenHeight / 2 - (ss.fontHeight + 1), 17);
                            ShopScreen.drawShadowText(sg1, "免费复活", ss.screenWidth / 2, ss.screenHeight / 2, 17);
                        }
                        else
                        {
                            ss.drawWrappedText(sg1, infoStr, (ss.screenWidth - 240) / 2 + 20, 20, 200, ss.screenHeight - 70, 1);
                        }
                        // Reaching the last text page sets needsRedraw, which both shows the
                        // confirm label and lets run send; nothing here clears it.
                        if (ss.pageIndex == ss.pageCount - 1) {
                            ss.needsRedraw = true;
                        }
                        sg1.setColor(255, 255, 255);
                        if (ss.needsRedraw) {
                            sg1.drawString("确定", 2, ss.screenHeight - ss.fontHeight - 2, 0);
                        }
                        sg1.drawString("返回", ss.screenWidth - ss.font.stringWidth("返回") - 2, ss.screenHeight - ss.fontHeight - 2, 0);

                        break;

                    case 1:
                        // Drawn twice, blue one pixel down and right, then white, to give a
                        // shadow; anchor 36 is LEFT|BOTTOM.
                        sg1.setColor(0, 0, 255);
                        sg1.drawString("请稍候...", (ss.screenWidth - ss.font.stringWidth("请稍候..."))

                                / 2 + 1, (ss.screenHeight + ss.fontHeight) / 2 + 1, 36);

                        sg1.setColor(255, 255, 255);
                        sg1.drawString("请稍候...", (ss.screenWidth - ss.font.stringWidth("请稍候..."))

                                / 2, (ss.screenHeight + ss.fontHeight) / 2, 36);

                        break;
                    case 2:
                        // scroller.status 1 counts as success both for this text and for run's
                        // follow-up.
                        String msgStr = ss.scroller.status == 1 ? "发送成功" : "发送失败";
                        sg1.setColor(0, 0, 255);
                        sg1.drawString(msgStr, (ss.screenWidth - ss.font.stringWidth(msgStr))

                                / 2 + 1, (ss.screenHeight + ss.fontHeight) / 2 + 1, 36);

                        sg1.setColor(255, 255, 255);
                        sg1.drawString(msgStr, (ss.screenWidth - ss.font.stringWidth(msgStr))

                                / 2, (ss.screenHeight + ss.fontHeight) / 2, 36);

                        sg1.setColor(255, 255, 255);
                        sg1.drawString("确定", 2, ss.screenHeight - ss.fontHeight - 2, 0);
                }

                break;

            case 102:
                GameHelper.gameView.paintShop(sg);
                break;

            // Image browser. lineOffset counts paints and drives the arrow fade and the label
            // blink.
            case 103:
                ShopScreen gs = sw;
                gs.lineOffset += 1;

                sg.setColor(0);
                sg.fillRect(0, 0, gs.screenWidth, gs.screenHeight);
                sg.drawImage(gs.images[0], (gs.screenWidth - gs.images[0].getWidth()) / 2, (gs.screenHeight - gs.images[0].getHeight()) / 2, 0);

                int s;
                // Left arrows are drawn only when an earlier image exists, and right arrows only
                // before the last image.
                if (gs.imageIndex > 0)
                {
                    // The grey level fades over a 10-paint cycle while the arrows slide. For
                    // lineOffset 13, 13 % 10 is 3, so s is 255*7/10 = 178 and the left arrows sit
                    // at x 7 and 19.
                    s = 255 * (10 - gs.lineOffset % 10) / 10;
                    sg.setColor(s << 16 | s << 8 | s);
                    ShopScreen.drawArrow(sg, 10 - gs.lineOffset % 10, 100, 12, 13, 2);

                    ShopScreen.drawArrow(sg, 22 - gs.lineOffset % 10, 100, 12, 13, 2);
                }
                if (gs.imageIndex < gs.images.length - 1)
                {
                    s = 255 * (10 - gs.lineOffset % 10) / 10;
                    sg.setColor(s << 16 | s << 8 | s);
                    ShopScreen.drawArrow(sg, gs.screenWidth - (22 - gs.lineOffset % 10), 100, 12, 13, 0);

                    ShopScreen.drawArrow(sg, gs.screenWidth - (34 - gs.lineOffset % 10), 100, 12, 13, 0);
                }
                // White, and anchor 40 is RIGHT|BOTTOM.
                sg.setColor(16777215);
                // With randomEnabled, the back key in run ends the application, so the label reads
                // exit rather than back.
                if (gs.randomEnabled) {
                    sg.drawString("退出", gs.screenWidth - 2, gs.screenHeight - 2, 40);
                } else {
                    sg.drawString("返回", gs.screenWidth - 2, gs.screenHeight - 2, 40);
                }
                // Alternates red and green every three paints: lineOffset 0 to 2 gives red and 3
                // to 5 gives green.
                if (gs.lineOffset / 3 % 2 == 0) {
                    sg.setColor(16711680);
                } else {
                    sg.setColor(65280);
                }
                sg.drawString("免费下载", 2, gs.screenHeight - gs.fontHeight - 2, 0);

                break;

            // Score-upload page. State 0 offers the upload and state 1 shows the server's reply;
            // run's 104 case does the upload and moves to state 1.
            case 104:
                ShopScreen xw = sw;
                Graphics oldGraphics = sg;
                ShopScreen.drawBackground(oldGraphics, 0, 0, xw.screenWidth, xw.screenHeight, 20, 5399, 8240);

                String mesgStr;

                switch (xw.scrollOffset)
                {
                    case 0:
                        // mode is shown as the points earned, and up to two names from parameters
                        // are appended.
                        mesgStr = "恭喜您获得" + xw.mode + "点QQ游戏积分！";
                        if (xw.parameters != null)
                        {
                            if (xw.parameters[0] != null) {
                                mesgStr = mesgStr + "并获得成就【" + xw.parameters[0] + "】";
                            }
                            if (xw.parameters[1] != null) {
                                mesgStr = mesgStr + "、【" + xw.parameters[1] + "】";
                            }
                        }
                        mesgStr = mesgStr + "！免费上传（不含通信费）QQ游戏积分，挑战QQ手游PK台， PK英雄榜，赢取大奖！";
                        oldGraphics.setColor(16777215);
                        ShopScreen.drawShadowText(oldGraphics, "QQ游戏积分", xw.screenWidth / 2, 2, 17);

                        xw.drawWrappedText(oldGraphics, mesgStr, (xw.screenWidth - 240) / 2 + 20, xw.fontHeight * 2, 200, xw.screenHeight - 80, 1);

                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("上传", 2, xw.screenHeight - xw.fontHeight - 2, 0);

                        oldGraphics.drawString("返回", xw.screenWidth - xw.font.stringWidth("返回") - 2, xw.screenHeight - xw.fontHeight - 2, 0);
                        break;

                    case 1:
                        // Kept as the text unless responseInfo[1] carries a message; an error
                        // while reading it also keeps this default.
                        mesgStr = "积分上传失败";
                        try
                        {
                            if ((xw.responseInfo != null) && (xw.responseInfo[1] != null)) {
                                mesgStr = xw.responseInfo[1];
                            }
                        }
                        catch (Exception ex) {}
                        oldGraphics.setColor(16777215);
                        ShopScreen.drawShadowText(oldGraphics, "QQ游戏积分", xw.screenWidth / 2, 2, 17);

                        xw.drawWrappedText(oldGraphics, mesgStr, (xw.screenWidth - 240) / 2 + 20, xw.fontHeight * 2, 200, xw.screenHeight - 80, 1);

                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("更多挑战", 2, xw.screenHeight - xw.fontHeight - 2, 0);

                        oldGraphics.drawString("返回", xw.screenWidth - xw.font.stringWidth("返回") - 2, xw.screenHeight - xw.fontHeight - 2, 0);
                }

                break;

            // Leaderboard page. State 0 waits for the reply, 1 draws highScoreTable and 2 asks the
            // player to reconnect; run moves between these states.
            case 105:
                ShopScreen tw = sw;
                oldGraphics = sg;
                ShopScreen.drawBackground(oldGraphics, 0, 0, tw.screenWidth, tw.screenHeight, 20, 5399, 8240);

                switch (tw.scrollOffset)
                {
                    case 0:
                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("连接中...", tw.screenWidth / 2, tw.screenHeight / 2 - tw.fontHeight, 17);

                        break;
                    case 1:
                        tw.highScoreTable.paint(oldGraphics);
                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("排行榜", tw.screenWidth / 2, 2, 17);
                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("更多挑战", 2, tw.screenHeight - tw.fontHeight - 2, 0);

                        oldGraphics.drawString("返回", tw.screenWidth - tw.font.stringWidth("返回") - 2, tw.screenHeight - tw.fontHeight - 2, 0);
                        break;
                    case 2:
                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("排行榜", tw.screenWidth / 2, 2, 17);
                        oldGraphics.drawString("请返回重新连接", tw.screenWidth / 2, tw.screenHeight / 2 - tw.fontHeight, 17);
                        oldGraphics.setColor(16777215);
                        oldGraphics.drawString("更多挑战", 2, tw.screenHeight - tw.fontHeight - 2, 0);

                        oldGraphics.drawString("返回", tw.screenWidth - tw.font.stringWidth("返回") - 2, tw.screenHeight - tw.fontHeight - 2, 0);
                }

                break;

            // Confirmation before opening the stored link; confirming in run ends the game loop.
            case 106:
                ShopScreen hw = sw;
                oldGraphics = sg;
                oldGraphics.setColor(0);
                oldGraphics.fillRect(0, 0, hw.screenWidth, hw.screenHeight);
                oldGraphics.setColor(16777215);
                oldGraphics.drawString("确定访问网络", hw.screenWidth / 2, hw.screenHeight / 2 - 20, 17);

                oldGraphics.drawString("并退出游戏吗?", hw.screenWidth / 2, hw.screenHeight / 2, 17);

                oldGraphics.drawString("确定", 2, hw.screenHeight - hw.fontHeight - 2, 0);

                oldGraphics.drawString("返回", hw.screenWidth - hw.font.stringWidth("返回") - 2, hw.screenHeight - hw.fontHeight - 2, 0);
        }
        Achievements.setScreenSize(getWidth(), getHeight());
        // Page -106 belongs to Achievements, which both draws and ticks here, so its timing
        // follows repaints.
        if (GameHelper.pageIndex == -106)
        {
            Achievements.paintMenu(g);
            Achievements.tick();
        }
        switch (GameHelper.pageIndex)
        {
            case 1:
                try
                {
                    if (currentScreen != null) {
                        currentScreen.paint(g);
                    }
                    if ((textRenderer != null) && (GameHelper.screenName != "gs_Intro"))
                    {
                        g.setColor(0);
                        // A black strip as tall as the font plus 2, the same amount
                        // getContentHeight subtracts.
                        g.fillRect(0, getHeight() - textRenderer.getHeight() - 2, GameUtil.getScreenWidth(), textRenderer.getHeight() + 2);

                        if (textVisible)
                        {
                            // The shop label, on either side, shows only once item 0 is owned; any
                            // other label is drawn whenever it is non-null.
                            if ((leftSoftText != null) && ((!leftSoftText.equals("商店")) || (GameHelper.gameView.isPurchased(0)))) {
                                textRenderer.drawString(g, leftSoftText, 2, getHeight() - 1, 36);
                            }
                            if (rightSoftText != null) {
                                if (rightSoftText.equals("商店"))
                                {
                                    if (GameHelper.gameView.isPurchased(0)) {
                                        textRenderer.drawString(g, rightSoftText, GameUtil.getScreenWidth() - 2, getHeight() - 1, 40);
                                    }
                                }
                                else {
                                    textRenderer.drawString(g, rightSoftText, GameUtil.getScreenWidth() - 2, getHeight() - 1, 40);
                                }
                            }
                        }
                        else
                        {
                            // Anchor 33 is HCENTER|BOTTOM.
                            textRenderer.drawString(g, "读取中...", GameUtil.getScreenWidth() / 2, getHeight() - 1, 33);
                        }
                    }
                }
                catch (Throwable ex) {}
                // Runs even when the screen's paint threw, because the catch is above it.
                GameHelper.drawMenuImage(g);
                break;
        }
        // Menu overlay: the image holds two frames stacked vertically, and one is drawn into the
        // bottom-right corner, 3 pixels above the edge.
        if ((GameHelper.screenName == "gs_Menu") &&
                (GameHelper.pageIndex == 1))
        {
            try
            {
                if (GameHelper.backgroundImage == null) {
                    GameHelper.backgroundImage = Image.createImage("/gl.png");
                }
                int screenW = getWidth();
                int screenH = getHeight();
                int x = 0;
                // Alternates between the upper and lower half of the image every three ticks
                int y = GameHelper.tickCount / 3 % 2 * GameHelper.backgroundImage.getHeight() / 2;

                int width = GameHelper.backgroundImage.getWidth();
                int height = GameHelper.backgroundImage.getHeight() / 2;
                int transform = 0;
                int destX = screenW - GameHelper.backgroundImage.getWidth();
                int destY = screenH - GameHelper.backgroundImage.getHeight() / 2 - 3;

                g.drawRegion(GameHelper.backgroundImage, x, y, width, height, transform, destX, destY, 0);
            }
            catch (Exception ex) {}
        }
        // The honor popup goes over the game layers but under the banner.
        if (Achievements.honorShowing) {
            Achievements.paintHonor(g, Achievements.honorFrame, Achievements.lastHonorIndex);
        }
        // On the level screen, each paint calls showTip for every threshold the score exceeds;
        // whether a tip repeats depends on showTip. A currentScreen that is not a GameSwitcher
        // ends up in the catch.
        if (GameHelper.screenName == "level")
        {
            try
            {
                long score = ((GameSwitcher)currentScreen).save.stats.score;
                for (int i = 0; i < GameHelper.scoreThresholds.length; i++) {
                    if (score > GameHelper.scoreThresholds[i]) {
                        GameHelper.showTip(i);
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println("DashEngine exception unhandled!");
            }
        }
        // The banner ticks once per paint and is drawn last, over everything else.
        TextBanner.tick();
        TextBanner.paint(g);
    }

    /**
     * Null hides the label, and the shop label also stays hidden until item 0 is owned.
     */
    public final void setRightSoftText(String text)
    {
        rightSoftText = text;
    }

    public final void setLeftSoftText(String text)
    {
        leftSoftText = text;
    }

    /**
     * Height left for content above the soft-key bar, which is the font height plus 2 as painted
     * on page 1; before the font is set, the whole height.
     */
    public final int getContentHeight()
    {
        if (textRenderer == null) {
            return getHeight();
        }
        return getHeight() - textRenderer.getHeight() - 2;
    }

    /**
     * Body of gameThread. Each frame runs the honor check, page input, the game-page update and
     * key clearing, a blocking repaint, a sleep, then GameHelper.advanceTick. The outer loop waits
     * 100 ms after the inner one stops, and once finished is set the MIDlet is destroyed from this
     * thread.
     */
    public final void run()
    {
        try {
            // Short delay before the first frame.
            Thread.sleep(100L); } catch (Exception ex) {}
        lastFrameTime = 0L;
        while (!finished)
        {
            while (!finished)
            {
                lastFrameTime = System.currentTimeMillis();
                if (currentScreen != null)
                {
                    // currentScreen is always treated as a GameSwitcher. Honor 9 is requested
                    // again on every frame while the score is at least 120000.
                    SaveData data = ((GameSwitcher)currentScreen).save;
                    if (data.stats.score >= 120000L) {
                        Achievements.unlockHonor(9);
                    }
                }
                if (GameHelper.gameView != null) {
                    switch (GameHelper.pageIndex)
                    {
                        // Browser keys: one bit steps back and another steps forward, and each
                        // reloads images[0] from the resource named by the new index. A load error
                        // keeps the previous image while the index has already moved.
                        case 103:
                            if (GameHelper.consumeKey(32, true)) {
                                if (GameHelper.gameView.imageIndex > 0)
                                {
                                    GameHelper.gameView.imageIndex -= 1;
                                    try
                                    {
                                        GameHelper.gameView.images[0] = Image.createImage("/tj" + GameHelper.gameView.imageIndex + ".png");
                                    }
                                    catch (Exception ex) {}
                                }
                            }
                            if (GameHelper.consumeKey(64, true)) {
                                if (GameHelper.gameView.imageIndex < GameHelper.gameView.images.length - 1)
                                {
                                    GameHelper.gameView.imageIndex += 1;
                                    try
                                    {
                                        GameHelper.gameView.images[0] = Image.createImage("/tj" + GameHelper.gameView.imageIndex + ".png");
                                    }
                                    catch (Exception ex) {}
                                }
                            }
                            // Confirm stores the current image's link through setCallback and
                            // opens the network prompt on page 106.
                            if (GameHelper.consumeKey(1, true))
                            {
                                GameHelper.gameView.setCallback(GameHelper.gameView.imageUrls[GameHelper.gameView.imageIndex], GameHelper.pageIndex);
                                GameHelper.pageIndex = 106;
                            }
                            // Back either ends the loop when randomEnabled is set, or releases the
                            // browser images and returns to the game page with the index reset to
                            // 0.
                            if (GameHelper.consumeKey(2, true))
                            {
                                if (GameHelper.gameView.randomEnabled) {
                                    finished = true;
                                } else {
                                    GameHelper.gameView.imageIndex = 0;
                                    GameHelper.gameView.releaseImages();
                                    GameHelper.pageIndex = 1;
                                }
                            }
                            break;

                        case 1:
                            break;
                        case 101:
                            // Records the outcome of this frame: 1 accepts and applies the item, 2
                            // declines. It is applied below, after the state switch.
                            int action = 0;
                            ShopScreen sw = GameHelper.gameView;
                            switch (sw.scrollOffset)
                            {
                                case 0:
                                    if (GameHelper.consumeKey(8, true)) {
                                        // Decrementing and then clamping keeps pageIndex within 0
                                        // to pageCount-1; the forward key does the same at the top
                                        // end.
                                        sw.pageIndex = (--sw.pageIndex < 0 ? 0 : sw.pageIndex);
                                    }
                                    if (GameHelper.consumeKey(16, true)) {
                                        sw.pageIndex = (++sw.pageIndex > sw.pageCount - 1 ? sw.pageCount - 1 : sw.pageIndex);
                                    }
                                    // Sending needs the last page to have been reached
                                    // (needsRedraw) and no send already in progress.
                                    if (GameHelper.consumeKey(1, true) &&
                                            (sw.needsRedraw) && (!ScrollText.sending))
                                    {
                                        if ((sw.selectedItem == 2) &&
                                                (!sw.isPurchased(0)))
                                        {
                                            action = 1;
                                            // This break leaves the state switch, so the back-key
                                            // check below is skipped for this frame.
                                            break;
                                        }
                                        // Starts the message send and moves to the waiting state
                                        // 1.
                                        sw.scroller.sendText(sw.smsContent, 1, sw.smsPort);

                                        sw.scrollOffset += 1;
                                    }
                                    if (GameHelper.consumeKey(2, true)) {
                                        action = 2;
                                    }

                                    break;

                                // Result page: confirm accepts after a success and declines after
                                // a failure.
                                case 2:
                                    if (GameHelper.consumeKey(1, true)) {
                                        if (sw.scroller.status == 1) {
                                            action = 1;
                                        } else {
                                            action = 2;
                                        }
                                    }
                                    break;

                                case 1:
                                    // Waits while status is 0; any other status moves on to the
                                    // result page.
                                    if (sw.scroller.status != 0)
                                    {
                                        sw.scrollOffset += 1;
                                        if (sw.scroller.status == 1)
                                        {
                                            if (sw.items[sw.selectedItem].enabled)
                                            {
                                                // Counts the successful message and saves it. While
                                                // fewer than score have been sent, the page returns
                                                // to state 0 for the next message; with score 2, the
                                                // first success gives 1 and returns to state 0, and
                                                // the second gives 2 and stays on the result.
                                                sw.purchaseRecords[sw.selectedItem] += 1;
                                                if (sw.purchaseRecords[sw.selectedItem] < sw.items[sw.selectedItem].score) {
                                                    sw.scrollOffset = 0;
                                                }
                                                sw.saveState();
                                            }
                                        }
                                    }
                                    break;
                            }
                            if (action == 1)
                            {
                                // The cast requires currentScreen to be a GameSwitcher.
                                SaveData save = ((GameSwitcher)currentScreen).save;
                                switch (GameHelper.gameView.selectedItem)
                                {
                                    // Item 3: when ready, resume the level with refilled lives;
                                    // otherwise only raise lives and open the shop.
                                    case 3:
                                        if (GameHelper.gameView.ready)
                                        {
                                            // Lives become baseLives, plus 20 if item 3 is owned,
                                            // plus 1 that advance spends. For example,
                                            // baseLives 10 with item 3 owned gives 31.
                                            save.stats.lives = save.stats.baseLives;
                                            if (GameHelper.gameView.isPurchased(3)) {
                                                save.stats.lives += 20;
                                            }
                                            save.stats.lives += 1;
                                            ((LevelScreen)((GameSwitcher)currentScreen).current).advance(false);
                                            GameHelper.gameView.ready = false;
                                            GameHelper.pageIndex = 1;
                                        }
                                        else
                                        {
                                            save.stats.lives = (byte) (save.stats.baseLives + 20);
                                            GameHelper.pageIndex = 102;
                                        }
                                        break;
                                    // Item 2 resumes the level with the same lives rule whether or
                                    // not ready is set, and restarts the screen's music track.
                                    case 2:
                                        save.stats.lives = save.stats.baseLives;
                                        if (GameHelper.gameView.isPurchased(3)) {
                                            save.stats.lives += 20;
                                        }
                                        save.stats.lives += 1;
                                        ((LevelScreen)((GameSwitcher)currentScreen).current).advance(false);
                                        GameUtil.playMusic(((GameSwitcher)currentScreen).musicTrack, -1, false);
                                        GameHelper.pageIndex = 1; break;
                                    // Items 0 and 1 only return to the game, restarting the music
                                    // when tipsEnabled is set.
                                    case 0:
                                    case 1:
                                        if (GameHelper.tipsEnabled) {
                                            GameUtil.playMusic(((GameSwitcher)currentScreen).musicTrack, -1, false);
                                        }
                                        GameHelper.pageIndex = 1; break;
                                    case 4:
                                        if (GameHelper.gameView.ready)
                                        {
                                            save.stats.lives = save.stats.baseLives;
                                            if (GameHelper.gameView.isPurchased(3)) {
                                                save.stats.lives += 20;
                                            }
                                            save.stats.lives += 1;
                                            ((LevelScreen)((GameSwitcher)currentScreen).current).advance(false);
                                            GameHelper.gameView.ready = false;
                                            GameHelper.pageIndex = 1;
                                        }
                                        else
                                        {
                                            GameHelper.pageIndex = 102;
                                        }
                                        // Item 4 also sets weapon 7 with reserve weapon 3 and a
                                        // 300 ms fire delay, in both the save and optionValues,
                                        // whether or not the resume happened.
                                        int[] optionValues = GameHelper.gameView.optionValues;
                                        save.stats.altDifficulty = 7; optionValues[0] = 7;
                                        optionValues = GameHelper.gameView.optionValues;
                                        save.stats.difficulty = 3; optionValues[1] = 3;
                                        save.stats.fireDelay = 300;
                                        break;
                                    // Item 5 opens the shop.
                                    case 5:
                                        GameHelper.pageIndex = 102;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            else if (action == 2)
                            {
                                // Declining: item 2 shows the death screen; items 0 and 1 either
                                // resume the music and clear tipsEnabled, or restart from level 1;
                                // items 3 to 5 offer a purchase again while ready, otherwise they
                                // open the shop.
                                switch (GameHelper.gameView.selectedItem)
                                {
                                    case 2:
                                        ((GameSwitcher)currentScreen).showMessage("gs_Death");
                                        GameHelper.pageIndex = 1; break;
                                    case 0:
                                    case 1:
                                        if (GameHelper.tipsEnabled)
                                        {
                                            GameUtil.playMusic(((GameSwitcher)currentScreen).musicTrack, -1, false);
                                            GameHelper.tipsEnabled = false;
                                        }
                                        else
                                        {
                                            SaveData save = ((GameSwitcher)currentScreen).save;
                                            save.level = 1;
                                            ((GameSwitcher)currentScreen).showMessage("level");
                                        }
                                        GameHelper.pageIndex = 1; break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        if (GameHelper.gameView.ready)
                                        {
                                            GameHelper.gameView.requestPurchase(2);

                                            GameHelper.pageIndex = 101;
                                            // Clearing ready makes the repeated offer happen once;
                                            // the next decline goes to the shop.
                                            GameHelper.gameView.ready = false;
                                        }
                                        else {
                                            GameHelper.pageIndex = 102; } break;
                                }
                            }
                            break;

                        case 102:
                            // The shop page handles its own keys.
                            GameHelper.gameView.updateInput();
                            break;
                        case 104:
                            ShopScreen mw = GameHelper.gameView;
                            switch (mw.scrollOffset)
                            {
                                case 0:
                                    if (GameHelper.consumeKey(8, true)) {
                                        mw.pageIndex = (--mw.pageIndex < 0 ? 0 : mw.pageIndex);
                                    }
                                    if (GameHelper.consumeKey(16, true)) {
                                        mw.pageIndex = (++mw.pageIndex > mw.pageCount - 1 ? mw.pageCount - 1 : mw.pageIndex);
                                    }
                                    if (GameHelper.consumeKey(1, true)) {
                                        // Builds the achievement argument: for names a and b it is
                                        // 1:a|1:b, and it stays empty when parameters is null.
                                        String params = "";
                                        if (mw.parameters != null)
                                        {
                                            if (mw.parameters[0] != null) {
                                                params = params + "1:" + mw.parameters[0];
                                            }
                                            if (mw.parameters[1] != null) {
                                                params = params + "|1:" + mw.parameters[1];
                                            }
                                        }
                                        // The upload's reply arrives later in responseInfo, which
                                        // state 1 displays.
                                        mw.mbox.uploadUserData(mw.mode, "", 0, 0, "", "", params);

                                        mw.scrollOffset = 1;
                                        mw.pageIndex = 0;
                                    }
                                    if (GameHelper.consumeKey(2, true)) {
                                        // Back returns to the page held in callbackCode, as it
                                        // also does in state 1.
                                        GameHelper.pageIndex = mw.callbackCode;
                                    }
                                    break;

                                case 1:
                                    if (GameHelper.consumeKey(1, true)) {
                                        // Confirm hands over to mbox.startMBox.
                                        mw.mbox.startMBox(1, 12);
                                    }
                                    if (GameHelper.consumeKey(2, true)) {
                                        GameHelper.pageIndex = mw.callbackCode;
                                    }
                                    break;
                            }
                            break;
                        case 105:
                            ShopScreen aw = GameHelper.gameView;
                            switch (aw.scrollOffset)
                            {
                                case 0:
                                    // Reply handling: a first field of 0 builds the table from the
                                    // second field and an empty first field means an error; -1 or
                                    // any other value keeps waiting. Errors while parsing are
                                    // ignored.
                                    try
                                    {
                                        if ((aw.responseInfo != null) && (aw.responseInfo[1] != null)) {
                                            if (aw.responseInfo[0].equals("0"))
                                            {
                                                aw.scrollOffset = 1;
                                                aw.highScoreTable = new HighScoreTable(aw, aw.responseInfo[1]);
                                            }
                                            else if (!aw.responseInfo[0].equals("-1"))
                                            {
                                                if (aw.responseInfo[0].equals("")) {
                                                    aw.scrollOffset = 2;
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception ex) {}
                                    // Apart from the reply, waiting longer than elapsedTime since
                                    // lastTime moves to the reconnect state.
                                    if (System.currentTimeMillis() - aw.lastTime > aw.elapsedTime) {
                                        aw.scrollOffset = 2;
                                    }
                                    break;

                                case 1:
                                case 2:
                                    if (GameHelper.consumeKey(1, true)) {
                                        aw.mbox.startMBox(1, 12);
                                    }
                                    if (GameHelper.consumeKey(2, true)) {
                                        GameHelper.pageIndex = aw.callbackCode;
                                        // Back drops the table's arrays before the table itself so
                                        // the collector can reclaim them.
                                        if (aw.highScoreTable != null)
                                        {
                                            HighScoreTable table = aw.highScoreTable;
                                            table.data = null;
                                            table.names = null;
                                            table.scores = null;
                                            System.gc();

                                            aw.highScoreTable = null;
                                        }
                                        System.gc();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 106:
                            if (GameHelper.consumeKey(1, true)) {
                                // Confirm sets finished first and then asks the platform to open
                                // the link; the loop ends after this frame and the MIDlet is
                                // destroyed.
                                finished = true;
                                String url = GameHelper.gameView.callbackArg;
                                try
                                {
                                    GameHelper.gameView.midlet.platformRequest(url);
                                }
                                catch (Exception ex) {}
                            }
                            if (GameHelper.consumeKey(2, true)) {
                                GameHelper.pageIndex = GameHelper.gameView.callbackCode;
                            }
                            break;
                    }
                }

                // Only the game page updates currentScreen and clears released keys. Screen errors
                // are swallowed so the loop keeps running.
                switch (GameHelper.pageIndex)
                {
                    case 1:
                        try
                        {
                            if (currentScreen != null) {
                                currentScreen.update();
                            }
                        }
                        catch (Throwable ex) {}
                        // Clearing after the update lets the screen still see a press released
                        // within the same frame, since counts are only zeroed here.
                        clearKeys();
                }

                // serviceRepaints returns only after pending paints are done, so paint finishes
                // before the next frame's input is handled.
                repaint();
                serviceRepaints();

                long dt = System.currentTimeMillis() - lastFrameTime;
                long idleTime;
                // The sleep is frameDelay minus the work time minus 15, at least 15 and at most
                // 100. With frameDelay 80, a 20 ms frame sleeps 45 and a 70 ms frame sleeps 15.
                if ((idleTime = frameDelay - dt - 15L) < 15L)
                {
                    idleTime = 15L;
                }
                if (idleTime > 15L)
                {
                    if (idleTime > 100L) {
                        idleTime = 100L;
                    }
                }
                try
                {
                    Thread.sleep(idleTime);
                }
                catch (Exception ex) {}
                // GameHelper's tick advances once per frame, after the sleep.
                GameHelper.advanceTick();
            }
            try
            {
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
        // Destroys the MIDlet from the game thread once finished is set, whichever path set it.
        midlet.notifyDestroyed();
    }

    /**
     * Hiding clears key state and stops and resets the screen, so no key stays counted as held
     * while the canvas is away.
     */
    protected final void hideNotify()
    {
        resetKeys();
        if (currentScreen != null)
        {
            currentScreen.stop();

            currentScreen.reset();
        }
    }

    /**
     * Does the same as hideNotify when the canvas is shown again.
     */
    protected final void showNotify()
    {
        resetKeys();
        if (currentScreen != null)
        {
            currentScreen.stop();

            currentScreen.reset();
        }
    }

    // Maps a raw key code to its index in keyCodes, or -69 when the key is not mapped
    private static int mapKey(int keyCode)
    {
        // Built lazily because the property overrides need midlet, which exists only after
        // startGame. A value that does not parse ends the try early and leaves the later entries
        // at their defaults.
        if ((keyMap == null) &&
                (keyMap == null)) {
            try
            {
                // A property value replaces the soft or back key code, so the map follows the
                // codes the platform reports.
                if (midlet.getAppProperty("SOFTKEY_LEFT") != null)
                {
                    int softKeyLeft = Integer.parseInt(midlet.getAppProperty("SOFTKEY_LEFT"));

                    keyCodes[5] = softKeyLeft;
                }
                if (midlet.getAppProperty("SOFTKEY_RIGHT") != null)
                {
                    int softKeyRight = Integer.parseInt(midlet.getAppProperty("SOFTKEY_RIGHT"));

                    keyCodes[6] = softKeyRight;
                }
                if (midlet.getAppProperty("KEY_BACK") != null)
                {
                    int backKey = Integer.parseInt(midlet.getAppProperty("KEY_BACK"));

                    keyCodes[7] = backKey;
                }
            }
            catch (Exception ex) {}

            // The range of all codes sets the map size; the default table runs from -8 to 57,
            // which gives keyCount 66 and keyOffset 8.
            int minKey = keyCodes[0];
            int maxKey = keyCodes[0];
            for (int i = 1; i < keyCodes.length; i++)
            {
                minKey = Math.min(minKey, keyCodes[i]);
                maxKey = Math.max(maxKey, keyCodes[i]);
            }
            keyCount = (maxKey - minKey + 1);
            keyOffset = (-minKey);
            keyMap = new int[keyCount];
            for (int i = 0; i < keyMap.length; i++) {
                keyMap[i] = -69;
            }
            // If two entries share a code, the later index wins.
            for (int i = 0; i < keyCodes.length; i++) {
                keyMap[(keyCodes[i] + keyOffset)] = i;
            }
        }
        // The bounds check turns codes outside the table's range into -69; for example, code 50
        // goes to slot 50 + 8 = 58, which holds index 9.
        if ((keyCode + keyOffset < keyMap.length) &&
                (keyCode + keyOffset >= 0)) {
            return keyMap[(keyCode + keyOffset)];
        }
        return -69;
    }

    /**
     * GameHelper sees every press, on any page; the index counters and keyDown run only on the
     * game page.
     */
    protected final void keyPressed(int keyCode)
    {
        int action = 0;
        try
        {
            action = getGameAction(keyCode);
        }
        catch (Exception ex) {}
        // GameHelper's earlier key state is cleared before this press is applied.
        GameHelper.clearKeys();
        GameHelper.applyKeyEvent(keyCode, action);
        if (GameHelper.pageIndex != 1) {
            return;
        }
        // The MIDP game actions UP, LEFT, RIGHT and DOWN are folded onto the codes of keys 2, 4, 6
        // and 8, so arrow keys and number keys share indexes.
        switch (action)
        {
            case 1:
                keyCode = 50;
                break;
            case 2:
                keyCode = 52;
                break;
            case 5:
                keyCode = 54;
                break;
            case 6:
                keyCode = 56;
        }
        if ((keyCode = mapKey(keyCode)) == -69) {
            return;
        }
        keyPressCounts[keyCode] += 1;
        // keyReleasedFlags is false while the key is down and true once it is released. clearKeys
        // depends on this.
        keyReleasedFlags[keyCode] = false;
        if (currentScreen != null)
        {
            // While the soft keys are visible, index 6 is reported to the screen as 7; the
            // counters still use 6.
            if ((textVisible) && (keyCode == 6)) {
                keyCode = 7;
            }
            currentScreen.keyDown(keyCode);
        }
    }

    /**
     * Folds game actions the same way as keyPressed so a key releases the index it pressed. It
     * runs on every page and leaves GameHelper untouched.
     */
    protected final void keyReleased(int keyCode)
    {
        int action = 0;
        try
        {
            action = getGameAction(keyCode);
        }
        catch (Exception ex) {}
        switch (action)
        {
            case 1:
                keyCode = 50;
                break;
            case 2:
                keyCode = 52;
                break;
            case 5:
                keyCode = 54;
                break;
            case 6:
                keyCode = 56;
        }
        if ((keyCode = mapKey(keyCode)) == -69) {
            return;
        }
        keyReleasedFlags[keyCode] = true;
        if (currentScreen != null) {
            currentScreen.keyUp(keyCode);
        }
    }

    /**
     * Zeroes counts only for released keys, so a held key keeps its count across frames; it covers
     * the 20 table entries.
     */
    private static void clearKeys()
    {
        for (int i = 0; i < 20; i++) {
            if (keyReleasedFlags[i])
            {
                keyPressCounts[i] = 0;
                keyReleasedFlags[i] = false;
            }
        }
    }

    /**
     * Creates the arrays on first use and zeroes them; called from startGame and whenever the
     * canvas is hidden or shown.
     */
    private static void resetKeys()
    {
        if (keyPressCounts == null) {
            keyPressCounts = new int[20];
        }
        if (keyReleasedFlags == null) {
            keyReleasedFlags = new boolean[20];
        }
        for (int i = 0; i < 20; i++)
        {
            keyPressCounts[i] = 0;
            keyReleasedFlags[i] = false;
        }
    }

    /**
     * Runs its body once: the finished check stops a repeat call from stopping the music or
     * destroying the MIDlet again, and setting finished also ends the run loop.
     */
    protected final void shutdown()
    {
        if (!finished)
        {
            finished = true;

            GameUtil.stopMusic(true);

            midlet.notifyDestroyed();
        }
    }

    /**
     * Stores any non-empty name in GameHelper.screenName, which paint compares with the menu,
     * level and intro names. Only Switcher builds a new screen, and errors while building it are
     * swallowed.
     */
    public final void showMessage(String screenName)
    {
        if ((screenName != null) &&
                (screenName != "")) {
            GameHelper.screenName = screenName;
        }
        try
        {
            if (screenName == "Switcher")
            {
                currentScreen = new GameSwitcher();

                currentScreen.setScene(this);
            }
        }
        catch (Exception ex) {}
    }

    public final void exit()
    {
        // Same as calling shutdown directly.
        shutdown();
    }

    // The switcher hands control back here when a screen could not be built: a new switcher
    // starts the start chain again, so the player is not left on a black screen.
    public final void refresh()
    {
        showMessage("Switcher");
    }

    /**
     * Returns null for every name.
     */
    public final Object getValue(String name)
    {
        return null;
    }
}
