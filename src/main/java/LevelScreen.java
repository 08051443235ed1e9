/*
 * Runs one side-scrolling level. init loads the level's TileLayer from three map resources, builds
 * the player and places it on the saved spawn pickup. It writes the shared save and prefs records,
 * picks the music and may start an opening cutscene. Each update tick runs player collision,
 * firing, the boss fight, triggers, projectiles, pickups, crumbling blocks, items, carriers and
 * enemies, then moves the camera, and paint draws the same world lists. While activeScreen is set
 * (pause menu, menu or a GameState cutscene), paint, update and keys go to that screen instead.
 * startLeaving starts a one-second exit, after which update writes the next stage and spawn id
 * into switcher.save and asks the switcher for the "level" screen. Timing throughout reads
 * GameUtil timer 1.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen implements GameScreen, ScreenHost, Actionable {
   /**
    * Owner of this screen. init reads the save, prefs, musicTrack and justWarped from it, and
    * update hands it the next screen name when the level is left.
    */
   public GameSwitcher switcher;
   /**
    * The loaded map. It owns every per-level list the tick walks: hazards, crumbleBlocks, springs
    * (carriers), effects (dropped items), enemies, pickups, spawners, platforms and the events
    * vector of projectiles.
    */
   public TileLayer world;
   /**
    * camTarget and camLast are both set to the centre of the player's draw box, in init on the
    * spawn pickup and at the end of each gameplay tick, then passed to followTarget. After either
    * point they hold the same values.
    */
   private int[] camTarget = new int[2];
   private int[] camLast = new int[2];
   /**
    * Set when the runtime's total memory is under 600000 bytes. It lowers the on-screen enemy cap
    * from 5 to 3 in spawnSprite and spawnFromSpawners, and makes init replay the level music even
    * when the track is unchanged.
    */
   private boolean lowMemory;
   /**
    * True from construction until 2000 ms of timer 1 have passed. During that time paint draws the
    * level title band and update runs only the countdown.
    */
   private boolean titleShowing;
   /**
    * Set by startLeaving. While true, update does no gameplay and waits 1000 ms from
    * transitionStart before switching level.
    */
   private boolean leaving;
   /**
    * Timer-1 time at which the title banner or the exit began, -1 when neither is running. keyDown
    * and keyUp swallow keys while it is not -1, and a pickup starts an exit only while it is -1.
    */
   private long transitionStart = -1L;
   /**
    * Recreated by init and by startLeaving, so an exit drops every live particle. paint renders it
    * with the world's draw offset.
    */
   private ParticleSystem particles;
   /**
    * Replaced by advance on every respawn. advance then re-points each enemy and the boss at the
    * new instance, so other code must not keep an old reference.
    */
   Player3 player;
   /**
    * Timer-1 time of the last shot. Starting at 0 means the first shot is held back only while the
    * timer is still within fireDelay of 0.
    */
   private long lastShotTime;
   private boolean shotReady;
   /**
    * Zero-based level: the constructor's level argument minus one. It indexes the music table and
    * the map resource ids, and selects the special cases in init, showMessage and startLeaving.
    */
   protected int levelIndex;
   /**
    * Spawn id for the next level, written by startLeaving and copied to save.level when the exit
    * completes. init later places the player on the pickup whose kind equals it.
    */
   private int nextSpawn;
   /**
    * Next stage number, written by startLeaving (9999 is turned into the following level) and
    * copied to save.stage when the exit completes.
    */
   private int nextStage;
   /**
    * -1 until an inactive boss is activated, then 1. Pickups start an exit only while it is -1, so
    * they stop working once a boss fight has begun.
    */
   private int touchState;
   /**
    * Set by startLeaving. keyDown then ignores movement, attack and weapon keys for the rest of
    * the level.
    */
   private boolean inputLocked;
   /**
    * Timer-1 time at which the player's defeat was first noticed, 0 while alive. Every defeat path
    * writes it only when it is 0, and update calls advance(true) once it is more than 1000 ms old.
    */
   protected long deathTime;
   /**
    * blinkOn and blinkTime drive the rail markers: paint flips blinkOn every 200 ms and draws the
    * markers only while it is false.
    */
   private boolean blinkOn;
   private long blinkTime;
   /**
    * Five world x positions of rails overhead, filled by update in rail order. The first -1 ends
    * the list for paint.
    */
   private int[] markers;
   /**
    * The same object as switcher.save, so weapon, lives, score and stage changes made here reach
    * the shared save.
    */
   private SaveData saveData;
   /**
    * True while the constructor runs init. start() polls it every 50 ms and does not return while
    * it is set.
    */
   private boolean initializing = true;
   private boolean pendingExit = false;
   /**
    * When not null, paint, update and most keys go to this screen and the level is frozen. Set to
    * PauseMenu or MenuScreen by stop, keyDown and showMessage, and to a GameState by playCutscene.
    */
   private GameScreen activeScreen = null;
   /**
    * Set by showMessage while it swaps screens. paint and update do nothing while it is true.
    */
   private boolean busy = false;
   /**
    * Frame of the weapon-swap animation on sprite 232, 0 when idle. keyDown starts it at 1, and
    * drawHud advances it every 150 ms and returns it to 0 on reaching the sprite's frame count.
    */
   private int swapAnimFrame;
   private long swapAnimTime;
   /**
    * Created on the first overlap with an event trigger of kind 0 or 4 to 7, in init or update.
    * The next tick activates it, and advance points it at each new player.
    */
   public BossBattle boss;
   /**
    * Input direction, each of moveX and moveY being -1, 0 or 1. keyDown and keyUp maintain them
    * and getAimDirection turns them into the code sent to player.onEvent.
    */
   private int moveX;
   private int moveY;
   /**
    * The cutscene built by playCutscene. It is also activeScreen while it runs, and refresh puts
    * it back as activeScreen when a pause menu opened over it closes.
    */
   private GameState stateScreen = null;
   /**
    * Time of the last key 4/12 press that sent event 9. A second press less than 300 ms later
    * sends event 10 instead.
    */
   private long lastAttackTime;
   /**
    * Held flags for the diagonal keys 8, 10, 14 and 16, in that index order. A held diagonal stops
    * the straight vertical keys from changing moveY on press and release.
    */
   protected boolean[] keysHeld;
   /**
    * Passed to MenuScreen type 16 when showMessage opens the quit confirmation.
    */
   public int quitMode;

   /**
    * Maps the input direction to codes 0 to 8: 0 none, 1 and 2 for moveY 1 and -1 alone, 3 and 4
    * for moveX -1 and 1 alone, 5 and 6 for moveX -1 with moveY 1 and -1, 7 and 8 for moveX 1 with
    * moveY 1 and -1. For example moveX 1 with moveY -1 gives 8, and moveY 1 alone gives 1.
    */
   public final int getAimDirection() {
      if (this.moveX == 0 && this.moveY == 0) {
         return 0;
      } else if (this.moveX > 0) {
         return this.moveY > 0 ? 7 : (this.moveY < 0 ? 8 : 4);
      } else if (this.moveX < 0) {
         return this.moveY > 0 ? 5 : (this.moveY < 0 ? 6 : 3);
      } else {
         return this.moveY > 0 ? 1 : 2;
      }
   }

   /**
    * The host must be a GameSwitcher; any other ScreenHost makes this cast throw
    * ClassCastException.
    */
   public final void setScene(ScreenHost host) {
      this.switcher = (GameSwitcher)host;
   }

   /**
    * Builds the level state for the one-based level levelIdx. The constructor calls it once with
    * initializing set, and it needs switcher to be assigned already because it reads switcher.save
    * and switcher.prefs. variant is not read here.
    */
   private void init(int levelIdx, int variant) {
      this.markers = new int[5];

      for (int k = 0; k < this.markers.length; k++) {
         this.markers[k] = -1;
      }

      this.swapAnimFrame = 0;
      this.swapAnimTime = 0L;
      this.moveX = 0;
      this.moveY = 0;
      // From here levelIdx is zero-based, matching levelIndex and the music table.
      levelIdx--;
      this.nextSpawn = -1;
      this.nextStage = -1;
      this.touchState = -1;
      this.deathTime = 0L;
      this.boss = null;
      this.blinkOn = true;
      this.leaving = false;
      Rect rect = new Rect(GameUtil.createScreenRect());
      rect.y = rect.y;
      rect.height = rect.height;
      rect.x = rect.x;
      rect.width = rect.width;
      // Each level uses three consecutive resource ids starting at 85: level 1 loads 85, 86 and
      // 87, level 2 loads 88, 89 and 90.
      int mapBase = levelIdx * 3;
      if (GameUtil.getTimerElapsed(1) == 0L) {
         GameUtil.startTimer();
      }

      // An elapsed value of -1 starts timer 1 afresh; any other value resumes it and calls
      // initSecondTimer on it.
      if (GameUtil.getTimerElapsed(1) == -1L) {
         GameUtil.startTimer();
      } else {
         GameUtil.resumeTimer(1);
         GameUtil.initSecondTimer(1);
      }

      // The tile size is the image height of sprite 85, and both the player and the TileLayer are
      // built with it.
      int tile = GameUtil.getSprite(85).getImageHeight();
      this.player = new Player3(tile, this);
      this.shotReady = false;
      this.lastShotTime = 0L;
      // The switcher's avatar must track the player; advance creates new players later without
      // updating this reference.
      this.switcher.avatar = this.player;
      this.world = new TileLayer(GameUtil.createScreenRect(), tile, this);
      this.levelIndex = levelIdx;
      this.world.load(mapBase + 85, mapBase + 86, mapBase + 87);
      // save.level is the spawn id left by the previous exit. The player goes to the first pickup
      // whose kind matches and the camera is centred there. With -1, or with no match, the player
      // keeps Player3's starting position.
      if (this.switcher.save.level != -1) {
         for (int k = 0; k < this.world.pickups.length; k++) {
            if (this.world.pickups[k] != null && this.world.pickups[k].kind == this.switcher.save.level) {
               this.player.setPosition(this.world.pickups[k].bounds.x, this.world.pickups[k].bounds.y);
               Rect box = this.player.getDrawBox();
               this.camTarget[0] = box.x + box.width / 2;
               this.camTarget[1] = box.y + box.height / 2;
               this.camLast[0] = this.camTarget[0];
               this.camLast[1] = this.camTarget[1];
               this.world.followTarget(this.camTarget[0], this.camTarget[1]);
               break;
            }
         }
      }

      this.inputLocked = false;
      this.saveData = this.switcher.save;

      // Everything up to the save write is in one try block. A blank or non-numeric title throws,
      // which skips the maxStage update, the debugMode choice and the record-0 write. Example:
      // title "3…" gives parsed 3 and raises maxStage to at least 2.
      try {
         String levelText = this.world.title;
         String firstChar;
         // The level title starts with its stage digit.
         int parsed = Integer.parseInt(firstChar = levelText.trim().substring(0, 1));
         if (this.saveData.maxStage < parsed - 1) {
            this.saveData.maxStage = parsed - 1;
         }

         // debugMode is on only in stage 1 while shop item 0 is locked. It stops advance
         // spending lives and shows 99 lives on the HUD.
         if (parsed == 1) {
            if (!GameHelper.gameView.isPurchased(0)) {
               GameCanvas.debugMode = true;
            } else {
               GameCanvas.debugMode = false;
            }
         } else {
            GameCanvas.debugMode = false;
         }

         // Record 0 holds the serialised SaveData, written on every level entry.
         Frame.saveRecord(0, this.saveData.toBytes());
      } catch (Exception e) {
      }

      SaveData2 prefs;
      // A sound mode of 0 is stored as 1 before the prefs are written to record 1.
      if ((prefs = this.switcher.prefs).soundMode == 0) {
         prefs.soundMode = 1;
      }

      try {
         Frame.saveRecord(1, prefs.toBytes());
      } catch (Exception e) {
      }

      this.player.interactive = this.saveData.active;
      this.particles = new ParticleSystem();
      this.lowMemory = false;
      if (Runtime.getRuntime().totalMemory() < 600000L) {
         this.lowMemory = true;
      }

      // Marks the player as just arrived so the spawn pickup it stands on does not start another
      // exit. update clears the flag on the first tick the player touches no pickup.
      this.switcher.justWarped = true;
      // rect2 and rect3 are one object: the player's bounds moved 8 px down. If that overlaps tile
      // type 24, the player is marked dirty.
      Rect rect2 = new Rect(this.player.bounds);
      Rect rect3 = rect2;
      rect2.y += 8;
      if (this.world.collides(rect3, (byte)24)) {
         this.player.dirty = true;
      }

      // The player is interactive unless the world's scroll mode is 2.
      this.player.interactive = this.world.scrollMode != 2;
      // A level that starts with the player inside an event trigger builds its boss at once,
      // without waiting for update's trigger check.
      if (this.world.eventTrigger != null && TileLayer.overlaps(this.player.getBounds(), this.world.eventTrigger.bounds) && this.boss == null) {
         this.boss = new BossBattle(this.world.eventTrigger.kind, this.player, this.world, this, this.world.eventTrigger.bounds);
      }

      // The track table has 16 entries indexed by the zero-based level, so level 3 uses track 140.
      // The track is replayed when it differs from switcher.musicTrack or when memory is low, and
      // the new track is remembered. A level above 16 would index past the table.
      if (GameUtil.getSoundMode() != 0) {
         int saved = this.switcher.musicTrack;
         int[] tracks = new int[]{139, 139, 140, 141, 141, 136, 142, 143, 136, 144, 144, 136, 145, 145, 145, 138};
         if (tracks[levelIdx] != saved && tracks[levelIdx] != -1 || this.lowMemory) {
            GameUtil.playMusic(tracks[levelIdx], -1, false);
            this.switcher.musicTrack = tracks[levelIdx];
         }
      }

      // The first level opens with cutscene 9. Level index 11 on a 320-pixel-wide screen locks the
      // world's vertical scrolling.
      switch (this.levelIndex) {
         case 0:
            new Rect(0, 0, 0, 0);
            this.playCutscene(9);
            break;
         case 11:
            if (GameUtil.getScreenWidth() == 320) {
               TileLayer layer;
               (layer = this.world).lockY = true;
            }
            break;
         default:
            break;
      }

      GameCanvas.textVisible = true;
   }

   /**
    * level is one-based. Each of levels 1, 3, 5, 8, 10 and 16 clears one achievement flag or timer
    * before the level is built.
    */
   public LevelScreen(GameSwitcher switcher, int level, int variant) {
      System.out.println("==gs_SideScrolling==" + level);
      if (level == 1) {
         Achievements.achievementsChanged = false;
      } else if (level == 3) {
         Achievements.fireworksStarted = false;
      } else if (level == 5) {
         Achievements.honorTimer = 0;
      } else if (level == 8) {
         Achievements.resetPending = false;
      } else if (level == 10) {
         Achievements.menuState = 0;
      } else if (level == 16) {
         Achievements.resetPending = false;
      }

      if (this.switcher == null) {
         this.switcher = switcher;
      }

      GameUtil.setTitle(null);
      this.lastAttackTime = 0L;
      // Four held flags, one per diagonal key, in the order 8, 10, 14, 16.
      this.keysHeld = new boolean[4];

      for (int k = 0; k < 4; k++) {
         this.keysHeld[k] = false;
      }

      // initializing brackets init so a concurrent start() waits until the level is built.
      this.initializing = true;
      this.init(level, variant);
      this.initializing = false;
      this.titleShowing = true;
      // Starting transitionStart here begins the 2000 ms title banner that update counts down.
      this.transitionStart = GameUtil.getTimerElapsed(1);
      this.busy = false;
      // The same two label strings are restored by refresh whenever gameplay resumes.
      String shopLabel = "\u5546\u5e97";
      GameUtil.setTitle("\u83dc\u5355");
      GameUtil.setStatus(shopLabel);
   }

   /**
    * Draw order sets what overlaps what: tiles, background, hazards, crumble blocks, carriers,
    * items, inactive enemies, boss, active enemies, exit door, projectiles, player, particles,
    * foreground, markers, overlay, HUD, title. Nothing is drawn while busy.
    */
   public final void paint(Graphics graphics) {
      // While busy is set, nothing is drawn, so a screen being swapped in showMessage is never
      // half painted.
      if (!this.busy) {
         if (this.activeScreen != null) {
            this.activeScreen.paint(graphics);
            // The title band is drawn over a cutscene as well, when the level begins with one
            // (level index 0 plays cutscene 9 during init).
            if (this.titleShowing && this.activeScreen == this.stateScreen) {
               graphics.setColor(1118481);
               // The band is two font-0 line heights tall and centred vertically, with the title
               // centred in it.
               graphics.fillRect(0, GameUtil.getScreenHeight() / 2 - GameUtil.getFont(0).getHeight(), GameUtil.getScreenWidth(), GameUtil.getFont(0).getHeight() << 1);
               GameUtil.getFont(0).drawString(graphics, this.world.title, GameUtil.getScreenWidth() / 2, GameUtil.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         } else {
            // The world draws the tiles and sets a clip. view is in world coordinates and is used
            // to cull every list below.
            this.world.paint(graphics);
            this.world.applyClip(graphics);
            Rect view = this.world.getViewRect();

            for (int k = 0; k < this.world.hazards.length; k++) {
               if (this.world.hazards[k] != null && TileLayer.overlaps(this.world.hazards[k].bounds, view)) {
                  this.world.drawAt(graphics, this.world.hazards[k], true);
               }
            }

            for (int k = 0; k < this.world.crumbleBlocks.length; k++) {
               if (this.world.crumbleBlocks[k] != null) {
                  for (int k2 = 0; k2 < this.world.crumbleBlocks[k].length; k2++) {
                     if (this.world.crumbleBlocks[k][k2] != null && TileLayer.overlaps(this.world.crumbleBlocks[k][k2].bounds, view)) {
                        this.world.drawAt(graphics, this.world.crumbleBlocks[k][k2], true);
                     }
                  }
               }
            }

            for (int k = 0; k < this.world.springs.length; k++) {
               if (this.world.springs[k] != null) {
                  TileLayer layer;
                  // In scroll mode 1 a carrier must overlap the view. Otherwise overlapping it
                  // horizontally is enough.
                  if ((layer = this.world).scrollMode == 1 && TileLayer.overlaps(this.world.springs[k].bounds, view)) {
                     this.world.drawAt(graphics, this.world.springs[k], true);
                  } else if (TileLayer.overlapsX(this.world.springs[k].bounds, view)) {
                     this.world.drawAt(graphics, this.world.springs[k], true);
                  }
               }
            }

            for (int k = 0; k < this.world.effects.length; k++) {
               if (this.world.effects[k] != null && TileLayer.overlaps(this.world.effects[k].bounds, view)) {
                  this.world.drawAt(graphics, this.world.effects[k], true);
               }
            }

            // Enemies are drawn in two passes, inactive ones before the boss and active ones after
            // it, so active enemies overlap the boss. Enemies marked pendingReset are skipped in
            // both passes.
            for (int k = 0; k < this.world.enemies.length; k++) {
               if (this.world.enemies[k] != null
                  && !this.world.enemies[k].pendingReset
                  && TileLayer.overlaps(this.world.enemies[k].bounds, view)
                  && !this.world.enemies[k].active) {
                  this.world.drawAt(graphics, this.world.enemies[k], true);
               }
            }

            // A dormant boss draws only its overlay, an awake one its full body.
            if (this.boss != null) {
               if (!this.boss.m_dormant) {
                  this.boss.paint(graphics);
               } else {
                  this.boss.paintOverlay(graphics);
               }
            }

            for (int k = 0; k < this.world.enemies.length; k++) {
               if (this.world.enemies[k] != null
                  && !this.world.enemies[k].pendingReset
                  && TileLayer.overlaps(this.world.enemies[k].bounds, view)
                  && this.world.enemies[k].active) {
                  this.world.drawAt(graphics, this.world.enemies[k], true);
               }
            }

            if (this.world.exitDoor != null && TileLayer.overlaps(this.world.exitDoor.bounds, view)) {
               this.world.drawAt(graphics, this.world.exitDoor, true);
            }

            // world.events holds the projectiles; each one overlapping the view is drawn.
            Enumeration enumeration = this.world.events.elements();

            while (enumeration.hasMoreElements()) {
               Projectile shot;
               if (TileLayer.overlaps((shot = (Projectile)enumeration.nextElement()).bounds, view)) {
                  this.world.drawAt(graphics, shot, true);
               }
            }

            this.world.drawAt(graphics, this.player, true);
            // Particles are drawn in world coordinates shifted by the world's draw offset, after
            // the player so they appear on top.
            this.particles.render(graphics, this.world.drawX, this.world.drawY);
            this.world.paintBorders(graphics);
            // The marker blink state flips every 200 ms. Markers are drawn in the off phase, each
            // at its world x plus drawX and 1.5 tiles down, and the loop stops at the first -1.
            if (this.markers.length > 0) {
               if (GameUtil.getTimerElapsed(1) - this.blinkTime > 200L) {
                  this.blinkOn = !this.blinkOn;
                  this.blinkTime = GameUtil.getTimerElapsed(1);
               }

               int markerX;
               for (int k = 0; k < this.markers.length && !this.blinkOn && (markerX = this.markers[k]) != -1; k++) {
                  GameUtil.getSprite(251).drawFrame(graphics, markerX + this.world.drawX, this.world.tileSize() * 3 / 2, 0, Graphics.TOP | Graphics.HCENTER);
               }
            }

            // The clip is restored before the HUD so the lives, weapon icons and score can use the
            // whole screen.
            this.world.restoreClip(graphics);
            int scoreFont;
            int livesFont;
            // scoreFont works both as the layout switch and as the score's font index. livesFont is the
            // font index for the lives text. A 16 px tile on a tall screen puts the text at (4,
            // 8).
            if (GameUtil.getScreenHeight() > 160) {
               scoreFont = 0;
               livesFont = 230;
            } else {
               livesFont = 1;
               scoreFont = 1;
            }

            int tile = this.world.tileSize();
            // Example with a 16 px tile on a tall screen: lives text at (4, 8), weapon icon at x =
            // 6.5 font-0 character widths and y = 4. On short screens the text sits at (0, 2) and
            // the icon at (5 font-1 character widths, 0).
            int textX = scoreFont == 0 ? tile / 4 : 0;
            int textY = scoreFont == 0 ? tile / 2 : 2;
            int iconX = scoreFont == 0 ? GameUtil.getFont(0).getCharWidth() * 13 / 2 : GameUtil.getFont(1).getCharWidth() * 10 / 2;
            int iconY = scoreFont == 0 ? textX + 0 : 0;
            // Lives are padded to two digits: 7 becomes "07", 12 stays "12".
            String livesText = this.saveData.stats.lives < 10 ? "0" + this.saveData.stats.lives : "" + this.saveData.stats.lives;
            this.drawHud(graphics, iconX, iconY, 20);
            // In debugMode the lives text is the fixed "1PX99", drawn with drawCountdown instead
            // of drawString.
            if (GameCanvas.debugMode) {
               GameUtil.getFont(livesFont).drawCountdown(graphics, "1PX99", textX, textY, 20);
            } else {
               GameUtil.getFont(livesFont).drawString(graphics, "1PX" + livesText, textX, textY, Graphics.TOP | Graphics.LEFT);
            }

            // The score is right-aligned at the screen's right edge on the same line as the lives
            // text.
            GameUtil.getFont(scoreFont).drawString(graphics, "" + this.saveData.stats.score, GameUtil.getScreenWidth(), textY, Graphics.TOP | Graphics.RIGHT);
            if (this.titleShowing) {
               graphics.setColor(1118481);
               graphics.fillRect(0, GameUtil.getScreenHeight() / 2 - GameUtil.getFont(0).getHeight(), GameUtil.getScreenWidth(), GameUtil.getFont(0).getHeight() << 1);
               GameUtil.getFont(0).drawString(graphics, this.world.title, GameUtil.getScreenWidth() / 2, GameUtil.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
      }
   }

   /**
    * One game tick. The order is: title timeout, exit timer, death restart, then player collision,
    * firing, boss, triggers, shots, contact damage, pickups, blocks, items, carriers,
    * projectiles, enemies, player, camera.
    */
   public final void update() {
      // Nothing runs while busy. Otherwise an open screen or cutscene gets the tick instead of the
      // level.
      if (!this.busy) {
         if (this.activeScreen != null) {
            this.activeScreen.update();
         } else {
            // now is read once, and the fire-rate check compares against it, so shots are measured
            // from the start of the tick.
            long now = GameUtil.getTimerElapsed(1);
            if (this.titleShowing && this.transitionStart != -1L && GameUtil.getTimerElapsed(1) - this.transitionStart >= 2000L) {
               this.titleShowing = false;
               this.transitionStart = -1L;
            }

            // An exit waits 1000 ms from startLeaving, repaints once with textVisible off, then
            // stores the destination in the shared save. The "level" message goes to the switcher,
            // so this screen is replaced from outside.
            if (this.leaving && this.transitionStart != -1L && GameUtil.getTimerElapsed(1) - this.transitionStart >= 1000L) {
               int[] exitLevels = new int[]{1, 3, 4, 7, 8, 10, 13};
               GameCanvas.textVisible = false;
               GameCanvas.instance.repaint();
               GameCanvas.instance.serviceRepaints();
               // nextStage becomes the stage and nextSpawn the spawn point id that init later
               // matches against pickup ids.
               this.switcher.save.stage = this.nextStage;
               this.switcher.save.level = this.nextSpawn;
               this.switcher.justWarped = true;
               this.switcher.showMessage("level");
            } else if (!this.titleShowing && !this.leaving) {
               // A recorded defeat more than 1000 ms old triggers a respawn or game over through
               // advance(true). The rest of the tick is skipped while waiting.
               if (this.deathTime > 0L && GameUtil.getTimerElapsed(1) - this.deathTime > 1000L) {
                  this.advance(true);
               } else {
                  Rect view = this.world.getViewRect();
                  Player3 pl;
                  // In states 4 and 5, or while sliding, normal collision is skipped and only
                  // rails are checked.
                  if ((pl = this.player).zOrder != 4 && pl.zOrder != 5 && !this.player.isSliding()) {
                     // moveActor moves the player against the map; its third argument is true when
                     // the level has an exit door.
                     this.world.moveActor(this.player, false, this.world.exitDoor != null, false);
                     // Landing checks run only while the player is moving down (velocityY > 0).
                     // feet is the bottom tile-high strip of the player's bounds: bounds y 100,
                     // height 32, tile 16 gives a strip from y 116 to 132.
                     if (this.player.velocityY > 0) {
                        Rect feet;
                        (feet = new Rect(this.player.bounds)).y = feet.y + feet.height - this.world.tileSize();
                        feet.height = this.world.tileSize();
                        if (this.world.exitDoor != null) {
                           // A door still on frame 0 starts moving once its y is past its phase
                           // value: frame 1 and an upward speed of half a tile.
                           if (this.world.exitDoor.frame == 0 && this.world.exitDoor.bounds.y > this.world.exitDoor.phase) {
                              this.world.exitDoor.frame = 1;
                              this.world.exitDoor.velocityY = -this.world.tileSize() / 2;
                           }

                           // Landing on the door puts the player's bottom on the door's top, stops
                           // the fall and resets the player.
                           if (TileLayer.overlaps(feet, this.world.exitDoor.bounds)) {
                              this.player.bounds.y = this.world.exitDoor.bounds.y - this.player.bounds.height;
                              this.player.velocityY = 0;
                              this.player.reset();
                           }
                        }

                        for (int k = 0; k < this.world.crumbleBlocks.length; k++) {
                           if (this.world.crumbleBlocks[k] != null) {
                              for (int k2 = 0; k2 < this.world.crumbleBlocks[k].length; k2++) {
                                 if (this.world.crumbleBlocks[k][k2] != null) {
                                    Rect top;
                                    (top = new Rect(this.world.crumbleBlocks[k][k2].bounds)).height = this.world.tileSize();
                                    top.y += top.height / 4;
                                    if (TileLayer.overlaps(feet, top)) {
                                       this.player.bounds.y = top.y - this.player.bounds.height;
                                       this.player.velocityY = 0;
                                       this.player.reset();
                                       // Only the group's first block carries the trigger. Landing
                                       // on any block of a group whose first block is in phase 1
                                       // and not yet triggered starts the 1000 ms countdown, and
                                       // the break leaves that group's loop.
                                       if (this.world.crumbleBlocks[k][0] != null
                                          && this.world.crumbleBlocks[k][0].getPhase() == 1
                                          && this.world.crumbleBlocks[k][0].getTriggerTime() == -1L) {
                                          this.world.crumbleBlocks[k][0].setTriggerTime(GameUtil.getTimerElapsed(1));
                                          break;
                                       }
                                    }
                                 }
                              }
                           }
                        }

                        for (int k = 0; k < this.world.hazards.length; k++) {
                           if (this.world.hazards[k] != null) {
                              // Hazard landing strips are one tile tall and start a full tile
                              // below the hazard's top. Example: hazard y 200 with tile 16 gives a
                              // strip from 216 to 232, and the player is placed with its bottom at
                              // 216.
                              Rect top;
                              (top = new Rect(this.world.hazards[k].bounds)).height = this.world.tileSize();
                              top.y += top.height;
                              if (TileLayer.overlaps(feet, top)) {
                                 this.player.bounds.y = top.y - this.player.bounds.height;
                                 this.player.velocityY = 0;
                                 this.player.reset();
                              }
                           }
                        }
                     }
                  } else {
                     // A rope reaching a rail starts the hold with groundY set from its top and two
                     // sprite heights. The tick then ends early.
                     for (int k = 0; k < this.world.platforms.length; k++) {
                        if (this.world.platforms[k] != null && TileLayer.overlaps(this.world.platforms[k].bounds, this.player.getFootBox())) {
                           Player3 climber = this.player;
                           int top = this.world.platforms[k].bounds.y;
                           climber.groundY = top + GameUtil.getSprite(14).getImageHeight() + GameUtil.getSprite(15).getImageHeight();
                           climber.startHold();
                           return;
                        }
                     }
                  }

                  // Column above the player, used to mark the rails overhead.
                  Rect column = new Rect();
                  // column.height is view.y minus column.y, so the column spans from floorLimit
                  // above the player up to the top of the view.
                  column.x = view.x;
                  column.width = view.width;
                  column.y = this.player.bounds.y - this.player.floorLimit;
                  column.height = view.y - column.y;
                  int count = 0;

                  for (int k = 0; k < this.world.platforms.length; k++) {
                     Rect area;
                     if (this.world.platforms[k] != null && TileLayer.overlaps(area = this.world.platforms[k].bounds, column)) {
                        // The marker x is the rail's near edge when the player's centre is
                        // outside the rail horizontally, else the player's centre. At most
                        // markers.length (5) markers are filled, in rail order.
                        if (this.player.bounds.x + this.player.bounds.width / 2 < area.x) {
                           if (count >= this.markers.length) {
                              break;
                           }

                           this.markers[count] = area.x;
                           count++;
                        } else if (this.player.bounds.x + this.player.bounds.width / 2 > area.x + area.width) {
                           if (count >= this.markers.length) {
                              break;
                           }

                           this.markers[count] = area.x + area.width;
                           count++;
                        } else {
                           if (count >= this.markers.length) {
                              break;
                           }

                           this.markers[count] = this.player.bounds.x + this.player.bounds.width / 2;
                           count++;
                        }
                     }
                  }

                  // Clearing the unused slots to -1 ends the list that paint walks, so rails from
                  // earlier ticks disappear.
                  for (int k = count; k < this.markers.length; k++) {
                     this.markers[k] = -1;
                  }

                  // These states let the player fire this tick: states 0-2 always; state 3 unless
                  // grounded; states 5 and 6 only on the listed animation ids.
                  boolean canFire = false;
                  Player3 pl3;
                  switch ((pl3 = this.player).zOrder) {
                     case 0:
                     case 1:
                        canFire = true;
                        break;
                     case 2:
                        canFire = true;
                        break;
                     case 3:
                        if (!pl3.grounded) {
                           canFire = true;
                        }
                        break;
                     case 5:
                        switch (pl3.animIds[0]) {
                           case 15:
                           case 17:
                           case 19:
                           case 21:
                           case 23:
                              canFire = true;
                              break;
                           default:
                              break;
                        }
                        break;
                     case 6:
                        switch (pl3.animIds[0]) {
                           case 34:
                           case 36:
                           case 38:
                              canFire = true;
                              break;
                           default:
                              break;
                        }
                        break;
                     default:
                        break;
                  }

                  // Shots are rate-limited by fireDelay in ms, measured against "now" taken at the
                  // start of the tick. stats.alive must also be set.
                  if (canFire && this.saveData.stats.alive && now - this.lastShotTime > this.saveData.stats.fireDelay) {
                     this.shotReady = false;
                     this.lastShotTime = now;
                     Player3 shooter;
                     // Every shot restarts the player's blink effect at frame 0, except in state
                     // 2.
                     if ((shooter = this.player).zOrder != 2) {
                        shooter.blinkEffect.startTime = GameUtil.getTimerElapsed(1);
                        shooter.blinkEffect.frame = 0;
                     }

                     // getAttackBox returns the muzzle point in x and y and the shot velocity in
                     // width and height. Most weapons centre the shot sprite on the muzzle point
                     // by subtracting half the sprite's frame width and image height.
                     Rect aim = new Rect(this.player.getAttackBox());
                     // Shot sprites per weapon, indexed by aim direction.
                     int[][] shotSprites = new int[][]{
                        {180, 180, 180, 180, 180},
                        {181, 181, 181, 181, 181},
                        {205, 206, 207, 208, 205},
                        {196, 197, 198, 199, 200},
                        {187, 188, 189, 190, 191},
                        {210, 210, 210, 210, 210},
                        {182, 183, 184, 185, 186},
                        {209, 209, 209, 209, 209},
                        {209, 209, 209, 209, 209},
                        {192, 193, 194, 195, 192},
                        {201, 202, 203, 204, 201}
                     };
                     // Direction codes: 0 = straight with negative height, 4 = straight with
                     // positive height, 2 = horizontal, 1 = diagonal with negative height, 3 =
                     // diagonal with positive height. A zero aim vector leaves dir at -1, and the
                     // shotSprites lookup below then throws, so getAttackBox must never return (0,0)
                     // here.
                     int dir = -1;
                     if (aim.width == 0) {
                        if (aim.height < 0) {
                           dir = 0;
                        } else if (aim.height > 0) {
                           dir = 4;
                        }
                     } else if (aim.width != 0) {
                        if (aim.height == 0) {
                           dir = 2;
                        } else if (aim.height < 0) {
                           dir = 1;
                        } else if (aim.height > 0) {
                           dir = 3;
                        }
                     }

                     int sprite = shotSprites[this.saveData.stats.altDifficulty][dir];
                     // The shot's facing flag starts as player.interactive and is inverted while
                     // the player slides.
                     boolean facing = this.player.interactive;
                     if (this.player.isSliding()) {
                        facing = !facing;
                     }

                     // Weapons differ in speed scaling, the third constructor argument, lifetime
                     // (the tenth argument, 1000 for weapon 3, 2000 for the others), type byte and
                     // the sixteenth argument. Type 12 makes the shot explode through explodeAt
                     // when it dies, and type 11 splits it through spawnBurst.
                     switch (this.saveData.stats.altDifficulty) {
                        case 0:
                           // Weapon 0 scales the velocity by 3/2, so an aim of (8, -4) becomes
                           // (12, -6).
                           aim.width = aim.width * 3 / 2;
                           aim.height = aim.height * 3 / 2;
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 2,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 1:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 2,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 2:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 4,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 3:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 1000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)12,
                                 false,
                                 4,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 4:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)12,
                                 false,
                                 8,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 5:
                           // Weapon 5 scales the velocity by 3/4 and places the shot at the muzzle
                           // when facing, or one sprite width left of it otherwise, instead of
                           // centring it.
                           aim.width = aim.width * 3 / 4;
                           aim.height = aim.height * 3 / 4;
                           this.addProjectile(
                              new Projectile(
                                 aim.x + (facing ? 0 : -GameUtil.getSprite(sprite).getFrameWidth()),
                                 aim.y,
                                 50,
                                 true,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)6,
                                 false,
                                 3,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 6:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)11,
                                 false,
                                 6,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           break;
                        case 7:
                        case 8:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 200,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 2,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           // Weapons 7 and 8 fire a spread: the aimed shot, then two side shots
                           // whose velocities are the aim turned either way. For dir 2 with aim
                           // width 10, the side shots move at (8, 4) and (8, -4), each component
                           // truncated toward zero. For dir 1 with aim (10, -10), the first side
                           // shot gets (13, -4).
                           int vx = 0;
                           int vy = 0;
                           if (dir != 0 && dir != 4) {
                              if (dir == 1 || dir == 3) {
                                 vx = aim.width * 14 * 95 / 1000;
                                 vy = aim.height * 14 * 30 / 1000;
                              } else if (dir == 2) {
                                 vx = aim.width * 88 / 100;
                                 vy = aim.width * 47 / 100;
                              }
                           } else {
                              // For dir 0 or 4, the side shots take both components from the aim
                              // height. Aim height 10 gives (4, 8) here and (-4, 8) for the other
                              // side.
                              vx = aim.height * 47 / 100;
                              vy = aim.height * 88 / 100;
                           }

                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 200,
                                 false,
                                 vx,
                                 vy,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 2,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           // The second side shot mirrors the first: for dir 1 with aim (10, -10)
                           // it gets (4, -13).
                           if (dir != 0 && dir != 4) {
                              if (dir == 1 || dir == 3) {
                                 vx = aim.width * 14 * 30 / 1000;
                                 vy = aim.height * 14 * 95 / 1000;
                              } else if (dir == 2) {
                                 vx = aim.width * 88 / 100;
                                 vy = -aim.width * 47 / 100;
                              }
                           } else {
                              vx = -aim.height * 47 / 100;
                              vy = aim.height * 88 / 100;
                           }

                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 200,
                                 false,
                                 vx,
                                 vy,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 2,
                                 this,
                                 0,
                                 false,
                                 false
                              )
                           );
                           // Weapon 8 adds a second pair closer to the aim line. For dir 2 with
                           // aim width 10 the pair moves at (9, 2) and (9, -2).
                           if (this.saveData.stats.altDifficulty == 8) {
                              if (dir != 0 && dir != 4) {
                                 if (dir == 1 || dir == 3) {
                                    vx = aim.width * 14 * 85 / 1000;
                                    vy = aim.height * 14 * 51 / 1000;
                                 } else if (dir == 2) {
                                    vx = aim.width * 96 / 100;
                                    vy = aim.width * 24 / 100;
                                 }
                              } else {
                                 vx = aim.height * 24 / 100;
                                 vy = aim.height * 96 / 100;
                              }

                              this.addProjectile(
                                 new Projectile(
                                    aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                    aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                    200,
                                    false,
                                    vx,
                                    vy,
                                    true,
                                    true,
                                    facing,
                                    2000,
                                    false,
                                    0,
                                    sprite,
                                    (byte)0,
                                    false,
                                    2,
                                    this,
                                    0,
                                    false,
                                    false
                                 )
                              );
                              if (dir != 0 && dir != 4) {
                                 if (dir == 1 || dir == 3) {
                                    vx = aim.width * 14 * 51 / 1000;
                                    vy = aim.height * 14 * 85 / 1000;
                                 } else if (dir == 2) {
                                    vx = aim.width * 96 / 100;
                                    vy = -aim.width * 24 / 100;
                                 }
                              } else {
                                 vx = -aim.height * 24 / 100;
                                 vy = aim.height * 96 / 100;
                              }

                              this.addProjectile(
                                 new Projectile(
                                    aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                    aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                    200,
                                    false,
                                    vx,
                                    vy,
                                    true,
                                    true,
                                    facing,
                                    2000,
                                    false,
                                    0,
                                    sprite,
                                    (byte)0,
                                    false,
                                    2,
                                    this,
                                    0,
                                    false,
                                    false
                                 )
                              );
                           }
                           break;
                        // Weapons 9 and 10 differ from the plain shots in the sixteenth argument
                        // (3 and 6) and set the last constructor flag, which no other weapon sets.
                        case 9:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 3,
                                 this,
                                 0,
                                 false,
                                 true
                              )
                           );
                           break;
                        case 10:
                           this.addProjectile(
                              new Projectile(
                                 aim.x - GameUtil.getSprite(sprite).getFrameWidth() / 2,
                                 aim.y - GameUtil.getSprite(sprite).getImageHeight() / 2,
                                 0,
                                 false,
                                 aim.width,
                                 aim.height,
                                 true,
                                 true,
                                 facing,
                                 2000,
                                 false,
                                 0,
                                 sprite,
                                 (byte)0,
                                 false,
                                 6,
                                 this,
                                 0,
                                 false,
                                 true
                              )
                           );
                           break;
                        default:
                           break;
                     }

                     // The fire animation step follows each shot.
                     this.player.stepAnimation();
                  }

                  // An active boss is updated first. Any sign of defeat from the player records
                  // deathTime once.
                  if (this.boss != null && this.boss.isActive()) {
                     this.boss.update();
                     if ((this.player.isDefeated() || this.player.getDeathTime() != 0L) && this.deathTime == 0L) {
                        this.deathTime = GameUtil.getTimerElapsed(1);
                     }

                     if (this.boss.isDefeated()) {
                        // A beaten boss's result waits until the world stops shaking. Type 0
                        // leaves for stage 7, type 5 for stage 10, type 6 for stage 13 with
                        // cutscene 10, and type 7 plays only cutscene 3 without leaving. All of
                        // them use spawn id 1, and each return ends the tick early.
                        if (!this.world.isShaking()) {
                           switch (this.boss.getBossType()) {
                              case 0:
                                 this.startLeaving(7, 1);
                                 return;
                              // While shop item 0 is not bought, this win offers it on page
                              // 101. Unlike the other results, this one falls through to the rest
                              // of the tick instead of returning.
                              case 4:
                                 if (!GameHelper.gameView.isPurchased(0)) {
                                    GameUtil.stopMusic(false);
                                    GameHelper.gameView.requestPurchase(0);
                                    GameHelper.pageIndex = 101;
                                 }

                                 this.boss.finish();
                                 this.startLeaving(3, 1);
                                 this.playCutscene(8);
                                 break;
                              case 5:
                                 this.startLeaving(10, 1);
                                 return;
                              case 6:
                                 this.startLeaving(13, 1);
                                 this.playCutscene(10);
                                 return;
                              case 7:
                                 new Rect(0, 0, 0, 0);
                                 this.playCutscene(3);
                                 return;
                              default:
                                 break;
                           }
                        }
                     } else if (!this.player.isDefeated()) {
                        // checkPlayerHit may defeat the player, so defeat is checked again right after.
                        this.boss.checkPlayerHit(this.player);
                        if (this.player.isDefeated()) {
                           if (this.deathTime == 0L) {
                              this.deathTime = GameUtil.getTimerElapsed(1);
                           }

                           return;
                        }
                     }
                  } else if (this.boss != null && !this.player.isDefeated()) {
                     this.touchState = 1;
                     this.boss.activate();
                     this.boss.update();
                  }

                  // Event triggers fire only for a living, non-invulnerable player with no death
                  // time who overlaps the trigger. Kinds 0 and 4 to 7 create the boss once; the
                  // other kinds start an exit to the next level with a cutscene of the same
                  // number.
                  if (!this.player.isDead()
                     && !this.player.isInvulnerable()
                     && this.player.getDeathTime() == 0L
                     && this.world.eventTrigger != null
                     && TileLayer.overlaps(this.player.getBounds(), this.world.eventTrigger.bounds)) {
                     switch (this.world.eventTrigger.kind) {
                        case 0:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                           if (this.boss == null) {
                              this.boss = new BossBattle(this.world.eventTrigger.kind, this.player, this.world, this, this.world.eventTrigger.bounds);
                           }
                           break;
                        case 1:
                           // The two honours are unlocked only when the current stage and its
                           // achievement flag match, and only for trigger kind 1.
                           if (this.saveData.stage == 1 && !Achievements.achievementsChanged) {
                              Achievements.unlockHonor(2);
                           }

                           if (this.saveData.stage == 3 && !Achievements.fireworksStarted) {
                              Achievements.unlockHonor(3);
                           }
                        // Kind 1 also lands here. The player is lifted two tiles above the
                        // trigger's top before the exit and cutscene begin.
                        case 2:
                           this.player.bounds.y = this.world.eventTrigger.bounds.y - (this.world.tileSize() << 1);
                           this.startLeaving(9999, 1);
                           this.playCutscene(this.world.eventTrigger.kind);
                           return;
                        case 3:
                        case 8:
                           this.startLeaving(9999, 1);
                           this.playCutscene(this.world.eventTrigger.kind);
                           return;
                        default:
                           break;
                     }
                  }

                  // Falling below the map kills the player.
                  if (!this.player.isDefeated()
                     && (
                        this.player.bounds.y > this.world.getRows() * this.world.tileSize()
                           || this.world.isBeyondLimit(this.player.bounds.y + this.player.bounds.height / 3)
                     )
                     && this.deathTime == 0L) {
                     // The 999999 damage is enough to defeat the player at once, and deathTime
                     // starts the 1000 ms wait before advance.
                     this.player.hurt(999999);
                     this.deathTime = GameUtil.getTimerElapsed(1);
                  } else if (this.player.isDefeated() && this.deathTime == 0L) {
                     this.deathTime = GameUtil.getTimerElapsed(1);
                  }

                  this.spawnFromSpawners();
                  // The keep-alive area is the view widened by five tiles on each side. A view at
                  // x 100, width 240 with 16 px tiles gives x 20, width 400. Friendly shots
                  // outside it are killed and later removed in the projectile pass.
                  Rect range = new Rect(view.x - this.world.tileSize() * 5, view.y, view.width + this.world.tileSize() * 10, view.height);

                  // The hit loop stops as soon as the player is defeated, leaving the remaining
                  // shots for the next tick.
                  for (int k2 = 0; k2 < this.world.events.size() && !this.player.isDefeated(); k2++) {
                     Projectile shot = (Projectile)this.world.events.elementAt(k2);
                     Rect hit;
                     if ((hit = new Rect(shot.getBounds())).width > 0 && shot.isFriendly()) {
                        if (!TileLayer.overlaps(hit, range)) {
                           shot.kill();
                        }

                        if (this.boss != null && this.boss.isActive()) {
                           // The boss has two hit rectangles, indexes 0 and 1. Each overlap passes
                           // the shot's damage and that index to onHit and kills the shot.
                           for (int k3 = 0; k3 < 2; k3++) {
                              if (!this.boss.isDefeated() && TileLayer.overlaps(hit, this.boss.getHitRect(k3))) {
                                 int dmg = shot.getDamage();
                                 this.boss.onHit(dmg, k3);
                                 shot.kill();
                              }
                           }
                        }

                        // A kind 2 carrier can be shot only in state 1. Any other carrier breaks
                        // on any friendly hit.
                        for (int k3 = 0; k3 < this.world.springs.length; k3++) {
                           if (this.world.springs[k3] != null
                              && TileLayer.overlaps(hit, this.world.springs[k3].bounds)
                              && (this.world.springs[k3].getType() != 2 || this.world.springs[k3].getPhase() == 1)) {
                              AnimatedSprite anim;
                              (anim = new AnimatedSprite((byte)0, this.world.springs[k3].getFrame(), 228)).bounds.x = this.world.springs[k3].bounds.x
                                 - GameUtil.getSprite(228).getFrameWidth() / 2
                                 + this.world.tileSize() / 2;
                              anim.bounds.y = this.world.springs[k3].bounds.y;

                              // The dropped item goes into the first free effects slot. With no
                              // free slot the item is not kept, but the carrier is still removed.
                              for (int k4 = 0; k4 < this.world.effects.length; k4++) {
                                 if (this.world.effects[k4] == null) {
                                    this.world.effects[k4] = anim;
                                    break;
                                 }
                              }

                              // Every broken carrier gives a spark and is removed, whether or not
                              // its item found a slot.
                              this.particles.spawnSpark(anim.bounds.x + GameUtil.getSprite(228).getFrameWidth() / 2, this.world.springs[k3].bounds.y, false);
                              this.world.springs[k3] = null;
                           }
                        }

                        for (int k3 = 0; k3 < this.world.enemies.length; k3++) {
                           if (this.world.enemies[k3] != null
                              && TileLayer.overlaps(hit, this.world.enemies[k3].getBounds())
                              && !this.world.enemies[k3].isShielded()
                              && !shot.isTimedOut()) {
                              int dmg = shot.getDamage();
                              // A piercing shot, or a hit on an enemy in its final phase, deals
                              // damage without spending a hit or being removed.
                              if (!shot.isPiercing() && !this.world.enemies[k3].isFinalPhase()) {
                                 // hitsLeft counts enemies a shot can still pass through. With 2,
                                 // the first enemy drops it to 1, takes damage and the loop moves
                                 // on; the second drops it to 0, and the shot is removed after its
                                 // type effect.
                                 shot.hitsLeft--;
                                 if (shot.hitsLeft > 0) {
                                    this.world.enemies[k3].takeDamage(dmg);
                                    continue;
                                 }

                                 if (shot.getType() == 12) {
                                    this.explodeAt(shot.bounds.x, shot.bounds.y, true);
                                 } else if (shot.getType() == 11) {
                                    this.spawnBurst(shot.bounds.x, shot.bounds.y);
                                 }

                                 // Stepping k2 back keeps the outer loop from skipping the element
                                 // that moves into this slot. A removed shot hits no further
                                 // enemy.
                                 this.world.events.removeElementAt(k2);
                                 k2--;
                              }

                              this.world.enemies[k3].takeDamage(dmg);
                              // A shot that was removed this pass no longer sits at k2, so the
                              // enemy loop stops. A piercing shot is still there and keeps hitting
                              // the following enemies.
                              if (k2 < 0 || this.world.events.elementAt(k2) != shot) {
                                 break;
                              }
                           }
                        }
                     } else if (hit.width > 0 && !shot.isFriendly()) {
                        // A hostile type 12 shot destroys each hazard it overlaps, with an
                        // explosion at the hazard's top centre. The shot is killed only if at
                        // least one hazard went.
                        if (!shot.isFriendly() && shot.getType() == 12) {
                           boolean destroyed = false;
                           if (this.world.hazards != null) {
                              for (int k4 = 0; k4 < this.world.hazards.length; k4++) {
                                 if (this.world.hazards[k4] != null && TileLayer.overlaps(hit, this.world.hazards[k4].getBounds()) && !shot.isTimedOut()) {
                                    Rect box = new Rect(this.world.hazards[k4].getBounds());
                                    this.particles.spawnExplosion(box.x + box.width / 2, box.y);
                                    this.world.hazards[k4] = null;
                                    destroyed = true;
                                 }
                              }
                           }

                           if (destroyed) {
                              shot.kill();
                           }
                        } else if (!shot.isFriendly() && shot.getType() == 14) {
                           // A catchable type 14 shot is cancelled by any overlapping explosive
                           // projectile. The other projectile also dies unless it is piercing.
                           for (int k3 = 0; k3 < this.world.events.size() && !this.player.isDefeated(); k3++) {
                              Projectile other;
                              if ((other = (Projectile)this.world.events.elementAt(k3)).isFriendly() && shot.isCatchable() && TileLayer.overlaps(shot.bounds, other.bounds)) {
                                 this.particles.spawnSpark(shot.getBounds().x + shot.getBounds().width / 2, shot.getBounds().y, true);
                                 shot.kill();
                                 if (!other.isPiercing()) {
                                    other.kill();
                                 }
                              }
                           }
                        }

                        // Hostile shots hurt the player through the hurt box while they have not
                        // timed out. A defeat ends the tick.
                        if (!shot.isTimedOut() && TileLayer.overlaps(this.player.getHurtBox(), shot.getBounds())) {
                           this.player.hurt(shot.getDamage());
                           if (this.player.isDefeated()) {
                              if (this.deathTime == 0L) {
                                 this.deathTime = GameUtil.getTimerElapsed(1);
                              }

                              return;
                           }
                        }
                     }
                  }

                  // Contact damage comes from each overlapping enemy that is alive, not in its
                  // final phase and not shielded. The first hit that defeats the player ends the
                  // tick.
                  Rect hurt = new Rect(this.player.getHurtBox());
                  if (!this.player.isDefeated()) {
                     for (int k2 = 0; k2 < this.world.enemies.length; k2++) {
                        if (this.world.enemies[k2] != null
                           && !this.world.enemies[k2].isDead()
                           && !this.world.enemies[k2].isFinalPhase()
                           && !this.world.enemies[k2].isShielded()
                           && TileLayer.overlaps(hurt, this.world.enemies[k2].bounds)) {
                           this.player.hurt(this.world.enemies[k2].getContactDamage());
                           if (this.player.isDefeated()) {
                              if (this.deathTime == 0L) {
                                 this.deathTime = GameUtil.getTimerElapsed(1);
                              }

                              return;
                           }
                        }
                     }
                  }

                  // touched records whether the player overlaps any pickup. A pickup with a group
                  // above 0 other than 9998 leaves for stage group with spawn id flags, but only
                  // when the player has not just warped and no boss fight has started.
                  int touched = 0;
                  if (!this.player.isDefeated()) {
                     for (int k2 = 0; k2 < this.world.pickups.length; k2++) {
                        if (this.world.pickups[k2] != null && TileLayer.overlaps(this.world.pickups[k2].bounds, this.player.bounds)) {
                           touched = 1;
                           if (!this.switcher.justWarped
                              && this.world.pickups[k2].group > 0
                              && this.touchState == -1
                              && this.world.pickups[k2].group != 9998) {
                              if (this.transitionStart == -1L) {
                                 this.startLeaving(this.world.pickups[k2].group, this.world.pickups[k2].flags);
                              }

                              return;
                           }
                        }
                     }
                  }

                  // justWarped is cleared only once the player stands clear of every pickup, so
                  // arriving on a pickup does not send the player straight back.
                  if (touched == 0 && this.switcher.justWarped) {
                     this.switcher.justWarped = false;
                  }

                  // Crumble groups fall block by block. Landing triggers the first block; 1000 ms
                  // later it enters phase 0 and each phase-0 block vanishes 250 ms after its
                  // trigger, starting the next block. With three blocks and a landing at t 0, they
                  // vanish at 1250, 1500 and 1750, and the group row is then cleared.
                  for (int k2 = 0; k2 < this.world.crumbleBlocks.length; k2++) {
                     if (this.world.crumbleBlocks[k2] != null) {
                        if (this.world.crumbleBlocks[k2][0] != null && this.world.crumbleBlocks[k2][0].getPhase() == 1) {
                           if (this.world.crumbleBlocks[k2][0].getTriggerTime() != -1L
                              && GameUtil.getTimerElapsed(1) - this.world.crumbleBlocks[k2][0].getTriggerTime() >= 1000L) {
                              this.world.crumbleBlocks[k2][0].setTriggerTime(GameUtil.getTimerElapsed(1));
                              this.world.crumbleBlocks[k2][0].setPhase(0);
                           }
                        } else {
                           for (int k3 = 0; k3 < this.world.crumbleBlocks[k2].length; k3++) {
                              if (this.world.crumbleBlocks[k2][k3] != null
                                 && this.world.crumbleBlocks[k2][k3].getPhase() == 0
                                 && GameUtil.getTimerElapsed(1) - this.world.crumbleBlocks[k2][k3].getTriggerTime() >= 250L
                                 && this.world.crumbleBlocks[k2][k3].getTriggerTime() != -1L) {
                                 try {
                                    this.particles
                                       .spawnSpark(
                                          this.world.crumbleBlocks[k2][k3].getBounds().x + this.world.crumbleBlocks[k2][k3].getBounds().width / 2,
                                          this.world.crumbleBlocks[k2][k3].getBounds().y,
                                          true
                                       );
                                    this.world.crumbleBlocks[k2][k3] = null;
                                    if (k3 != this.world.crumbleBlocks[k2].length - 1) {
                                       this.world.crumbleBlocks[k2][k3 + 1].setTriggerTime(GameUtil.getTimerElapsed(1));
                                       this.world.crumbleBlocks[k2][k3 + 1].setPhase(0);
                                       break;
                                    }

                                    this.world.crumbleBlocks[k2] = null;
                                    break;
                                 } catch (Exception e) {
                                 }
                              }
                           }
                        }
                     }
                  }

                  // An item the player touches is applied by its frame value and removed. Items
                  // not yet grounded keep falling, and the loop stops once the player is dead.
                  for (int k2 = 0; k2 < this.world.effects.length && !this.player.isDead(); k2++) {
                     if (this.world.effects[k2] != null) {
                        if (TileLayer.overlaps(this.player.bounds, this.world.effects[k2].bounds)) {
                           this.applyItem((byte)this.world.effects[k2].getFrame());
                           this.world.effects[k2] = null;
                        } else if (!this.world.effects[k2].grounded) {
                           this.world.moveActor(this.world.effects[k2], false, false, false);
                        }
                     }
                  }

                  // The exit door is updated only after it has started moving (frame not 0).
                  if (this.world.exitDoor != null && this.world.exitDoor.frame != 0) {
                     this.world.exitDoor.update();
                  }

                  // Carriers update when the level has an exit door, or in scroll state 1 while
                  // they overlap the view, and also whenever they overlap the view horizontally.
                  for (int k2 = 0; k2 < this.world.springs.length; k2++) {
                     if (this.world.springs[k2] != null) {
                        if (this.world.exitDoor != null) {
                           this.world.springs[k2].update();
                        } else if (this.world.getScrollState() == 1 && TileLayer.overlaps(this.world.springs[k2].bounds, view)) {
                           this.world.springs[k2].update();
                        }

                        if (TileLayer.overlapsX(this.world.springs[k2].bounds, view)) {
                           // A kind 1 carrier that comes into view horizontally but not
                           // vertically is moved once to just below the view top. Its base y is
                           // reset there, and mirrored keeps this from repeating.
                           if (this.world.springs[k2].getType() == 1
                              && !this.world.springs[k2].mirrored
                              && !TileLayer.overlapsY(this.world.springs[k2].bounds, view)) {
                              this.world.springs[k2].bounds.y = view.y + this.world.springs[k2].getSprite().getImageHeight();
                              this.world.springs[k2].setPhase(this.world.springs[k2].bounds.y);
                           }

                           this.world.springs[k2].update();
                           this.world.springs[k2].mirrored = true;
                        }
                     }
                  }

                  // Dead projectiles are removed after their type effect: an explosion for type
                  // 12, a burst for type 11. Projectiles added by these effects join the end of
                  // the vector and are handled in this same pass. Live shots move unless paused,
                  // then update.
                  for (int k2 = 0; k2 < this.world.events.size(); k2++) {
                     Projectile shot;
                     if ((shot = (Projectile)this.world.events.elementAt(k2)).isDead()) {
                        if (shot.getType() == 12) {
                           this.explodeAt(shot.bounds.x, shot.bounds.y, !shot.hitsWalls());
                        } else if (shot.getType() == 11) {
                           this.spawnBurst(shot.bounds.x, shot.bounds.y);
                        }

                        // Stepping k2 back after a removal keeps the next projectile from being
                        // skipped.
                        this.world.events.removeElementAt(k2);
                        if (this.world.events.isEmpty()) {
                           break;
                        }

                        k2--;
                     } else {
                        if (!shot.paused) {
                           this.world.moveActor(shot, !shot.hitsWalls(), false, true);
                        }

                        shot.update();
                     }
                  }

                  // Each enemy thinks every tick. Falling below the map kills it, and a newly dead
                  // living enemy is marked pendingReset once and gets a death effect. Marked
                  // enemies leave their slot when no longer drawing.
                  for (int k2 = 0; k2 < this.world.enemies.length; k2++) {
                     if (this.world.enemies[k2] != null) {
                        this.world.enemies[k2].think();
                        if (!this.world.enemies[k2].isDead() && this.world.enemies[k2].bounds.y > this.world.getRows() * this.world.tileSize()) {
                           this.world.enemies[k2].takeDamage(999999);
                           this.world.enemies[k2].kill();
                        }

                        if (this.world.enemies[k2].isDead() && !this.world.enemies[k2].pendingReset && this.world.enemies[k2].alive) {
                           this.world.enemies[k2].pendingReset = true;
                           this.particles
                              .spawnEffect(
                                 this.world.enemies[k2].bounds.x + this.world.enemies[k2].bounds.width / 2,
                                 this.world.enemies[k2].bounds.y + this.world.enemies[k2].bounds.height / 2
                              );
                        }

                        if (this.world.enemies[k2].pendingReset) {
                           if (!this.world.enemies[k2].drawing) {
                              this.world.enemies[k2] = null;
                           }
                        } else if (TileLayer.overlaps(this.world.enemies[k2].bounds, view)) {
                           this.world.moveActor(this.world.enemies[k2], !this.world.enemies[k2].hitsWalls(), false, true);

                           for (int k3 = 0; k3 < this.world.hazards.length; k3++) {
                              if (this.world.hazards[k3] != null) {
                                 Rect top;
                                 (top = new Rect(this.world.hazards[k3].bounds)).height = this.world.tileSize();
                                 top.y += top.height;
                                 if (TileLayer.overlaps(this.world.enemies[k2].bounds, top)) {
                                    this.world.enemies[k2].bounds.y = top.y - this.world.enemies[k2].bounds.height;
                                    this.world.enemies[k2].velocityY = 0;
                                    this.world.enemies[k2].reset();
                                 }
                              }
                           }

                           this.world.enemies[k2].update();
                        } else if (!this.world.enemies[k2].removed && this.world.enemies[k2].getBounds().x < view.x) {
                           this.world.moveActor(this.world.enemies[k2], !this.world.enemies[k2].hitsWalls(), false, true);
                           this.world.enemies[k2].update();
                        }
                     }
                  }

                  // The camera follows the centre of the player's draw box after the player has
                  // updated.
                  this.player.update();
                  Rect box = this.player.getDrawBox();
                  this.camLast[0] = box.x + box.width / 2;
                  this.camLast[1] = box.y + box.height / 2;
                  this.camTarget[0] = this.camLast[0];
                  this.camTarget[1] = this.camLast[1];
                  this.world.followTarget(this.camTarget[0], this.camTarget[1]);
                  this.particles.update();
               }
            }
         }
      }
   }

   /**
    * Forwards start to a non-cutscene screen. Otherwise it restarts a running cutscene, clears
    * held input, pauses timer 1 and blocks in 50 ms sleeps until init has finished.
    */
   public final void start() {
      if (this.activeScreen != null && this.stateScreen == null) {
         this.activeScreen.start();
      } else {
         if (this.activeScreen == this.stateScreen && this.activeScreen != null) {
            this.stateScreen.start();
         }

         this.resetMovement();
         GameUtil.pauseTimer(1);

         while (this.initializing) {
            try {
               Thread.sleep(50L);
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Stopping during play or a cutscene opens a PauseMenu, so the level resumes behind a menu. The
    * open screen is then stopped.
    */
   public final void stop() {
      if (this.activeScreen == null || this.activeScreen == this.stateScreen) {
         this.resetMovement();
         Player3 pl;
         this.activeScreen = new PauseMenu(this, (pl = this.player).frozen);
      }

      if (this.activeScreen != null) {
         this.activeScreen.stop();
      }
   }

   /**
    * Key 5 opens the pause menu during play or a cutscene. Otherwise a cutscene, the title or exit
    * phase, and any open screen take the key first. Keys 0/9 and 1/15 set moveY to 1 and -1, keys
    * 3/13 and 2/11 set moveX to 1 and -1, and keys 8, 10, 14 and 16 set both. Returns true only
    * for keys it consumes.
    */
   public final boolean keyDown(int key) {
      if (key == 5 && (this.activeScreen == null || this.activeScreen != null && this.activeScreen instanceof GameState)) {
         if (this.stateScreen != null) {
            this.stateScreen.start();
         }

         GameUtil.pauseTimer(1);
         this.resetMovement();
         Player3 pl;
         this.activeScreen = new PauseMenu(this, (pl = this.player).frozen);
         return true;
      } else if (this.activeScreen != null && this.activeScreen == this.stateScreen) {
         return true;
      } else if (this.transitionStart != -1L && this.activeScreen == null) {
         return true;
      } else if (this.activeScreen != null) {
         return this.activeScreen.keyDown(key);
      } else if (key == 7) {
         // When shop item 0 is unlocked, key 7 switches the shop to page 102 and keeps the
         // previous page as the shop's callbackCode, where its back key returns.
         if (GameHelper.gameView.isPurchased(0)) {
            GameUtil.stopMusic(false);
            ShopScreen shop = GameHelper.gameView;
            int pageIdx = GameHelper.pageIndex;
            shop.callbackCode = pageIdx;
            GameHelper.pageIndex = 102;
            this.resetMovement();
            GameHelper.clearKeys();
            return true;
         } else {
            return true;
         }
      } else {
         Player3 pl;
         if (!this.inputLocked && !(pl = this.player).frozen) {
            boolean changed = false;
            // A straight vertical key sets moveY only when no diagonal is held. It keeps the
            // horizontal part, so pressing 0 while moveX is 1 gives direction 7.
            if (key != 0 && key != 9) {
               if (key != 1 && key != 15) {
                  if (key != 3 && key != 13) {
                     if (key != 2 && key != 11) {
                        if (key == 8) {
                           this.keysHeld[0] = true;
                           // Diagonals: 8 gives (-1, 1), 10 gives (1, 1), 14 gives (-1, -1) and 16
                           // gives (1, -1). changed is set only when the direction really changes.
                           if (this.moveX >= 0 || this.moveY <= 0) {
                              this.moveX = -1;
                              this.moveY = 1;
                              changed = true;
                           }
                        } else if (key == 10) {
                           this.keysHeld[1] = true;
                           if (this.moveX <= 0 || this.moveY <= 0) {
                              this.moveX = 1;
                              this.moveY = 1;
                              changed = true;
                           }
                        } else if (key == 14) {
                           this.keysHeld[2] = true;
                           if (this.moveX >= 0 || this.moveY >= 0) {
                              this.moveX = -1;
                              this.moveY = -1;
                              changed = true;
                           }
                        } else if (key == 16) {
                           this.keysHeld[3] = true;
                           if (this.moveX <= 0 || this.moveY >= 0) {
                              this.moveX = 1;
                              this.moveY = -1;
                              changed = true;
                           }
                        } else if (key == 19) {
                           this.player.onEvent(12);
                        }
                     } else if (this.moveX >= 0) {
                        if (this.moveX > 0) {
                           this.moveY = 0;
                        }

                        this.moveX = -1;
                        changed = true;
                     }
                  } else if (this.moveX <= 0) {
                     if (this.moveX < 0) {
                        this.moveY = 0;
                     }

                     this.moveX = 1;
                     changed = true;
                  }
               } else if (this.moveY >= 0 && !this.keysHeld[0] && !this.keysHeld[1] && !this.keysHeld[2] && !this.keysHeld[3]) {
                  this.moveY = -1;
                  changed = true;
               }
            } else if (this.moveY <= 0 && !this.keysHeld[0] && !this.keysHeld[1] && !this.keysHeld[2] && !this.keysHeld[3]) {
               this.moveY = 1;
               changed = true;
            }

            if (key == 17) {
               this.player.onEvent(10);
            }

            if (key == 18) {
               // Swap the current and the reserve weapon.
               if (this.swapAnimFrame <= 0 && this.player.zOrder != 8) {
                  this.swapAnimTime = GameUtil.getTimerElapsed(1);
                  this.swapAnimFrame++;
                  // altDifficulty is the active weapon. It selects the shot sprite row, the firing
                  // branch and fireDelay. difficulty holds the reserve weapon. The shop's
                  // optionValues are kept in step with the swap.
                  byte tmp = this.saveData.stats.altDifficulty;
                  this.saveData.stats.altDifficulty = this.saveData.stats.difficulty;
                  this.saveData.stats.difficulty = tmp;
                  this.setStageTimer();
                  GameHelper.gameView.optionValues[0] = this.saveData.stats.altDifficulty;
                  GameHelper.gameView.optionValues[1] = this.saveData.stats.difficulty;
               }
            }

            // The player receives the new direction code only when it changed.
            if (changed) {
               this.player.onEvent(this.getAimDirection());
            }

            // Attack keys: direction code 2 sends event 12, a press within 300 ms of the last
            // event 9 sends event 10, and otherwise event 9 is sent when the player is not falling
            // in state 0 or 1.
            if (key == 4 || key == 12) {
               if (this.getAimDirection() == 2) {
                  this.player.onEvent(12);
               } else if (GameUtil.getTimerElapsed(1) - this.lastAttackTime < 300L) {
                  this.player.onEvent(10);
               } else if (this.player.velocityY <= 0 || this.player.zOrder != 1 && this.player.zOrder != 0) {
                  this.player.onEvent(9);
                  this.lastAttackTime = GameUtil.getTimerElapsed(1);
               }

               return true;
            }
         }

         return false;
      }
   }

   /**
    * Keys are swallowed during the title or exit phase, then forwarded to an open screen.
    * Releasing an axis key zeroes that axis unless a diagonal still covers it. Releasing a
    * diagonal clears both axes only when the current direction is that diagonal: holding 8 gives
    * (-1, 1), and releasing it gives (0, 0). Returns false when the level handles the key.
    */
   public final boolean keyUp(int key) {
      if (this.transitionStart != -1L) {
         return true;
      } else if (this.activeScreen != null) {
         return this.activeScreen.keyUp(key);
      } else {
         boolean changed = false;
         if (key == 0 || key == 9) {
            if (this.moveY > 0 && !this.keysHeld[0] && !this.keysHeld[1]) {
               this.moveY = 0;
               changed = true;
            }
         } else if (key != 1 && key != 15) {
            if (key != 3 && key != 13) {
               if (key != 2 && key != 11) {
                  if (key == 8) {
                     this.keysHeld[0] = false;
                     if (this.moveX < 0 && this.moveY > 0) {
                        this.moveY = 0;
                        this.moveX = 0;
                        changed = true;
                     }
                  } else if (key == 10) {
                     this.keysHeld[1] = false;
                     if (this.moveX > 0 && this.moveY > 0) {
                        this.moveY = 0;
                        this.moveX = 0;
                        changed = true;
                     }
                  } else if (key == 14) {
                     this.keysHeld[2] = false;
                     if (this.moveX < 0 && this.moveY < 0) {
                        this.moveY = 0;
                        this.moveX = 0;
                        changed = true;
                     }
                  } else if (key == 16) {
                     this.keysHeld[3] = false;
                     if (this.moveX > 0 && this.moveY < 0) {
                        this.moveY = 0;
                        this.moveX = 0;
                        changed = true;
                     }
                  }
               } else if (this.moveX < 0 && !this.keysHeld[2] && !this.keysHeld[0]) {
                  this.moveX = 0;
                  changed = true;
               }
            } else if (this.moveX > 0 && !this.keysHeld[3] && !this.keysHeld[1]) {
               this.moveX = 0;
               changed = true;
            }
         } else if (this.moveY < 0 && !this.keysHeld[2] && !this.keysHeld[3]) {
            this.moveY = 0;
            changed = true;
         }

         if (changed) {
            this.player.onEvent(this.getAimDirection());
         }

         return false;
      }
   }

   /**
    * Clears held diagonals and movement and sends direction code 0 to the player. It reads
    * this.player, so it must not run before init has created one.
    */
   private void resetMovement() {
      for (int k = 0; k < this.keysHeld.length; k++) {
         this.keysHeld[k] = false;
      }

      this.moveY = 0;
      this.moveX = 0;
      this.player.onEvent(this.getAimDirection());
   }

   /**
    * Returns the new shot's index in world.events, or -1 for null.
    */
   public final int addProjectile(Projectile shot) {
      if (shot == null) {
         return -1;
      } else {
         if (shot != null) {
            this.world.events.addElement(shot);
         }

         return this.world.events.size() - 1;
      }
   }

   /**
    * Returns false when too many enemies are on screen (unless ignoreCap), when the area is off
    * screen, or when no enemy slot is free. The enemy faces whichever way puts it toward the
    * player.
    */
   public final boolean spawnSprite(
      int type, int x, int y, Rect area, byte kindA, byte kindB, boolean flagA, boolean flagB, boolean ignoreCap
   ) {
      // Visible enemies are counted against the caps: more than 3 on low memory or more than 5
      // otherwise refuses the spawn. For example, 4 visible on low memory already refuses.
      Rect view = this.world.getViewRect();
      if (!ignoreCap) {
         int count = 0;

         for (int k = 0; k < this.world.enemies.length; k++) {
            if (this.world.enemies[k] != null && TileLayer.overlaps(this.world.enemies[k].getBounds(), view)) {
               count++;
            }
         }

         if (this.lowMemory && count > 3) {
            return false;
         }

         if (count > 5) {
            return false;
         }
      }

      if (TileLayer.overlaps(area, view)) {
         // The boolean is true when the spawn point lies left of the player. The enemy takes the
         // first free slot.
         Enemy enemy = new Enemy(type, x, y, x < this.player.bounds.x, true, this.player, this, kindA, kindB, 0, flagA, flagB);

         for (int k = 0; k < this.world.enemies.length; k++) {
            if (this.world.enemies[k] == null) {
               this.world.enemies[k] = enemy;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Kills every enemy overlapping area and spawns a death effect at each one's top-left corner
    * through the particle system of the world's owner.
    */
   public final void flash(Rect area) {
      new Rect();

      for (int k = 0; k < this.world.enemies.length; k++) {
         Rect box;
         if (this.world.enemies[k] != null && TileLayer.overlaps(box = new Rect(this.world.enemies[k].bounds), area)) {
            this.world.enemies[k].kill();
            LevelScreen owner;
            (owner = this.world.getOwner()).particles.spawnEffect(box.x, box.y);
         }
      }
   }

   public final ParticleSystem getEffects() {
      return this.particles;
   }

   /**
    * Draws the weapon panel, sprite 232, at the current swap frame. Index 0 of each array is the
    * reserve weapon (difficulty) and index 1 the active one (altDifficulty). The weapon badges are
    * drawn only when no swap animation is running. anchor is not read.
    */
   private void drawHud(Graphics graphics, int x, int y, int anchor) {
      SpriteSheet sheet;
      int frames = (sheet = GameUtil.getSprite(232)).getFrameCount();
      int[] digitIds = new int[]{235, 233};
      int[] digitVals = new int[]{this.saveData.stats.difficulty, this.saveData.stats.altDifficulty};
      int[] xs1 = new int[]{x + 10, x + 21};
      int[] ys1 = new int[]{y + 1, y + 3};
      int[] xs2 = new int[]{x + 16, x + 32 + 2};
      int[] ys2 = new int[]{y + 5, y + 7};
      // The swap animation advances one frame per 150 ms and ends when the frame reaches the
      // sprite's frame count.
      if (this.swapAnimFrame > 0) {
         if (GameUtil.getTimerElapsed(1) - this.swapAnimTime > 150L) {
            this.swapAnimTime = GameUtil.getTimerElapsed(1);
            this.swapAnimFrame++;
         }

         if (this.swapAnimFrame == frames) {
            this.swapAnimTime = 0L;
            this.swapAnimFrame = 0;
         }
      }

      GameUtil.getSprite(232).drawFrame(graphics, x, y, this.swapAnimFrame, Graphics.TOP | Graphics.LEFT);
      if (this.swapAnimFrame == 0) {
         for (int k = 0; k < 2; k++) {
            // For values 1 to 10, even values draw badge sprite 235 or 233, odd values draw sprite
            // 234 for the active weapon only. Sprite 231 then shows frame value - 1. Active value
            // 0 draws only sprite 234. Example: active 3 draws 234 at (x+21, y+3) and frame 2 of
            // 231 at (x+34, y+7).
            if (digitVals[k] != 0) {
               if (digitVals[k] < 11) {
                  if (digitVals[k] % 2 == 0) {
                     GameUtil.getSprite(digitIds[k]).drawFrame(graphics, xs1[k], ys1[k], 0, Graphics.TOP | Graphics.LEFT);
                  } else if (k == 1) {
                     GameUtil.getSprite(234).drawFrame(graphics, xs1[k], ys1[k], 0, Graphics.TOP | Graphics.LEFT);
                  }
               }

               GameUtil.getSprite(231).drawFrame(graphics, xs2[k], ys2[k], digitVals[k] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (k == 1) {
               GameUtil.getSprite(234).drawFrame(graphics, xs1[k], ys1[k], 0, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   /**
    * Called by update 1000 ms after a defeat. It spends a life unless debugMode is on. Below zero
    * lives it opens a purchase on shop page 101; otherwise it builds a new player at a checked
    * respawn point. flag also resets the weapon.
    */
   public final void advance(boolean flag) {
      Achievements.resetPending = true;
      if (!GameCanvas.debugMode) {
         this.saveData.stats.lives--;
      }

      if (this.saveData.stats.lives < 0) {
         GameUtil.stopMusic(false);
         // With item 0 bought and item 3 or 4 still missing, one of them is offered at random: abs
         // is 0 or 1 and moves to the other item if the first is owned. Example: abs 0 with item 3
         // owned requests item 4. Otherwise item 2 is requested.
         if (GameHelper.gameView.isPurchased(0) && (!GameHelper.gameView.isPurchased(3) || !GameHelper.gameView.isPurchased(4))) {
            int abs = Math.abs(new Random().nextInt() % 2);
            if (GameHelper.gameView.isPurchased(abs + 3)) {
               abs = (abs + 1) % 2;
            }

            GameHelper.gameView.requestPurchase(abs + 3);
            GameHelper.pageIndex = 101;
            GameHelper.gameView.ready = true;
         } else {
            GameHelper.gameView.requestPurchase(2);
            GameHelper.pageIndex = 101;
         }
      } else {
         Player3 pl;
         Rect box = (pl = this.player).deathBox;
         // The death box is replaced by the world's respawn point, raised by the player's width,
         // when it is below the map, past the limit, unset at (-1, -1), or behind the scroll limit
         // for scroll mode 0 or 2.
         if (this.world.isBeyondLimit(box.y + box.height)
            || box.y + box.height > this.world.rows * this.world.tileSize()
            || box.x == -1 && box.y == -1
            || this.world.scrollMode == 0 && box.x < this.world.limit
            || this.world.scrollMode == 2 && box.x + box.width > this.world.limit) {
            Rect respawn = this.world.getRespawnRect();
            respawn.y = respawn.y - this.player.getBounds().width;
            box = respawn;
         }

         // In a level with an exit door, the player respawns three tiles above the door, at the x
         // of the death box.
         if (this.world.exitDoor != null) {
            Rect above = new Rect(this.world.exitDoor.bounds);
            box = above;
            above.y = above.y - this.world.tileSize() * 3;
            Player3 pl2;
            box.x = (pl2 = this.player).deathBox.x;
         }

         // A death with flag set and item 4 not bought resets the weapon to 0 with its 250 ms fire
         // delay.
         if (flag && !GameHelper.gameView.isPurchased(4)) {
            this.saveData.stats.altDifficulty = 0;
            this.saveData.stats.fireDelay = 250;
         }

         // The new player must be given to every enemy and to the boss, because they keep their
         // own reference to the target.
         this.player = new Player3(this.world.tileSize(), this);

         for (int k = 0; k < this.world.enemies.length; k++) {
            if (this.world.enemies[k] != null) {
               this.world.enemies[k].setTarget(this.player);
            }
         }

         if (this.boss != null) {
            this.boss.m_player = this.player;
         }

         this.player.setPosition(box.x, box.y);
         Player3 pl3;
         (pl3 = this.player).invulnTimer = GameUtil.getTimerElapsed(1);
         this.deathTime = 0L;
         this.player.onEvent(9);
         this.resetMovement();
      }
   }

   /**
    * Starts the one-second exit that update completes. It locks input, resets the player's three
    * animation ids and their start times, and drops every projectile and particle. Stage 9999
    * means the following level: levelIndex + 2, so level 5 (levelIndex 4) leaves for stage 6.
    */
   private void startLeaving(int stage, int spawn) {
      this.leaving = true;
      this.transitionStart = GameUtil.getTimerElapsed(1);
      this.inputLocked = true;
      Player3 pl = this.player;

      for (int k = 0; k < 3; k++) {
         pl.animIds[k] = 0;
      }

      for (int k = 0; k < 3; k++) {
         pl.animTimes[k] = GameUtil.getTimerElapsed(1);
      }

      this.world.events = new Vector();
      this.particles = new ParticleSystem();
      this.nextSpawn = spawn;
      if (stage == 9999) {
         stage = this.levelIndex + 2;
      }

      this.nextStage = stage;
   }

   /**
    * Spawns at most one enemy per spawner per pass, under the same on-screen caps as spawnSprite.
    */
   private void spawnFromSpawners() {
      // Runs once per gameplay tick. Nothing spawns while more than 5 enemies are in view, or more
      // than 3 on low memory.
      int count = 0;
      Rect view = new Rect(this.world.getViewRect());

      for (int k = 0; k < this.world.enemies.length; k++) {
         if (this.world.enemies[k] != null && TileLayer.overlaps(this.world.enemies[k].getBounds(), view)) {
            count++;
         }
      }

      if (!this.lowMemory || count <= 3) {
         if (count <= 5) {
            for (int k = 0; k < this.world.spawners.length; k++) {
               Rect area;
               // Each spawner visited has a random chance of ending the whole pass, so later
               // spawners wait for a later tick.
               if (GameUtil.randomInt(0, 10) > 4) {
                  return;
               }

               // A spawner is ready when the time since its endTime is at least startTime, and its
               // area must overlap the view.
               if (this.world.spawners[k] != null
                  && GameUtil.getTimerElapsed(1) - this.world.spawners[k].endTime >= this.world.spawners[k].startTime
                  && TileLayer.overlaps(area = new Rect(this.world.spawners[k].bounds), view)) {
                  int x = area.x;
                  switch (this.world.spawners[k].kind) {
                     case 0:
                        // Enter from the side of the view that the spawn area sticks out of.
                        boolean leftOut = area.x < view.x;
                        boolean rightOut = area.x + area.width > view.x + view.width;
                        boolean fromLeft = false;
                        // When both sides stick out, scroll mode 2 chooses the left. When neither
                        // does, the whole pass ends without spawning.
                        if (leftOut && rightOut) {
                           fromLeft = this.world.scrollMode == 2;
                        } else {
                           if (!leftOut && !rightOut) {
                              return;
                           }

                           fromLeft = leftOut;
                        }

                        // Entering from the left puts the enemy one tile inside the view's left
                        // edge after its full width; from the right it starts one tile inside the
                        // right edge. The kind 0 case then falls through to the shared spawn code.
                        if (fromLeft) {
                           x = view.x - GameUtil.getSprite(this.world.spawners[k].group).getFrameWidth() + this.world.tileSize();
                        } else {
                           x = view.x + view.width - this.world.tileSize();
                        }
                     default:
                        Enemy enemy = new Enemy(
                           this.world.spawners[k].group,
                           x,
                           area.y,
                           x < this.player.bounds.x,
                           true,
                           this.player,
                           this,
                           (byte)this.world.spawners[k].flags,
                           (byte)this.world.spawners[k].extra,
                           0,
                           false,
                           false
                        );

                        // The enemy takes the first free slot; with none free it is not kept.
                        for (int k2 = 0; k2 < this.world.enemies.length; k2++) {
                           if (this.world.enemies[k2] == null) {
                              this.world.enemies[k2] = enemy;
                              break;
                           }
                        }

                        // The spawner's clock restarts even when no slot was free, so its next
                        // spawn comes startTime plus a random delay of up to about 2000 ms later.
                        this.world.spawners[k].endTime = GameUtil.getTimerElapsed(1) + GameUtil.randomInt(0, 2000);
                  }
               }
            }

            return;
         }
      }
   }

   /**
    * Scatters sprite 212 fragments at random points in a two-by-two-tile square centred on (x, y):
    * 10 fragments when flag is set, 5 otherwise. Each gets a random value of 300 to 700 (doubled
    * for weapon 4) in the tenth argument, a third of it in the third, and velocity components from
    * -2 to 2 scaled by tile/16.
    */
   private void explodeAt(int x, int y, boolean flag) {
      Rect area;
      (area = new Rect()).x = x - this.world.tileSize();
      area.width = this.world.tileSize() << 1;
      area.y = y - this.world.tileSize();
      area.height = this.world.tileSize() << 1;

      for (int k = 0; k < (flag ? 10 : 5); k++) {
         int speed = GameUtil.randomInt(300, 700) * (this.saveData.stats.altDifficulty == 4 ? 2 : 1);
         this.addProjectile(
            new Projectile(
               GameUtil.randomInt(area.x, area.x + area.width),
               GameUtil.randomInt(area.y, area.y + area.height),
               speed / 3,
               false,
               GameUtil.randomInt(-2, 2) * this.world.tileSize() / 16,
               GameUtil.randomInt(-2, 2) * this.world.tileSize() / 16,
               true,
               flag,
               true,
               speed,
               false,
               0,
               212,
               (byte)0,
               false,
               1,
               this,
               0,
               false,
               false
            )
         );
      }
   }

   /**
    * Splits a shot into four pieces moving diagonally at half a tile per step. Sprite 183 pieces
    * start above (x, y) and sprite 185 pieces below, offset sideways by one frame width and
    * vertically by one image height. The facing flag is true for the right-moving pieces.
    */
   private void spawnBurst(int x, int y) {
      int w = GameUtil.getSprite(183).getFrameWidth();
      int h = GameUtil.getSprite(183).getImageHeight();
      this.addProjectile(
         new Projectile(
            x + w,
            y - h,
            100,
            false,
            this.world.tileSize() / 2,
            -this.world.tileSize() / 2,
            true,
            true,
            true,
            300,
            false,
            0,
            183,
            (byte)0,
            false,
            2,
            this,
            0,
            false,
            false
         )
      );
      this.addProjectile(
         new Projectile(
            x - w,
            y - h,
            100,
            false,
            -this.world.tileSize() / 2,
            -this.world.tileSize() / 2,
            true,
            true,
            false,
            300,
            false,
            0,
            183,
            (byte)0,
            false,
            2,
            this,
            0,
            false,
            false
         )
      );
      int w1 = GameUtil.getSprite(185).getFrameWidth();
      int h1 = GameUtil.getSprite(185).getImageHeight();
      this.addProjectile(
         new Projectile(
            x + w1,
            y + h1,
            100,
            false,
            this.world.tileSize() / 2,
            this.world.tileSize() / 2,
            true,
            true,
            true,
            300,
            false,
            0,
            185,
            (byte)0,
            false,
            2,
            this,
            0,
            false,
            false
         )
      );
      this.addProjectile(
         new Projectile(
            x - w1,
            y + h1,
            100,
            false,
            -this.world.tileSize() / 2,
            this.world.tileSize() / 2,
            true,
            true,
            false,
            300,
            false,
            0,
            185,
            (byte)0,
            false,
            2,
            this,
            0,
            false,
            false
         )
      );
   }

   /**
    * Sets the fire delay in ms for the active weapon: 250 for 0, 9 and 10, 100 for 1 and 2, 600
    * for 3, 500 for 4 and 5, 400 for 6, 300 for 7 and 8. Other values leave it unchanged. Called
    * after every weapon change.
    */
   public final void setStageTimer() {
      GameUtil.getScreenWidth();
      switch (this.saveData.stats.altDifficulty) {
         case 0:
            this.saveData.stats.fireDelay = 250;
            return;
         case 1:
            this.saveData.stats.fireDelay = 100;
            return;
         case 2:
            this.saveData.stats.fireDelay = 100;
            return;
         case 3:
            this.saveData.stats.fireDelay = 600;
            return;
         case 4:
            this.saveData.stats.fireDelay = 500;
            return;
         case 5:
            this.saveData.stats.fireDelay = 500;
            return;
         case 6:
            this.saveData.stats.fireDelay = 400;
            return;
         case 7:
            this.saveData.stats.fireDelay = 300;
            return;
         case 8:
            this.saveData.stats.fireDelay = 300;
            return;
         case 9:
            this.saveData.stats.fireDelay = 250;
            return;
         case 10:
            this.saveData.stats.fireDelay = 250;
            break;
         default:
            break;
      }
   }

   /**
    * Kind 0 restarts the player's projectile effect for 12000 ms with 6 frames. Any other kind is
    * a weapon: picking up the active weapon upgrades it by one (3 becomes 4), and a different
    * weapon replaces it unless item 4 is bought or it is the weapon just below the active one.
    */
   private void applyItem(byte kind) {
      if (kind == 0) {
         Player3 pl;
         (pl = this.player).projectile.startTime = GameUtil.getTimerElapsed(1);
         pl.projectile.lifetime = 12000L;
         pl.projectile.frame = 0;
         pl.projectile.frameCount = 6;
         pl.projectile.color = GameUtil.getTimerElapsed(1);
         pl.projectile.x = 0;
      } else {
         if (this.saveData.stats.altDifficulty == kind) {
            this.saveData.stats.altDifficulty++;
            this.setStageTimer();
         } else if (!GameHelper.gameView.isPurchased(4) && kind != this.saveData.stats.altDifficulty - 1) {
            this.saveData.stats.altDifficulty = kind;
            this.setStageTimer();
         }

         // Each weapon held after a pickup is recorded, and holding all of them unlocks honour 1.
         Achievements.recordWeapon(this.saveData.stats.altDifficulty);
         if (Achievements.hasAllWeapons()) {
            Achievements.unlockHonor(1);
         }
      }
   }

   public final Object getValue(String key) {
      return this.switcher.getValue(key);
   }

   /**
    * Resumes timer 1 and closes the open screen. Closing a cutscene clears stateScreen and returns
    * to play. Closing a pause menu over a running cutscene stops that cutscene and makes it the
    * active screen again.
    */
   public final void refresh() {
      GameUtil.resumeTimer(1);
      if (this.activeScreen != null) {
         if (this.stateScreen == this.activeScreen) {
            this.stateScreen = null;
         }

         if (this.activeScreen instanceof PauseMenu && this.stateScreen != null) {
            this.stateScreen.stop();
         }

         String shopLabel = "\u5546\u5e97";
         if (this.stateScreen == null || this.stateScreen != null && this.activeScreen == this.stateScreen) {
            this.activeScreen.reset();
            this.activeScreen = null;
            GameUtil.setTitle("\u83dc\u5355");
            GameUtil.setStatus(shopLabel);
         } else {
            this.activeScreen.reset();
            this.activeScreen = null;
            this.activeScreen = this.stateScreen;
            GameUtil.setTitle("\u83dc\u5355");
            GameUtil.setStatus(shopLabel);
         }
      }
   }

   /**
    * An empty name closes the open screen through refresh and, on the last level (index 15), then
    * asks for the epilogue. Other names replace the open screen with a local menu, or pass to the
    * switcher when none matches. busy stays set during the swap so paint and update skip it.
    */
   public final void showMessage(String name) {
      if (name != null && name != "") {
         GameHelper.screenName = name;
      }

      this.busy = true;
      if (name == "") {
         this.refresh();
         if (this.levelIndex == 15) {
            this.showMessage("gs_Epilogue");
         }

         this.busy = false;
      } else {
         String redirect = "";
         // Asking for the main menu or splash from a menu other than the quit confirmation (type
         // 16) returns to the pause menu instead.
         if (this.activeScreen != null
            && (name == "gs_Menu" || name == "gs_Splash")
            && this.activeScreen instanceof MenuScreen
            && ((MenuScreen)this.activeScreen).screenType != 16) {
            redirect = "gs_MultiState";
         }

         if (this.activeScreen != null) {
            this.activeScreen.reset();
            this.activeScreen = null;
         }

         if (redirect.equals("gs_MultiState") && (name == "gs_Menu" || name == "gs_Splash")) {
            Player3 pl;
            this.activeScreen = new PauseMenu(this, (pl = this.player).frozen);
         } else if (name == "gs_Help") {
            this.activeScreen = new MenuScreen(this, 1, 0);
         } else if (name == "gs_Options") {
            this.switcher.optionsActive = false;
            this.activeScreen = new MenuScreen(this, 3, 0);
         } else if (name == "gs_QuitConfirm") {
            this.activeScreen = new MenuScreen(this, 16, this.quitMode);
         } else if (name == "ss_PauseMenu") {
            this.resetMovement();
            Player3 pl;
            this.activeScreen = new PauseMenu(this, (pl = this.player).frozen);
         }

         if (this.activeScreen == null) {
            this.busy = false;
            this.switcher.showMessage(name);
         }

         this.busy = false;
      }
   }

   /**
    * Replaces any open screen with a GameState cutscene, using font 0 for 16 px tiles and font 1
    * otherwise. fromState is the player's state before resetToIdle. In each addSegment call the
    * first two values are start and end times in ms and the later pairs are from and to positions.
    * Calls with the player animate the player, calls without an actor take view-centre points, and
    * type 3 calls move sprite 226.
    */
   private void playCutscene(int kind) {
      if (this.activeScreen != null) {
         this.activeScreen.reset();
         this.activeScreen = null;
      }

      int fromState = this.player.zOrder;
      this.player.resetToIdle();
      int tile = this.world.tileSize();
      switch (kind) {
         case 1: {
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            int x = this.player.getBounds().x;
            int y = this.player.getBounds().y;
            // The player walks eight tiles along x over 4000 ms with animation 4.
            this.stateScreen.addSegment(0L, 4000, 0L, 2, x, y, x + tile * 8, y, this.player, 4, true, true, true);
            return;
         }
         case 2: {
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            int x = this.player.getBounds().x;
            int y;
            int y2 = (y = this.player.getBounds().y) - tile * 20;
            // The player holds still for 750 ms, then moves 20 tiles up by 3000 ms.
            this.stateScreen.addSegment(0L, 750L, 0L, 2, x, y, x, y, this.player, 11, true, this.player.interactive, true);
            this.stateScreen.addSegment(750L, 3000L, 0L, 2, x, y, x, y2, this.player, 11, true, this.player.interactive, true);
            return;
         }
         case 3: {
            Rect view = this.world.getViewRect();
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            int signHeight = GameUtil.getSprite(226).getImageHeight();
            int camX = this.world.getViewRect().x + this.world.getViewRect().width / 2;
            int camY = this.world.getViewRect().y + this.world.getViewRect().height / 2;
            int camEndX = view.x + view.width / 2 + this.player.getBounds().width;
            int camEndY = this.world.getRows() * tile - view.height / 2;
            int x = this.player.getBounds().x;
            int y = this.player.getBounds().y;
            int endX = view.x + view.width / 2 + this.player.getBounds().width;
            int endY = (this.world.getRows() - 1) * tile - this.player.getBounds().height;
            int walkTime;
            // Walking runs at five tiles per second and falling at seven, each at least 200 ms.
            // With a 16 px tile, 160 px of walking takes 160 * 1000 / 80 = 2000 ms.
            if ((walkTime = Math.abs(endX - x) * 1000 / (tile * 5)) <= 200) {
               walkTime = 200;
            }

            int fallTime;
            if ((fallTime = Math.abs(endY - y) * 1000 / (tile * 7)) <= 200) {
               fallTime = 200;
            }

            int walkAnim;
            // The walk uses animation 17 with leg animation 3 when the player is right of the view
            // centre, otherwise 16 with 4.
            int legAnim = (walkAnim = x > view.x + view.width / 2 ? 17 : 16) == 17 ? 3 : 4;
            int end;
            // A player not in state 0 or 1 first falls to endY, then walks; a grounded player only
            // walks.
            if (fromState != 0 && fromState != 1) {
               this.stateScreen.addSegment(0L, fallTime, 0L, 2, camX, camY, camX, camEndY);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, camX, camEndY, camEndX, camEndY);
               this.stateScreen.addSegment(0L, fallTime, 0L, 2, x, y, x, endY, this.player, 9, true, true, true);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, x, endY, endX, endY, this.player, walkAnim, true, walkAnim == 16, true);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, x, endY, endX, endY, this.player, legAnim, true, walkAnim == 16, true);
               end = 0 + (fallTime + walkTime);
            } else {
               this.stateScreen.addSegment(0L, walkTime, 0L, 2, camX, camY, camEndX, camY);
               this.stateScreen.addSegment(0L, walkTime, 0L, 2, x, endY, endX, endY, this.player, walkAnim, true, walkAnim == 16, true);
               this.stateScreen.addSegment(0L, walkTime, 0L, 2, x, endY, endX, endY, this.player, legAnim, true, walkAnim == 16, true);
               end = walkTime + 0;
            }

            // After the walk, sign 226 descends one tile over 2000 ms, holds for 2000 ms and rises
            // back. Meanwhile the player stands, then plays animations 14 and 15.
            int signX = endX - (tile << 2);
            int signY = camEndY - view.height / 2 - tile * 3;
            this.stateScreen.addSegment(end, end + 2000, 0L, 3, signX, signY, signX, signY + tile, 226, 1, 0, 1, false);
            this.stateScreen.addSegment(end, end + 2000, 0L, 2, endX, endY, endX, endY, this.player, 0, true, this.player.interactive, true);
            this.stateScreen.addSegment(end + 2000, end + 4000, 0L, 3, signX, signY + tile, signX, signY + tile, 226, 1, 0, 1, false);
            this.stateScreen.addSegment(end + 2000, end + 4000, 0L, 2, endX, endY, endX, endY, this.player, 14, true, this.player.interactive, false);
            this.stateScreen.addSegment(end + 4000, end + 6000, 0L, 3, signX, signY + tile, signX, signY, 226, 1, 0, 1, false);
            this.stateScreen.addSegment(
               end + 4000, end + 6000, 0L, 2, endX, signY + tile + signHeight, endX, signY + signHeight, this.player, 15, true, this.player.interactive, true
            );
            return;
         }
         case 8: {
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            this.player.getBounds();
            int stepX;
            // stepY is -2 * stepX. With stepSize 4, stepX is 12 and stepY -24, and the five 500 ms
            // hops change y by -24, -24, +24, +48 and +72.
            int stepY = -((stepX = this.player.stepSize * 3) << 3) / 4;
            int x = this.player.getBounds().x;
            int y = this.player.getBounds().y;
            int x1 = x + stepX;
            int y1 = y + stepY;
            int x2 = x1 + stepX;
            int y2 = y1 + stepY;
            int x3 = x2 + stepX;
            int y3 = y2 - stepY;
            int x4 = x3 + stepX;
            int y4 = y3 - (stepY << 1);
            int x5 = x4 + stepX;
            int y5 = y4 - stepY * 3;
            int delay = 0;
            int centerX;
            int dx;
            // A grounded player left of the view centre first walks there at 4.5 tiles per second,
            // and the hops start from the centre. With a 16 px tile that is 72 px per second, so
            // 72 px takes 1000 ms.
            if ((fromState == 0 || fromState == 1)
               && (dx = (centerX = this.world.getViewRect().x + this.world.getViewRect().width / 2) - this.player.getBounds().x) > 0) {
               delay = dx * 1000 / (tile * 9 / 2);
               this.stateScreen.addSegment(0L, delay, 0L, 2, x, y, centerX, y, this.player, 4, true, true, true);
               x = centerX;
               x5 = (x4 = (x3 = (x2 = (x1 = centerX + stepX) + stepX) + stepX) + stepX) + stepX;
            }

            this.stateScreen.addSegment(delay, delay + 500, 0L, 2, x, y, x1, y1, this.player, 9, true, true, true);
            this.stateScreen.addSegment(delay + 500, delay + 1000, 0L, 2, x1, y1, x2, y2, this.player, 9, true, true, true);
            this.stateScreen.addSegment(delay + 1000, delay + 1500, 0L, 2, x2, y2, x3, y3, this.player, 9, true, true, true);
            this.stateScreen.addSegment(delay + 1500, delay + 2000, 0L, 2, x3, y3, x4, y4, this.player, 9, true, true, true);
            this.stateScreen.addSegment(delay + 2000, delay + 2500, 0L, 2, x4, y4, x5, y5, this.player, 9, true, true, true);
            return;
         }
         case 9: {
            GameUtil.getSprite(226);
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            Rect view = this.world.getViewRect();
            int x = this.player.getBounds().x;
            int y = this.player.getBounds().y;
            // landY is five tiles below the view top minus a quarter tile. For 2000 ms the sign
            // drops two tiles to the view top while the player drops two tiles onto landY; then
            // the sign rises and the player moves from landY back to its start at 5.5 tiles per
            // second.
            int landY = view.y + tile * 5 - tile / 4;
            int signX = this.player.getBounds().x - (tile << 2);
            int playerX = this.player.getBounds().x;
            int signTop = view.y - (tile << 1);
            int signBottom = view.y;
            int walkTime = (y - landY) * 1000 / (tile * 11 / 2);
            this.stateScreen.addSegment(0L, 2000, 0L, 3, signX, signTop, signX, signBottom, 226, 1, 0, 1, false);
            this.stateScreen.addSegment(0L, 2000, 0L, 2, x, landY - (tile << 1), x, landY, this.player, 15, true, true, true);
            this.stateScreen.addSegment(2000, walkTime + 2000, 0L, 3, signX, signBottom, signX, signTop, 226, 1, 0, 1, false);
            this.stateScreen.addSegment(2000, walkTime + 2000, 0L, 2, playerX, landY, playerX, y, this.player, 12, true, true, true);
            break;
         }
         case 10: {
            Rect view;
            int camX = (view = this.world.getViewRect()).x + view.width / 2;
            int camY = view.y + view.height / 2;
            // The walk ends four columns before the map's right edge and the landing is two tiles
            // above the map bottom. The fall runs at 5.5 tiles per second and the walk at 4.5.
            int endX = (this.world.getColumns() - 4) * tile;
            int camEndY = this.world.getRows() * tile + view.height / 2 - GameUtil.getScreenHeight();
            int x = this.player.getBounds().x;
            int y = this.player.getBounds().y;
            int groundY;
            int fallTime = ((groundY = this.world.getRows() * tile - (tile << 1) - this.player.getBounds().height) - y) * 1000 / (tile * 11 / 2);
            int walkTime = (endX - x) * 1000 / (tile * 9 / 2);
            TileLayer layer = this.world;
            GameUtil.getScreenHeight();
            this.activeScreen = this.stateScreen = new GameState(
               this, layer, "", "", false, this.world.tileSize() == 16 ? GameUtil.getFont(0) : GameUtil.getFont(1), false
            );
            // State 3 is lifted two tiles and then handled as grounded.
            if (fromState == 3) {
               y -= tile << 1;
               fromState = 0;
            }

            // A player in the air falls to groundY with the camera, then walks right with
            // animations 16 and 4. A grounded player only walks with animation 4.
            if (fromState != 0 && fromState != 1) {
               this.stateScreen.addSegment(0L, fallTime, 0L, 2, camX, camY, camX, camEndY);
               this.stateScreen.addSegment(0L, fallTime, 0L, 2, x, y, x, groundY, this.player, 9, true, true, true);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, camX, camEndY, endX, camEndY);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, x, groundY, endX, groundY, this.player, 16, true, true, true);
               this.stateScreen.addSegment(fallTime, fallTime + walkTime, 0L, 2, x, groundY, endX, groundY, this.player, 4, true, true, true);
               return;
            }

            this.stateScreen.addSegment(0L, walkTime, 0L, 2, camX, camY, endX, camY);
            this.stateScreen.addSegment(0L, walkTime, 0L, 2, x, y, endX, y, this.player, 4, true, true, true);
            return;
         }
         default:
            break;
      }
   }

   public final void reset() {
   }

   public final int getLevelIndex() {
      return this.levelIndex;
   }

   /**
    * Reports the open screen and the boss for debugging output.
    */
   public final String toString() {
      return "(sidescrolling, m_gameState " + this.activeScreen + ", m_boss " + this.boss + ")";
   }
}
