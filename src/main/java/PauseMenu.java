/*
 * Pause screen for a running level: builds a seven-item menu in the lower part of the screen and
 * turns its selections into screen changes through the owning host. Resuming restarts the level's
 * music when sound mode is 1, sets the screen name back to "level" and refreshes the owner. The
 * resume and quit paths cast the owner to LevelScreen, so the menu must be opened by one.
 */
import javax.microedition.lcdui.Graphics;

final class PauseMenu implements GameScreen {
	private ScreenHost owner;
	private OptionMenu2 menu;

    /**
     * The owner is set before setScene, so setScene's own null check finds it already filled.
     */
    public PauseMenu(ScreenHost scene, boolean playerFrozen) {
    	if(owner  == null)
    			owner  = scene;
        setScene(scene);
    }

    public final void setScene( ScreenHost scene) {        
    	GameHelper.screenName = "ss_PauseMenu";

    	if(owner == null) 
    		owner = scene;
        
        

		// The menu starts 60 pixels down but is raised so at least 50 pixels remain below it; with
		// a usable height of 100 it starts at 50.
		int menuTop = 60;

		if ((GameUtil.getUsableHeight() - menuTop) < 50) {
			menuTop = GameUtil.getUsableHeight()-50;			
		}
		

		Rect region = new Rect(GameUtil.createScreenRect());
		region.y += menuTop;
		region.height -= menuTop;

		GameUtil.getScreenWidth();
		menu = new OptionMenu2(region, 0x888888, 0xff00ff, GameHelper.menuFont);
		// The second argument of each item is the value handleKey returns when that item is
		// chosen, matched by the switch in keyDown.
		menu.addItem("继续", 0);
		menu.addItem("商店", 6);
		menu.addItem("QQ社区", 5);
		menu.addItem("帮助", 1);
		menu.addItem("选项", 2);
		menu.addItem("返回主菜单", 3);
		menu.addItem("退出游戏", 4);
		
		GameUtil.setStatus("返回");
		GameUtil.setTitle("确定");		
		// Music stops while paused and is restarted on resume.
		GameUtil.stopMusic(false);

    }


    public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect( 0, 0, GameUtil.getScreenWidth(), GameUtil.getUsableHeight() );
    	
    	
    	
        menu.paint(g, Graphics.TOP | Graphics.HCENTER);

    }

    public final void update() {

        		
    }

    public final void start() {}

    public final void stop() {}

    public final boolean keyDown(int key) {
		// Key 7 resumes at once, whatever item is selected.
		if(key == 7) {
			// Resume the game
			if (GameUtil.getSoundMode() == 1) {	
				final LevelScreen levelOwner = (LevelScreen) owner;
				
				int curLevel = levelOwner.getLevelIndex(); 
				
				// Indexed by level index, so a level index of 16 or more throws; an entry of -1
				// would skip playback but still be stored in musicTrack.
				final int[] songs = {139,139,140,141,141,136,142,143,136,144,144,136,145,145,145,138};
				
				if (songs[curLevel] != -1)
					GameUtil.playMusic(songs[curLevel], -1, false);					
				
				levelOwner.switcher.musicTrack = songs[curLevel];
			}
			GameHelper.screenName = "level";
			owner.refresh();

			return true;
		}
		// Only keys 4, 12 and 5 act on the selection; other keys are passed to the menu and their
		// result is ignored.
		if(key != 4 && key != 12 && key != 5)
			menu.handleKey(key);
		else
			switch(menu.handleKey(key)) {						


			case 0 :
				// Resume the game
				if (GameUtil.getSoundMode() == 1) {	
					final LevelScreen levelOwner = (LevelScreen) owner;
					
					int curLevel = levelOwner.getLevelIndex(); 
					
					final int[] songs = {139,139,140,141,141,136,142,143,136,144,144,136,145,145,145,138};
					
					if (songs[curLevel] != -1)
						GameUtil.playMusic(songs[curLevel], -1, false);					
					
					levelOwner.switcher.musicTrack = songs[curLevel];
				}
				GameHelper.screenName = "level";

				owner.refresh();

				return true;
			case 1 :
				owner.showMessage("gs_Help");

				return true;
			case 2 :
				owner.showMessage("gs_Options");

				return true;
			// quitMode records which quit item led to the confirm screen: 1 for the main-menu
			// item, 2 for the exit item.
			case 3 :
				((LevelScreen) owner).quitMode = 1;
				owner.showMessage("gs_QuitConfirm");

				return true;
			case 4 :
				((LevelScreen) owner).quitMode = 2;
				owner.showMessage("gs_QuitConfirm");

				return true;
			case 5 :
				
				GameHelper.gameView.startBoxTimer();

				return true;
			case 6:
				
				// The current page index is kept in callbackCode before pageIndex is switched.
				GameHelper.gameView.callbackCode = GameHelper.pageIndex;
				GameHelper.pageIndex = 102;
				GameHelper.keyState = 0;
				return true;
			default:
				break;
			}

		return false;		
    }

    public final boolean keyUp(int key) {
        return false;
    }

    public final void reset() {
    }
}
