import javax.microedition.lcdui.Graphics;

/**
 * Holds the single active GameScreen in current and forwards paint, keys and update to it,
 * painting black when there is none.
 */
public final class GameSwitcher implements GameScreen, ScreenHost {
	
	
	
	public SaveData save;
	public SaveData2 prefs;	
	public boolean justWarped;	
	
	private boolean musicEnded = false;
	
	public Player3 avatar;
	public int musicTrack;
	public boolean optionsActive;	
	public byte stage;

	private int savedMusicLoops = -1;
	private boolean pendingLoad = false;


	private ScreenHost parent;

	public GameSwitcher() {
		
		prefs = new SaveData2();

		save = new SaveData();
		
		// Default preferences
		prefs.soundMode = 1;
		prefs.highestLevel = 0;
		// Fills all ten score entries so SaveData2.toBytes, which writes exactly ten, has no null
		// names.
		for( int i = 0; i < 10; i++ ) {
			prefs.entries[i].name = "KDE";
			prefs.entries[i].score = 0;
		}
		
		justWarped = false;		
		musicTrack = -1;	
		optionsActive = true;
		stage = 0;
	}

    private boolean creatingLevel = false;

	/* (non-Javadoc)
	 * @see GameScreen#paint(Graphics)
	 */
	public final void paint(Graphics g) {
		if(current != null) {
			current.paint(g);
		}
		else {
			int screenWidth = GameUtil.getScreenWidth();
			int screenHeight = GameUtil.getUsableHeight();
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	/* (non-Javadoc)
	 * @see GameScreen#keyDown(int)
	 */
	public final boolean keyDown(int key) {
		boolean handled = true;
		if(current != null) {
			handled = current.keyDown(key);
			// Returns true whatever the child screen returned, so the key is always treated as
			// consumed while a screen is active.
			return true;
		}
		else {
			return handled;
		}
	}

	/* (non-Javadoc)
	 * @see GameScreen#keyUp(int)
	 */
	public final boolean keyUp(int key) {
		boolean  handled = true;
		if(current != null) {			
			handled = current.keyUp(key);
			return true;
		}
		else {
			return handled;
		}
	}

	/**
	 * Called by the gameloop
	 */
	public final void update() {

		if(current != null) {

			current.update();
		}
	}

	public final void start() {

		// The loop count is kept only if music was still playing when the switcher was started.
		musicEnded = GameUtil.isMusicEnded();
		if (!musicEnded)
			savedMusicLoops = GameUtil.getMusicLoops();
		GameUtil.stopMusic(true);
		if (current != null) {
			current.start();
		}
        else {
            // Another thread may still be building the level in showMessage; wait until
            // creatingLevel clears, then start the new screen. If creation fails, current stays
            // null and nothing is started.
            if (creatingLevel) {
				pendingLoad = true;
                // Block the currently executing thread until the level is created.
                while (creatingLevel) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
                       
                }
                // The level has been created, so it can be started now.
                if (current != null)
                    current.start();
            }
        }
	}

	public final void stop() {

		// pendingLoad is only set when start had to wait for level creation, so the level music
		// starts once in that case, if the level was built and is still the current screen.
		if (pendingLoad && current instanceof LevelScreen && GameUtil.getSoundMode() != 0) {
			pendingLoad = false;
			int[] songs = {139,139,140,141,141,136,142,143,136,144,144,136,145,145,145,138};
			int stage = ((LevelScreen)current).getLevelIndex();
			if (songs[stage] != -1) {
				GameUtil.playMusic(songs[stage], -1, false);
				musicTrack = songs[stage];
			}
		}
		

		if (current != null) {
			current.stop();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see GameScreen#setScene(ScreenHost)
	 */

	public final void setScene( final ScreenHost owner) {
		parent = owner;
		current = new IntroScreen(this);
	}

	public final void showMessage(final String message) {
		// Messages are compared by reference below, so callers must pass the same string literals;
		// a null or empty message leaves screenName unchanged.
		if ((message!= null) && (message != "")) {
			GameHelper.screenName = message;
		}
		if(current != null) {
			current.reset();
			current = null;
		}

	
		try {
			// Level creation is tried up to three times, with extra garbage collection between
			// tries; after the third failure control returns to the parent through refresh.
			if(message == "level") {
				// Before the level is created, the soft key labels give way to the loading text.
				GameCanvas.textVisible = false;
				GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
				
				// Encourage a garbage collection before the level is created to handle gc issues. 
				
				GameUtil.collectGarbage();
				int tries = 0;
				boolean created = false;
			    while (!created && tries < 3) {
					try {
						tries++;
	                    // Block the current thread until creation is complete.
	                    creatingLevel = true;
	                    current = new LevelScreen(this, save.stage, save.level);
	                    creatingLevel = false;
	                    created = true;
					} catch (Throwable e) {
	                    e.printStackTrace();
	                    if (tries == 3)
	                    	refresh();
	                    else
	                    	for (int i = 0; i < 3; i++)
	                    		GameUtil.collectGarbage();
	                 }
	            }
			    // After the last failed try nothing is being built any more.
			    creatingLevel = false;
			}
			else if(message == "gs_Intro") {
				current = new MenuScreen(this, 7, 0);
			}
			else if(message == "gs_NewGame") {
				current = new MenuScreen(this, 5, 0);
			}
			else if(message == "gs_LevelSelect") {
				current = new MenuScreen(this, 6, 0);
			}

			
			else if(message == "gs_InputName") {
				current = new MenuScreen(this, 13, 0);
			}

			else if(message == "gs_SelectCharacter") {
				current = new MenuScreen(this, 14, 0);
			}

			else if(message == "gs_Menu") {
				current = new MenuScreen(this, 0, 0);
			}
			else if(message == "gs_Help") {
				current = new MenuScreen(this, 1, 0);
			}
			else if(message == "gs_About") {
				current = new MenuScreen(this, 2, 0);
			}
			else if(message == "gs_Credits") {
				current = new MenuScreen(this, 15, 0);
			}
			else if(message == "gs_Options") {
				optionsActive = true;
				current = new MenuScreen(this, 3, 0);
			}
			else if(message == "gs_Death") {
				current = new MenuScreen(this, 4, 0);
			}
			else if(message == "gs_Prologue") {
				current = new MenuScreen(this, 8, 0);
			}
			else if(message == "gs_Sound") {
				current = new MenuScreen(this, 17, 0);
			}
			else if(message == "gs_Epilogue") {
				current = new MenuScreen(this, 9, 0);
			}
			else if(message == "gs_Splash") {
				current = new MenuScreen(this, 10, 0);
			}
			
			else if(message == "gs_Highscores") {
				current = new MenuScreen(this, 12, 0);
			}			
			else if(message == "gs_QuitConfirm") {
				current = new MenuScreen(this, 16, 0);
			}
		     
        }
		catch (Throwable e) {
		    refresh();
		}

	}

	
	public final void refresh() {
		GameUtil.stopTimer(1);

		if(current != null) {
			current.reset();
			current = null;
		}
		// Hands control back to the parent after dropping the active screen; parent must have been
		// set through setScene.
		parent.refresh();
	}

	public final Object getValue(final String varName) {
		if (varName == "SaveGame")
			return save;
		if (varName == "SavePrefs")
			return  prefs;		
		if (varName == "JUSTWARPED")
			return new Boolean (justWarped);
		if (varName == "playerStats")
			return save.stats;
		if (varName == "AVATAR")
			return avatar;
		if (varName == "dushEngineSuxx0rz")
			return new Boolean(optionsActive);
		return null;
	}

	GameScreen current = null;


	public final void reset() {

	}

	public final String toString() {
		return "(switcher"
		+ ", m_gameState " + current
		+ ")";
	}
}
