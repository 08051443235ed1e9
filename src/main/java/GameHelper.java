/*
 * Holds static state and helpers shared across the game: a key bitmask filled by key events and
 * drained by consumeKey, a tick counter turned into time, single-record storage, the menu image,
 * and one-time tips. loadGuideState opens its store with create enabled, while saveRecord does not
 * create one, so it should run before showTip for tip flags to persist; showTip also needs
 * gameView set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameHelper {

	static public Font textFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static public int keyState;
	static public int tickCount;
	static public BitmapFont menuFont = new BitmapFont();
	static public String screenName = "";
	private static Image menuImage;
	static public Image backgroundImage;
	static public int pageIndex;
	public static ShopScreen gameView;
	public static boolean tipsEnabled = true;
	private static String[] tipMessages = new String[] {
			"按左右方向键或4，6移动。按确定或5跳跃，按下方向键或8趴下。",
			"按方向键或1，2，3，7，9，调整射击方向。", "按*键进行武器切换。", "按0键进行抓勾。",
			"按#键下落。", };
	public static int[] scoreThresholds = new int[] { 260, 450, 800, 1800 };
	private static String guideStoreName = "guide_rms";
	private static byte[] guideShownFlags = new byte[] { 0, 0, 0, 0, 0 };

	/**
	 * Returns true if any bit of keyCode is set and clears those bits, so a press is reported
	 * once; keyState 36 with keyCode 4 returns true and leaves 32.
	 */
	public static boolean consumeKey(int keyCode, boolean peek) {
		if ((keyState & keyCode) != 0) {
			keyState = keyState & ~keyCode;
			return true;
		} else {
			return false;
		}
	}

	public static void clearKeys() {
		keyState = 0;
	}

	/**
	 * Sets bits for both the digit key and the game action, so 5 and FIRE both set 4; bits stay
	 * set until consumeKey or clearKeys.
	 */
	public static void applyKeyEvent(int keyCode, int action) {
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			keyState = keyState | 2048;
			break;
		case Canvas.KEY_NUM1:
			keyState = keyState | 128;
			break;
		case Canvas.KEY_NUM2:
			keyState = keyState | 8;
			break;
		case Canvas.KEY_NUM3:
			keyState = keyState | 256;
			break;
		case Canvas.KEY_NUM4:
			keyState = keyState | 32;
			break;
		case Canvas.KEY_NUM5:
			keyState = keyState | 4;
			break;
		case Canvas.KEY_NUM6:
			keyState = keyState | 64;
			break;
		case Canvas.KEY_NUM7:
			keyState = keyState | 512;
			break;
		case Canvas.KEY_NUM8:
			keyState = keyState | 16;
			break;
		case Canvas.KEY_NUM9:
			keyState = keyState | 1024;
			break;
		// soft keys
		case -7:
			keyState = keyState | 2;
			break;
		case -6:
			keyState = keyState | 1;
			break;
		}
		switch (action) {
		case Canvas.UP:
			keyState = keyState | 8;
			break;
		case Canvas.DOWN:
			keyState = keyState | 16;
			break;
		case Canvas.LEFT:
			keyState = keyState | 32;
			break;
		case Canvas.RIGHT:
			keyState = keyState | 64;
			break;
		case Canvas.FIRE:
			keyState = keyState | 4;
			break;
		}
		return;
	}

	/**
	 * Writes data as record 1, adding it when the store is empty; a store that does not exist yet
	 * is not created here.
	 */
	public static void saveRecord(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception e1) {
			}
			return;
		}
	}

	public static byte[] loadRecord(String name) {
		try {
			// Passing true creates the store when absent, so a new empty store returns null like a
			// failure.
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return null;
			}
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void advanceTick() {
		tickCount++;
	}

	public static long getTickTime() {
		// Each tick counts as 80 units, so 25 ticks give 2000.
		return tickCount * 80;
	}

	public static void drawMenuImage(Graphics g) {
		// Compares references, so drawing happens only when screenName holds the same instance as
		// the literal.
		if (screenName == "gs_Menu") {
			try {
				if (menuImage == null) {
					menuImage = Image.createImage("/cp.png");
				}
				g.drawImage(menuImage, GameUtil.getScreenWidth() / 2,
						GameUtil.currentCanvas.getHeight() - menuImage.getHeight()
						- 3, Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
			}
		}
	}

	public static void showTip(int index) {
		boolean shown = guideShownFlags[index] != 0;
		if (shown) {
			return;
		}
		int offsetX = 0;
		// Centers the 200-wide banner on wider screens; width 240 gives offset 20.
		if (gameView.screenWidth > 200) {
			offsetX = (gameView.screenWidth - 200) / 2;
		}
		TextBanner.show(offsetX, 100, 200, tipMessages[index]);
		guideShownFlags[index] = 1;
		// Saving the whole flag array keeps this tip suppressed in later sessions.
		saveRecord(guideStoreName, guideShownFlags);
	}

	public static void loadGuideState() {
		byte[] data = loadRecord(guideStoreName);
		if (data != null) {
			guideShownFlags = data;
		}
	}
}
