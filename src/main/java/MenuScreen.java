/*
 * Runs a family of menu screens, picked by screenType: the splash, the title drop, the main menu,
 * the sound settings, the level select, two scrolling-text screens, the score-save prompt, the
 * text pages and the confirm dialogs. setScene builds each type's panel, boxes and soft-key
 * labels. keyDown only stores a key; update handles it on the next tick through handleKey, then
 * moves timers and scroll positions, and paint draws from the same fields. The panel and the
 * fields selected, choice, scrollY and option are shared, and their meaning depends on the type.
 * Scene changes go through the host's showMessage, while shop and achievement actions set
 * GameHelper.pageIndex on the shared shop view.
 */
import javax.microedition.lcdui.Graphics;

final class MenuScreen implements GameScreen, Actionable {

    /**
     * The one bordered panel that most types draw. The main menu moves it to each row while
     * painting, so after a paint its position is that of the last row drawn.
     */
    private Frame panel;
    /**
     * Picks the branch taken in setScene, paint, update and handleKey. Panels and text boxes are
     * only built in setScene, so a changed type needs setScene to run again.
     */
    public int screenType;
    /**
     * Meaning depends on the type: it starts as the constructor's screenParam, the level select
     * replaces it with save.maxStage as the highest index that can be chosen, and on type 16 it
     * holds the dialog's context (0, 1 or 2).
     */
    private int option;
    private String[] toggleLabels = new String[]{"\u5173", "\u5f00"}; // OFF / ON
    /**
     * Indexed by choice on type 16, where setScene starts choice at 1, so the second label shows
     * first.
     */
    private String[] yesNoLabels = new String[]{"\u5426", "\u662f"};
    /**
     * Two-way selection for types 4, 5 and 16. On type 5, 0 cancels and 1 overwrites the save.
     */
    private byte choice;
    /**
     * Taken from GameUtil.getElapsedTime(); types 4, 7 and 10 and the main menu measure their
     * timers from it.
     */
    private long startTime;
    private BitmapFont font;
    private SpriteSheet titleImage;
    private MenuItem textBox;

    /**
     * Number of main-menu rows that fit on screen, at least 1; a value of 1 switches the menu to
     * its single-row layout.
     */
    private int visibleRows;
    /**
     * First main-menu row shown. handleKey keeps selected between scrollTop and scrollTop +
     * visibleRows - 1.
     */
    private int scrollTop;

    /**
     * Highlighted main-menu item, 0 to 8, or the focused row (0 or 1) on the sound screens.
     */
    private int selected;
    /**
     * True when the height leaves room for the title image above the level-select panel. It then
     * also moves that panel down to two thirds of the height.
     */
    private boolean wideLayout;
    /**
     * Picks the hard-mode heading on type 5 and the second block of five score entries.
     */
    private boolean hardMode;

    private MenuItem messageBox;
    private MenuItem secondBox;
    /**
     * Top of messageBox on the scrolling types. The level select reuses it as the index of the
     * chosen stage.
     */
    private int scrollY;
    private int secondY;
    /**
     * One-shot flag. On type 10 it keeps the intro music from restarting on every update after 500
     * ms.
     */
    private boolean introDone;
    // -69 marks that no key is waiting to be handled
    private int pendingKey;
    
    /**
     * Cast to GameSwitcher on most paths and to LevelScreen on the second sound row, so those
     * paths need the host to be that class.
     */
    private ScreenHost screenManager;
    private int[] cheatCode;
    /**
     * How many cheatCode entries have matched so far. setScene resets it to 0 each time the main
     * menu is built.
     */
    private int cheatIndex;

    /**
     * Stores the host, type and parameter, sets the key sentinel and builds the scene at once, so
     * the screen can be painted straight after construction.
     */
    public MenuScreen(ScreenHost screenManager, int type, int screenParam) {
        // Up up down down left right left right 5 7 3. The arrows arrive in the slots of 2, 8, 4
        // and 6, as GameCanvas turns their game actions into those digits.
        this.cheatCode = new int[]{9, 9, 15, 15, 11, 13, 11, 13, 12, 14, 10};
        this.pendingKey = -69;
        if (this.screenManager == null) {
            this.screenManager = screenManager;
        }
        this.screenType = type;
        option = screenParam;
        setScene(screenManager);
    }

    /**
     * Rebuilds all per-type state from the current screenType: shared font and title sprite, row
     * count and layout flag, then the type's panels, boxes and music, and last the two soft-key
     * labels.
     */
    public final void setScene(ScreenHost host) {
        font = GameHelper.menuFont;
        ResourceCache.disableEntry(1, false);
        ResourceCache.disableEntry(0, false);
        titleImage = GameUtil.getSprite(3);
        // Drops any panel or text box left from an earlier type. Only the ones the branch below
        // creates remain.
        if (panel != null) {
            panel = null;
        }
        if (textBox != null) {
            textBox = null;
        }
        // Timers and the one-shot flag start over, so a rebuilt timed screen runs its sequence
        // from the beginning.
        startTime = 0L;
        introDone = false;
        // Two thirds of the usable height, minus room for the two arrow sprites, divided by the
        // row pitch that paint uses. Example: height 300, arrow 10, font 12 and border 4 give (200
        // - 24) / (18 + 8 + 2) = 6 rows.
        visibleRows = ((GameUtil.getUsableHeight() << 1) / 3 - (GameUtil.getSprite(164).getImageHeight() + 2 << 1)) / (font.getHeight() + 6 + (GameUtil.getSprite(82).getImageHeight() << 1) + 2);
        // A screen too short for one full row would give 0, which would hide every menu item, so
        // the floor is 1.
        if (visibleRows == 0) {
            visibleRows = 1;
        }
        // Needs the border twice, plus a third of the height, plus the larger of 14 font lines and
        // 11 lines plus the stage image (sprite 244).
        wideLayout = GameUtil.getUsableHeight() >= (GameUtil.getSprite(82).getImageHeight() << 1) + GameUtil.getUsableHeight() / 3 + Math.max(font.getHeight() * 14, font.getHeight() * 11 + GameUtil.getSprite(244).getImageHeight());
        switch (screenType) {
            case 0 -> {
                cheatIndex = 0;
                SaveData save;
                (save = ((GameSwitcher) screenManager).save).stats.lives = save.stats.baseLives;
                Rect rect = new Rect();
                rect.width = 140;
                rect.height = font.getHeight() + 6;
                // Panel centred at three quarters of the height, but pushed down to 25 pixels
                // below the title image if that would overlap it. Example: height 200 and title
                // 140 give 150 - 9, raised to 165.
                rect.y = GameUtil.getUsableHeight() * 3 / 4 - rect.height / 2;
                if (rect.y < titleImage.getImageHeight() + 25) {
                    rect.y = titleImage.getImageHeight() + 25;
                }
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
                selected = 0;
                scrollTop = 0;
                ((GameSwitcher) screenManager).musicTrack = -1;
            }
            case 6 -> {
                // The level select offers stages 0 to maxStage; handleKey wraps scrollY within
                // that range.
                option = ((GameSwitcher) screenManager).save.maxStage;
                scrollY = 0;
                Rect rect = new Rect();
                rect.width = 160;
                rect.height = 184;
                rect.y = wideLayout ? (GameUtil.getUsableHeight() << 1) / 3 - rect.height / 2 : GameUtil.getUsableHeight() / 2 - rect.height / 2;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
            }
            case 8 -> {
                GameUtil.createScreenRect();
                messageBox = new MenuItem(GameUtil.getString(176), GameUtil.getScreenWidth(), font);
                // Scrolling starts with the text just below the bottom edge, and update then moves
                // it up one pixel per tick.
                scrollY = GameUtil.getUsableHeight();
                GameUtil.playMusic(137, -1, false);
            }
            case 9 -> {
                GameUtil.createScreenRect();
                messageBox = new MenuItem(GameUtil.getString(175), GameUtil.getScreenWidth(), font);
                secondBox = new MenuItem(GameUtil.getString(168), GameUtil.getScreenWidth(), font);
                scrollY = GameUtil.getUsableHeight();
                // The second box starts 50 pixels below the first. It stays still until the first
                // box has risen to half the height.
                secondY = scrollY + 50;
                GameUtil.playMusic(134, -1, false);
            }
            case 15,1,2 -> {
                Rect screenRect = new Rect(GameUtil.createScreenRect());
                // frameRect is the same object as screenRect. The inset moves x by the border
                // width and y by the border height, then width and height shrink by twice those
                // offsets, so the margins are equal. Example: 0,0,240,320 with border 4 and 6
                // gives 4,6,232,308.
                Rect frameRect = screenRect;
                screenRect.x += GameUtil.getSprite(82).getBorderWidth();
                frameRect.y += GameUtil.getSprite(82).getImageHeight();
                frameRect.width -= frameRect.x << 1;
                frameRect.height -= frameRect.y << 1;
                panel = new Frame(frameRect, 82, 83, 84, false, 0);
                // The text box fills the panel's inner rect, with 16777215 (white, 0xFFFFFF) text.
                textBox = new MenuItem(frameRect, 16777215, 0, font);
                if (screenType == 1) {
                    textBox.setText(GameUtil.getString(170));
                } else if (screenType == 15) {
                    textBox.setText(GameUtil.getString(168));
                } else {
                    textBox.setText("\u5173\u4e8e\n\n\u6e38\u620f\u5f00\u53d1\u5546:ACME\n\u5ba2\u670d\u7535\u8bdd:000-00000000\n\u5ba2\u670dE-mail:\nsupport@acme.example");
                }
            }
            case 3 -> {
                Rect rect = new Rect();
                rect.width = 128;
                rect.height = 78;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                rect.y = GameUtil.getUsableHeight() / 2 - rect.height / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
            }
            case 17 -> {
                Rect rect = new Rect();
                rect.width = 160;
                rect.height = 78;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                rect.y = GameUtil.getUsableHeight() / 2 - rect.height / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
            }
            case 4 -> {
                Rect rect = new Rect();
                rect.width = 160;
                rect.height = 161;
                rect.y = GameUtil.getUsableHeight() / 2 - rect.height / 2;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
                // Type 4 starts its timer, clears the host's recorded track and plays track 135
                // with the argument 1.
                startTime = GameUtil.getElapsedTime();
                choice = 1;
                ((GameSwitcher) screenManager).musicTrack = -1;
                GameUtil.playMusic(135, 1, false);
            }
            case 5 -> {
                // Difficulty 1 in the save selects the hard-mode heading and the upper score
                // block.
                hardMode = ((GameSwitcher) screenManager).save.difficulty == 1;
                Rect rect = new Rect();
                rect.width = 160;
                rect.height = 161;
                rect.y = GameUtil.getUsableHeight() / 2 - rect.height / 2;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
                choice = 1;
            }
            case 16 -> {
                Rect rect = new Rect();
                rect.width = 160;
                rect.height = 161;
                rect.y = GameUtil.getUsableHeight() / 2 - rect.height / 2;
                rect.x = GameUtil.getScreenWidth() / 2 - rect.width / 2;
                panel = new Frame(rect, 82, 83, 84, false, 0);
                choice = 1;
                // Option 1 shows the first question and any other option shows the second;
                // handleKey reads option the same way to pick the destination.
                messageBox = new MenuItem(option == 1 ? "\u8fd4\u56de\u4e3b\u83dc\u5355?" : "\u9000\u51fa\u6e38\u620f?", GameUtil.getScreenWidth(), font);
            }
            case 10 -> {
                startTime = GameUtil.getElapsedTime();
                // The music stops and musicId is cleared, so the track that plays after 500 ms
                // starts fresh.
                GameUtil.stopMusic(false);
                GameUtil.musicId = -1;
            }
            case 7 -> startTime = GameUtil.getElapsedTime();
        }
        // Soft-key labels: none on types 0, 7 and 10; only the title label on 8, 9, 17 and 4; only
        // the status label on 1, 2 and 3; both on the remaining types (5, 6, 15, 16).
        if (screenType == 0 || screenType == 7 || screenType == 10) {
            GameUtil.setStatus(null);
            GameUtil.setTitle(null);
        } else if (screenType == 8) {
            GameUtil.setStatus(null);
            GameUtil.setTitle("\u8df3\u8fc7");
        } else if (screenType == 9) {
            GameUtil.setStatus(null);
            GameUtil.setTitle("\u7ee7\u7eed");
        } else if (screenType == 17) {
            GameUtil.setStatus(null);
            GameUtil.setTitle("\u786e\u5b9a");
        } else if (screenType == 3 || screenType == 2 || screenType == 1) {
            GameUtil.setStatus("\u8fd4\u56de");
            GameUtil.setTitle(null);
        } else if (screenType == 4) {
            GameUtil.setStatus(null);
            GameUtil.setTitle("\u786e\u5b9a");
        } else {
            GameUtil.setStatus("\u8fd4\u56de");
            GameUtil.setTitle("\u786e\u5b9a");
        }
    }

    @Override
    public final void paint(Graphics g) {
        String[] numLabels;
        g.setColor(0);
        g.fillRect(0, 0, GameUtil.getScreenWidth(), GameUtil.getUsableHeight());
        switch (screenType) {
            case 0 -> {
                String[] menuItems = new String[]{"\u5f00\u59cb", "\u9009\u9879", "ACME\u8fbe\u4eba\u5802", "QQ\u6e38\u620f\u4e2d\u5fc3", "QQ\u793e\u533a", "\u79ef\u5206\u699c\u5355", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
                // Multi-row layout: title above the upper third, an up arrow, the visible window
                // of rows, then a down arrow below the last row.
                if (visibleRows > 1) {
                    titleImage.drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 3 - titleImage.getImageHeight(), 0, 17);
                    int itemY = GameUtil.getUsableHeight() / 3 + GameUtil.getSprite(82).getImageHeight() + 2 + GameUtil.getSprite(164).getImageHeight();
                    int panelX = panel.getBounds().x;
                    GameUtil.getSprite(164).drawFrame(g, GameUtil.getScreenWidth() / 2, itemY - (GameUtil.getSprite(164).getImageHeight() + GameUtil.getSprite(82).getImageHeight()), 0, 3);
                    // Only rows scrollTop to scrollTop + visibleRows - 1 are drawn. The step per
                    // row equals the pitch used to compute visibleRows, so the window fits the
                    // space that was measured.
                    for (int row = scrollTop; row < scrollTop + visibleRows; row++) {
                        panel.setPosition(panelX, itemY);
                        panel.draw(g, row == selected);
                        font.drawString(g, menuItems[row], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - font.getHeight() / 2, 17);
                        itemY += panel.getBounds().height + (GameUtil.getSprite(82).getImageHeight() << 1) + 2;
                    }
                    GameUtil.getSprite(164).drawFrame(g, GameUtil.getScreenWidth() / 2, itemY - 2, 1, 3);
                } else {
                    // Single-row layout: a fixed panel with arrows at both sides, showing only the
                    // selected item's label.
                    titleImage.drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 3 - titleImage.getImageHeight() / 2, 0, 17);
                    panel.draw(g, false);
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + panel.getBounds().height / 2, 2, 3);
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + panel.getBounds().height / 2, 3, 3);
                    font.drawString(g, menuItems[selected], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - font.getHeight() / 2, 17);
                }
            }
            case 1 -> {
                panel.draw(g, false);
                textBox.paint(g);
            }
            case 2 -> {
                panel.draw(g, false);
                textBox.paint(g);
            }
            case 3 -> {
                panel.draw(g, false);
                int labelHeight = font.getHeight();
                font.drawString(g, "\u58f0\u97f3", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + 5, 17);
                if (selected == 0) {
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + 5 + labelHeight, 2, 3);
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + 5 + labelHeight, 3, 3);
                }
                // getSoundMode indexes the two toggle labels; the handlers keep it at 0 or 1.
                font.drawString(g, toggleLabels[GameUtil.getSoundMode()], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + 5 + 5 + labelHeight, 17);
                SaveData2 prefs = (SaveData2) screenManager.getValue("SavePrefs");
                // Arrows on the second row appear only when highestLevel is above 1, the same
                // condition under which handleKey lets focus move there.
                if (prefs.highestLevel > 1 && selected != 0) {
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + 6 + labelHeight * 3 + labelHeight / 2, 2, 3);
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + 6 + labelHeight * 3 + labelHeight / 2, 3, 3);
                }
            }
            case 4 -> {
                panel.draw(g, false);
                font.drawString(g, "\u6e38\u620f\u7ed3\u675f", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - font.getHeight() / 2, 17);
            }
            case 5 -> {
                panel.draw(g, false);
                if (!hardMode) {
                    font.drawString(g, "NEW GAME", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - (font.getHeight() * 3 - 2), 3);
                } else {
                    font.drawString(g, "HARD MODE", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - (font.getHeight() * 3 - 2), 3);
                }
                font.drawString(g, "OVERWRITE", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - 5, 3);
                font.drawString(g, "SAVE?", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 - 5 + font.getHeight() + 2, 3);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2), 2, 3);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2), 3, 3);
                // Only type 5 draws choice on this panel; type 4 flips choice but never shows it.
                font.drawString(g, choice == 1 ? "CONTINUE" : "CANCEL", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2), 3);
            }
            case 6 -> {
                if (wideLayout) {
                    titleImage.drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 3 - titleImage.getImageHeight(), 0, 17);
                }
                panel.draw(g, false);
                numLabels = new String[]{"1.\u4e1b\u6797", "2.\u5b9e\u9a8c\u5ba4", "3.\u7011\u5e03", "4.\u6d77\u6e2f", "5.\u5bfc\u5f39\u57fa\u5730", "6.\u5e02\u533a", "7.\u9ed1\u8272\u6bd2\u86c7"};
                int[] stageImages = new int[]{244, 245, 246, 247, 248, 249, 250};
                font.drawString(g, "\u9009\u5173", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + font.getHeight() / 2, 17);
                // scrollY indexes both the stage images and the stage names, so it must stay below
                // 7.
                GameUtil.getSprite(stageImages[scrollY]).drawFrame(g, panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2, 0, 3);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + panel.getBounds().height - font.getHeight(), 2, 3);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + panel.getBounds().height - font.getHeight(), 3, 3);
                font.drawString(g, numLabels[scrollY], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height - font.getHeight() * 3 / 2, 17);
            }
            case 7 -> {
                // Timeline: white for the first 2000 ms, and from 200 ms on one of sprites 160 to
                // 163, each held 200 ms, the last until 2000 ms. update leaves for gs_Sound once
                // 2000 ms have passed.
                long elapsed = GameUtil.getElapsedTime() - startTime;
                if (elapsed < 2000L) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
                }
                if (elapsed >= 200L) {
                    if (elapsed < 400L) {
                        GameUtil.getSprite(160).drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 2, 0, 3);
                    } else if (elapsed < 600L) {
                        GameUtil.getSprite(161).drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 2, 0, 3);
                    } else if (elapsed < 800L) {
                        GameUtil.getSprite(162).drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 2, 0, 3);
                    } else if (elapsed < 2000L) {
                        GameUtil.getSprite(163).drawFrame(g, GameUtil.getScreenWidth() / 2, GameUtil.getUsableHeight() / 2, 0, 3);
                    }
                }
            }
            case 10 -> {
                try {
                    // titleTop matches where the main menu draws its title in either layout, so
                    // the image ends where the menu shows it.
                    int titleTop = visibleRows > 1
                            ? GameUtil.getUsableHeight() / 3 - titleImage.getImageHeight()
                            : GameUtil.getUsableHeight() / 3 - titleImage.getImageHeight() / 2;
                    long elapsed = GameUtil.getElapsedTime() - startTime;
                    // Distance from titleTop to vertical centre, capped so the image can't pass
                    // the bottom edge.
                    int travel = GameUtil.getUsableHeight() / 2 - titleImage.getImageHeight() / 2 - titleTop;
                    if (travel > GameUtil.getUsableHeight() - titleImage.getImageHeight()) {
                        travel = GameUtil.getUsableHeight() - titleImage.getImageHeight();
                    }
                    // For the first 3 s the title sits centred, then it rises linearly back to
                    // titleTop over the next 3 s. Example: at 4500 ms the offset is (3000 - 1500)
                    // * travel / 3000, half of travel.
                    if (elapsed < 3000) {
                        titleImage.drawFrame(g, GameUtil.getScreenWidth() / 2, titleTop + travel, 0, 17);
                    } else {
                        int drop = (int) ((3000 - (elapsed - 3000)) * travel / 3000);
                        titleImage.drawFrame(g, GameUtil.getScreenWidth() / 2, titleTop + drop, 0, 17);
                    }
                } catch (Exception e) {
                }
            }
            case 8 -> messageBox.drawAt(g, 0, scrollY, 20);
            case 9 -> {
                messageBox.drawAt(g, GameUtil.getScreenWidth() / 2, scrollY, 17);
                GameUtil.getUsableHeight();
                secondBox.drawAt(g, GameUtil.getScreenWidth() / 2, secondY, 17);
            }
            case 15 -> {
                panel.draw(g, false);
                textBox.paint(g);
            }
            case 16 -> {
                panel.draw(g, false);
                messageBox.drawAt(g, GameUtil.getScreenWidth() / 2, panel.getBounds().y + panel.getBounds().height / 2 - 5 - font.getHeight() / 2, 17);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2) - 10, 2, 3);
                GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2) - 10, 3, 3);
                // choice indexes yesNoLabels; the handlers keep it at 0 or 1.
                font.drawString(g, yesNoLabels[choice], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + panel.getBounds().height / 2 + (font.getHeight() * 3 - 2) - font.getHeight() / 2 - 10, 17);
            }
            case 17 -> {
                panel.draw(g, false);
                int labelHeight = font.getHeight();
                font.drawString(g, "\u58f0\u97f3", panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + 5, 17);
                if (selected == 0) {
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x, panel.getBounds().y + 5 + labelHeight, 2, 3);
                    GameUtil.getSprite(164).drawFrame(g, panel.getBounds().x + panel.getBounds().width, panel.getBounds().y + 5 + labelHeight, 3, 3);
                }
                font.drawString(g, toggleLabels[GameUtil.getSoundMode()], panel.getBounds().x + panel.getBounds().width / 2, panel.getBounds().y + 5 + 5 + labelHeight, 17);
            }
        }
    }

    @Override
    public final void update() {
        if (pendingKey != -69) {
            handleKey(pendingKey);
            pendingKey = -69;
        }
        long elapsed;
        switch (screenType) {
            case 0 -> {
                // The main menu restarts its half-second timer whenever it runs out.
                if (GameUtil.getElapsedTime() - startTime > 500L) {
                    startTime = GameUtil.getElapsedTime();
                }
            }
            case 7 -> {
                elapsed = GameUtil.getElapsedTime() - startTime;
                if (elapsed > 2000L) {
                    screenManager.showMessage("gs_Sound");
                }
            }
            case 8 -> {
                // One pixel per tick; the scene ends once the text's bottom is above the top edge.
                // Example: height 320 and text 500 take 821 ticks.
                scrollY--;
                if (scrollY + messageBox.contentHeight < 0) {
                    screenManager.showMessage("gs_Splash");
                }
            }
            case 9 -> {
                GameUtil.getUsableHeight();
                int msgHeight = messageBox.contentHeight;
                // First phase: only messageBox rises, until its bottom reaches the middle. Then
                // both rise; the first box stops when fully off the top, and the screen ends when
                // the second box has left.
                if (scrollY + msgHeight > GameUtil.getUsableHeight() / 2) {
                    scrollY--;
                } else {
                    if (!introDone) {
                        introDone = true;
                    }
                    if (scrollY + msgHeight > 0) {
                        scrollY--;
                    }
                    secondY--;
                }
                if (secondY + secondBox.contentHeight < 0) {
                    screenManager.getValue("SavePrefs");
                    screenManager.showMessage("gs_Splash");
                }
            }
            case 10 -> {
                elapsed = GameUtil.getElapsedTime() - startTime;
                // Intro music starts once, half a second in; the screen switches to the main menu
                // after 6 s, when the title has reached its menu position.
                if (elapsed > 500L && !introDone) {
                    GameUtil.playMusic(133, 1, false);
                    introDone = true;
                }
                if (elapsed > 6000L) {
                    screenManager.showMessage("gs_Menu");
                }
            }
        }
    }

    @Override
    public final void start() { }

    @Override
    public final void stop() {
        if (screenType == 9) {
            GameUtil.playMusic(134, -1, false);
        }
    }

    @Override
    public final boolean keyDown(int key) {
        pendingKey = key;
        return true;
    }

    /**
     * Handles one key for the current type. Key 7 first runs the shared back step, then the type's
     * own branch still runs. The result says whether the key was used, but update ignores it.
     */
    private boolean handleKey(int key) {
        String splashScene = "gs_Splash";
        SaveData2 prefs = (SaveData2) screenManager.getValue("SavePrefs");
        // Key 7 leaves every type except 13, 8 and 17: type 9 and type 4 go to the splash, type 16
        // with a nonzero option to the pause menu, the rest to the main menu. On type 0 it does
        // nothing here.
        if (key == 7
                && screenType != 13
                && screenType != 8
                && screenType != 17) {
            if (screenType == 9) {
                screenManager.showMessage(splashScene);
            } else if (screenType == 16 && option != 0) {
                screenManager.showMessage("ss_PauseMenu");
            } else if (screenType == 4) {
                screenManager.showMessage(splashScene);
            } else if (screenType != 0) {
                screenManager.showMessage("gs_Menu");
            }
        }
        switch (screenType) {
            case 0 -> {
                // On the main menu key 7 loads the shop view's images, switches to page 103 and
                // clears held keys, the same steps as confirming the quit dialog.
                if (key == 7) {
                    GameHelper.gameView.loadImages();
                    GameHelper.pageIndex = 103;
                    GameHelper.clearKeys();
                } else if (key == 4 || key == 12) {
                    switch (selected) {
                        case 0 -> {
                            // Copies maxStage from the stored save, read from record 0, into the
                            // running save before the level select uses it as its upper bound.
                            SaveData save = new SaveData();
                            try {
                                // A missing or unreadable record is ignored, so the level select
                                // opens with the stages already unlocked in this run.
                                save.fromBytes(Frame.loadRecord(0));
                                save.resetLocal();
                                ((GameSwitcher) screenManager).save.maxStage = save.maxStage;
                            } catch (Exception e) {
                            }
                            // The scene switches before the music stops.
                            screenManager.showMessage("gs_LevelSelect");
                            GameUtil.stopMusic(false);
                            return true;
                        }
                        case 1 -> {
                            screenManager.showMessage("gs_Options");
                            return true;
                        }
                        case 6 -> {
                            screenManager.showMessage("gs_Help");
                            return true;
                        }
                        case 7 -> {
                            screenManager.showMessage("gs_About");
                            return true;
                        }
                        case 8 -> {
                            screenManager.showMessage("gs_QuitConfirm");
                            return true;
                        }
                        case 4 -> {
                            GameHelper.gameView.startBoxTimer();
                            return true;
                        }
                        case 3 -> {
                            GameHelper.gameView.setCallback(GameHelper.gameView.gameCenterUrl, 1);
                            GameHelper.pageIndex = 106;
                            return true;
                        }
                        case 2 -> {
                            // The page is set to -106 first, so it is passed as the return page
                            // when achievement info goes to the shop view and page 104 is shown.
                            GameHelper.pageIndex = -106;
                            Achievements.initHeroImages();
                            if (Achievements.hasUnclaimed()) {
                                int score = Achievements.getTotalScore();
                                String[] unclaimedHonors = Achievements.claimBestHonors();
                                GameHelper.gameView.setRequestInfo(score, unclaimedHonors, GameHelper.pageIndex);
                                GameHelper.pageIndex = 104;
                            }
                            return true;
                        }
                        case 5 -> {
                            // Resets the shop view's paging, sets a 15000 ms timeout and clears
                            // the old response before request 2005. A failed request is ignored,
                            // and the page still switches to 105.
                            ShopScreen shopView = GameHelper.gameView;
                            shopView.callbackCode = 1;
                            shopView.scrollOffset = 0;
                            shopView.elapsedTime = 15000L;
                            shopView.responseInfo = null;
                            try {
                                shopView.mbox.requestData(2005);
                            } catch (Exception e) {
                            }
                            shopView.lastTime = System.currentTimeMillis();
                            GameHelper.pageIndex = 105;
                            return true;
                        }
                    }
                } else if ((key == 0 || key == 9) && visibleRows > 1 || key == 2 || key == 11) {
                    selected--;
                    if (selected < scrollTop) {
                        scrollTop--;
                    }
                    // Wrapping from the first item jumps to the last (8) and puts it on the
                    // window's bottom row. Example: 6 visible rows give scrollTop 3, showing items
                    // 3 to 8.
                    if (selected < 0) {
                        selected = 8;
                        scrollTop = selected - (visibleRows - 1);
                    }
                } else if ((key == 1 || key == 15) && visibleRows > 1 || key == 3 || key == 13) {
                    selected++;
                    if (selected >= scrollTop + visibleRows) {
                        scrollTop++;
                    }
                    if (selected == 9) {
                        selected = 0;
                        scrollTop = 0;
                    }
                }
                return false;
            }
            case 3 -> {
                // First row: each sideways key changes the sound mode. With two labels, stepping
                // down from 0 wraps to 1 and stepping up works modulo 2, so either key flips the
                // mode.
                if (selected == 0) {
                    if (key == 2 || key == 11) {
                        GameUtil.setSoundMode(GameUtil.getSoundMode() == 0
                                ? toggleLabels.length - 1
                                : GameUtil.getSoundMode() - 1);
                    } else if (key == 3 || key == 13) {
                        GameUtil.setSoundMode((GameUtil.getSoundMode() + 1) % toggleLabels.length);
                    }
                    if (key == 2 || key == 3 || key == 11 || key == 13) {
                        ((Boolean) screenManager.getValue("dushEngineSuxx0rz")).booleanValue();
                        prefs = (SaveData2) screenManager.getValue("SavePrefs");
                        // The sound mode goes into the preferences record, which is saved straight
                        // away. A failed save is ignored.
                        prefs.soundMode = GameUtil.getSoundMode();
                        try {
                            Frame.saveRecord(1, prefs.toBytes());
                        } catch (Exception e) {
                        }
                        return true;
                    }
                } else if (key == 2 || key == 3 || key == 11 || key == 13) {
                    boolean isTrialVersion = (Boolean) screenManager.getValue("dushEngineSuxx0rz");
                    SaveData2 savedPrefs = (SaveData2) screenManager.getValue("SavePrefs");
                    try {
                        Frame.saveRecord(1, savedPrefs.toBytes());
                    } catch (Exception e) {
                    }
                    if (GameUtil.getSoundMode() == 1 && !isTrialVersion) {
                        int levelIndex = ((LevelScreen) screenManager).getLevelIndex();
                        int[] musicIds = new int[]{139, 139, 140, 141, 141, 136, 142, 143, 136, 144, 144, 136, 145, 145, 145, 138};
                        if (musicIds[levelIndex] != -1) {
                            GameUtil.playMusic(musicIds[levelIndex], -1, false);
                        }
                        ((LevelScreen) screenManager).switcher.musicTrack = musicIds[levelIndex];
                    }
                }
                // Vertical keys switch between the two rows, but only once highestLevel is above
                // 1; otherwise focus stays on the first row.
                if ((key == 0 || key == 9 || key == 1 || key == 15) && prefs.highestLevel > 1) {
                    if (selected == 0) {
                        selected = 1;
                    } else {
                        selected = 0;
                    }
                }
                return false;
            }
            case 1 -> {
                textBox.keyPressed(key);
                return false;
            }
            case 2 -> {
                textBox.keyPressed(key);
                return false;
            }
            case 4 -> {
                if (key == 2 || key == 3 || key == 11 || key == 13) {
                    // Sideways keys flip choice. Keys 12, 4 and 5 check for unclaimed
                    // achievements: if there are some, their info goes to the shop view with the
                    // current page and page 104 opens; if not, the splash shows.
                    choice = choice == 1 ? (byte) 0 : (byte) 1;
                    return true;
                }
                if (key == 12 || key == 4 || key == 5) {
                    if (Achievements.hasUnclaimed()) {
                        int score = Achievements.getTotalScore();
                        String[] unclaimedHonors = Achievements.claimBestHonors();
                        GameHelper.gameView.setRequestInfo(score, unclaimedHonors, GameHelper.pageIndex);
                        GameHelper.pageIndex = 104;
                    } else {
                        screenManager.showMessage(splashScene);
                    }
                    return true;
                }
                return false;
            }
            case 5 -> {
                if (key == 2 || key == 3 || key == 11 || key == 13) {
                    choice = choice == 1 ? (byte) 0 : (byte) 1;
                    return true;
                }
                if (key == 4 || key == 12) {
                    if (choice == 0) {
                        screenManager.showMessage("gs_Menu");
                        return true;
                    }
                    SaveData save = ((GameSwitcher) screenManager).save;
                    prefs = (SaveData2) screenManager.getValue("SavePrefs");
                    // Places the score in this difficulty's five entries, kept in descending
                    // order. Example: [500,400,300,200,100] with 350 gives [500,400,350,300,200],
                    // and the last score is dropped. An equal score is placed below the existing
                    // one. Nothing changes if the score beats none.
                    int startIndex = hardMode ? 5 : 0;
                    int slot = startIndex;
                    // insert the score into this difficulty's five-entry table
                    while (slot < startIndex + 5) {
                        if (save.stats.score > prefs.entries[slot].score) {
                            for (int shift = startIndex + 5 - 1; shift > slot; shift--) {
                                prefs.entries[shift].score = prefs.entries[shift - 1].score;
                                prefs.entries[shift].name = prefs.entries[shift - 1].name;
                            }
                            prefs.entries[slot].score = save.stats.score;
                            prefs.entries[slot].name = save.playerName;
                            break;
                        }
                        slot++;
                    }
                    // Score and name are read before the save is reset, renamed and written to
                    // record 0. A failed write is ignored, and the next scene still opens.
                    save.reset();
                    save.difficulty = 0;
                    save.playerName = "A  ";
                    try {
                        Frame.saveRecord(0, save.toBytes());
                    } catch (Exception e) {
                    }
                    // Players past level 2 go to the unlock screen; the rest go to name entry.
                    if (prefs.highestLevel > 2) {
                        screenManager.showMessage("gs_Unlockitems");
                    } else {
                        screenManager.showMessage("gs_InputName");
                    }
                    return true;
                }
                return false;
            }
            case 6 -> {
                if (key == 2 || key == 3 || key == 11 || key == 13) {
                    // Sideways keys step through 0 to option with wraparound. Example: with option
                    // 3, left from 0 gives 3 and right from 3 gives 0.
                    scrollY += key == 2 || key == 11 ? -1 : 1;
                    if (scrollY < 0) {
                        scrollY = option;
                    } else if (scrollY > option) {
                        scrollY = 0;
                    }
                    return true;
                }
                if (key == 12 || key == 4 || key == 5) {
                    Achievements.unlockedMask = 0;
                    ((Boolean) screenManager.getValue("JUSTWARPED")).booleanValue();
                    // Maps the chosen index to a stage number; example: index 2 starts stage 4.
                    // Score and both weapon values are reset, and the fire delay goes to 250.
                    int[] stageIds = new int[]{1, 3, 4, 7, 8, 10, 13};
                    SaveData save = ((GameSwitcher) screenManager).save;
                    save.stage = stageIds[scrollY];
                    save.stats.altDifficulty = 0;
                    save.stats.difficulty = 0;
                    save.stats.fireDelay = 250;
                    save.stats.score = 0L;
                    // Purchase 3 adds 20 to the base lives, stored as a byte. Example: 3 base
                    // lives give 23.
                    if (GameHelper.gameView.isPurchased(3)) {
                        save.stats.lives = (byte) (save.stats.baseLives + 20);
                    }
                    // Purchase 4 sets both weapons and a 300 ms fire delay, both in the shop's
                    // values and in the save.
                    if (GameHelper.gameView.isPurchased(4)) {
                        int[] optionValues = GameHelper.gameView.optionValues;
                        optionValues[0] = 7;
                        optionValues = GameHelper.gameView.optionValues;
                        optionValues[1] = 3;
                        save.stats.altDifficulty = 7;
                        save.stats.difficulty = 3;
                        save.stats.fireDelay = 300;
                    }
                    // Music stops with the argument true before the level scene is requested.
                    GameUtil.stopMusic(true);
                    screenManager.showMessage("level");
                    return true;
                }
                return false;
            }
            case 8 -> {
                // Types 8, 9 and 10 can be skipped with a confirm key; these branches fall through
                // to the final return of true.
                if (key == 12 || key == 4 || key == 5) {
                    screenManager.showMessage(splashScene);
                }
            }
            case 9 -> {
                if (key == 4 || key == 12 || key == 5) {
                    screenManager.showMessage(splashScene);
                }
            }
            case 10 -> {
                if (key == 4 || key == 12) {
                    screenManager.showMessage("gs_Menu");
                }
            }
            case 15 -> {
                textBox.keyPressed(key);
                return false;
            }
            case 16 -> {
                // Keys 2 and 11 step choice down and wrap; keys 3 and 13 step it up modulo the
                // number of labels. With two labels both keys flip between 0 and 1.
                if (key == 2 || key == 11) {
                    choice = (byte) (choice - 1);
                    if (choice < 0) {
                        choice = (byte) (yesNoLabels.length - 1);
                    }
                    return true;
                }
                if (key == 3 || key == 13) {
                    choice = (byte) ((choice + 1) % yesNoLabels.length);
                    return true;
                }
                if (key == 12 || key == 4 || key == 5) {
                    // Choice 0 goes back where the dialog came from: main menu for option 0, pause
                    // menu otherwise. Choice 1 goes to the splash for option 1. For option 0 or 2
                    // it enables random mode and opens shop page 103.
                    if (choice == 0) {
                        if (option == 0) {
                            screenManager.showMessage("gs_Menu");
                        } else {
                            screenManager.showMessage("ss_PauseMenu");
                        }
                        return true;
                    }
                    if (choice == 1) {
                        if (option == 1) {
                            screenManager.showMessage("gs_Splash");
                        }
                        if (option == 0 || option == 2) {
                            GameHelper.gameView.randomEnabled = true;
                            GameHelper.gameView.loadImages();
                            GameHelper.pageIndex = 103;
                            GameHelper.clearKeys();
                        }
                        return true;
                    }
                }
                return false;
            }
            case 17 -> {
                // Sideways keys flip the sound mode as on type 3, but the mode is saved only when
                // a confirm key sends the player on to the prologue. A failed save is ignored.
                if (key == 2 || key == 3 || key == 11 || key == 13) {
                    if (key == 2 || key == 11) {
                        GameUtil.setSoundMode(GameUtil.getSoundMode() == 0
                                ? toggleLabels.length - 1
                                : GameUtil.getSoundMode() - 1);
                    } else if (key == 3 || key == 13) {
                        GameUtil.setSoundMode((GameUtil.getSoundMode() + 1) % toggleLabels.length);
                    }
                }
                if (key == 12 || key == 4 || key == 5) {
                    prefs = (SaveData2) screenManager.getValue("SavePrefs");
                    prefs.soundMode = GameUtil.getSoundMode();
                    try {
                        Frame.saveRecord(1, prefs.toBytes());
                    } catch (Exception e) {
                    }
                    screenManager.showMessage("gs_Prologue");
                }
            }
        }
        // Types whose branch has no return of its own (8, 9, 10, 17 and any unknown type) report
        // the key as used.
        return true;
    }

    @Override
    public final boolean keyUp(int key) {
        // entering the full key sequence sets the lives to 30
        if (cheatIndex < cheatCode.length) {
            if (key == cheatCode[cheatIndex]) {
                cheatIndex++;
            } else {
                // A wrong key resets the match without counting itself as a new first key.
                cheatIndex = 0;
            }
            // After the full match cheatIndex stays at the length, so the check above stops
            // further matching. The lives are set once, until the main menu is built again.
            if (cheatIndex >= cheatCode.length) {
                SaveData save;
                (save = ((GameSwitcher) screenManager).save).stats.lives = 30;
            }
        }
        return false;
    }

    @Override
    public final void reset() {
        if (screenType == 9) {
            GameUtil.stopMusic(true);
        }
    }
}
