/*
 * Keeps ten honors, each with a score, as one flag byte per honor saved under the record "ach_r",
 * where bit 0x01 marks unlocked and bit 0x02 marks claimed. loadData must run first, since every
 * flag check reads achievementFlags. unlockHonor sets a flag, saves it and starts a banner that
 * paintHonor slides up and back down over 120 frames. initHeroImages, paintMenu and tick run the
 * list screen, where tick scrolls, claims the two best unclaimed honors for a request and leaves
 * by dropping the images. Weapon pickups are tracked apart from honors, as bits in unlockedMask.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Achievements
{

	private static int animTick = 0;
	private static int animOffset = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Index-aligned with honorScores and with the row order of the name strips drawn by paintHonor
	 * and paintMenu, so index i means the same honor everywhere.
	 */
	private static final String[] honorNames = new String[]
	{"\u65b0\u5175\u86cb\u5b50", "\u6b66\u5668\u4e13\u5bb6", "\u8eab\u8f7b\u5982\u71d5", "\u5feb\u67aa\u624b", "\u5f39\u65e0\u865a\u53d1",
		"\u5175\u4e0d\u8840\u5203", "\u773c\u89c2\u56db\u8def", "\u65a9\u8349\u9664\u6839", "\u9b42\u6597\u7f57", "\u8eab\u7ecf\u767e\u6218"};
	private static final int[] honorScores = new int[]
	{300, 400, 600, 600, 800, 800, 1000, 1000, 1500, 3000};

	/**
	 * One byte per honor and null until loadData runs; the loops bounded by a fixed 10 need at
	 * least ten entries.
	 */
	private static byte[] achievementFlags;
	/**
	 * Bit n is set by recordWeapon(n), and hasAllWeapons reads bits 1 to 10.
	 */
	public static int unlockedMask;
	public static boolean achievementsChanged = false;
	public static boolean panelVisible = false;

	public static int honorTimer = 0;
	public static int menuState = 0;

	public static boolean resetPending = false;
	public static boolean fireworksStarted = false;

	private static Image honorImage;
	private static Image nameScoreImage;
	public static int honorFrame;
	public static boolean honorShowing = false;
	public static int lastHonorIndex;

	private static Image titleImage;
	private static Image nameImage;
	private static Image descImage;

	private static int scrollY;
	private static int selectedRow;
	private static int descScroll;

	private static Image digitImage;

	public static void setScreenSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public static final void recordWeapon(byte index)
	{
		// The shift uses only the low five bits of index, so 33 sets the same bit as 1.
		final int mask = 1 << index;

		unlockedMask |= mask;
	}

	/**
	 * Checks bits 1 to 10 only, so bit 0 never affects the result and recordWeapon must be
	 * called with indexes 1 to 10.
	 */
	public static final boolean hasAllWeapons()
	{
		if (((unlockedMask & 2) != 0) && ((unlockedMask & 4) != 0) && ((unlockedMask & 8) != 0)
				&& ((unlockedMask & 16) != 0) && ((unlockedMask & 32) != 0)
				&& ((unlockedMask & 64) != 0) && ((unlockedMask & 128) != 0)
				&& ((unlockedMask & 256) != 0) && ((unlockedMask & 512) != 0)
				&& ((unlockedMask & 1024) != 0))
		{
			return true;
		}

		return false;
	}

	public static void loadData()
	{
		// Loads once, and later calls keep the flags already in memory; a missing record falls
		// back to all-zero flags, one per honor.
		if (achievementFlags == null)
		{
			achievementFlags = GameHelper.loadRecord("ach_r");
			if (achievementFlags == null)
			{
				achievementFlags = new byte[honorNames.length];
			}
		}
	}

	private static void setUnlocked(int index, boolean value)
	{
		// ORs in the unlocked bit and leaves a claimed bit as it is.
		achievementFlags[index] |= 0x01;

		for (int i = 0; i < 10; i++)
		{
			new StringBuffer().append(i + 1).append(" : ").append(achievementFlags[i]).toString();
		}
	}

	private static boolean isUnlocked(int index)
	{
		if ((achievementFlags[index] & 0x01) != 0)
		{
			return true;
		}
		return false;
	}

	private static void setClaimed(int index, boolean value)
	{
		achievementFlags[index] |= 0x02;
	}

	private static boolean isClaimed(int index)
	{
		if ((achievementFlags[index] & 0x02) != 0)
		{
			return true;
		}
		return false;
	}

	public static boolean hasUnclaimed()
	{
		for (int i = 0; i < achievementFlags.length; i++)
		{
			// An honor counts only when it is unlocked and not yet claimed.
			if ((!isUnlocked(i)) || (isClaimed(i)))
			{
				continue;
			}

			return true;
		}

		return false;

	}

	public static String[] claimBestHonors()
	{
		String[] ret = new String[2];
		int maxVal = 0;
		int bestIdx = -1;

		for (int i = 0; i < 10; i++)
		{
			// The strict > keeps the lowest index on a tie: with honors 2 and 3 both unlocked at
			// 600, index 2 is taken in the first pass and index 3 in the second.
			if (isUnlocked(i) && !isClaimed(i) && (honorScores[i] > maxVal))
			{
				maxVal = honorScores[i];
				bestIdx = i;
			}
		}

		if (bestIdx != -1)
		{
			ret[0] = honorNames[bestIdx];
			// Marked claimed before the second pass, so the same honor cannot be picked twice.
			setClaimed(bestIdx, true);

			maxVal = 0;
			int secondBestIdx = -1;
			for (int i = 0; i < 10; i++)
			{
				if (isUnlocked(i) && !isClaimed(i) && (honorScores[i] > maxVal))
				{
					maxVal = honorScores[i];
					secondBestIdx = i;
				}
			}

			if (secondBestIdx != -1)
			{
				ret[1] = honorNames[secondBestIdx];
				setClaimed(secondBestIdx, true);
			}

			// Saved once after both claims; ret[1] stays null when only one honor was waiting.
			GameHelper.saveRecord("ach_r", achievementFlags);
			new StringBuffer().append("要传的成就名: ").append(ret[0]).append(",").append(ret[1]).toString();
		}
		else
		{
			// Null tells the caller that nothing was claimed and nothing was saved.
			ret = null;
		}

		return ret;
	}

	public static void unlockHonor(int honorIndex)
	{
		// An honor that is already unlocked returns here, so its banner is not restarted and no
		// save happens.
		if (isUnlocked(honorIndex))
		{
			return;
		}

		new StringBuffer().append("got honor: ").append(honorNames[honorIndex]).toString();

		honorFrame = 0;
		lastHonorIndex = honorIndex;
		honorShowing = true;
		setUnlocked(honorIndex, true);
		GameHelper.saveRecord("ach_r", achievementFlags);

	}

	public static void paintHonor(Graphics g, int frame, int honorIndex)
	{
		int y = 0;
		try
		{
			// Frame 0 only loads the images and draws nothing.
			if (frame == 0)
			{
				honorImage = Image.createImage("/ach_honor.png");
				nameScoreImage = Image.createImage("/ach_name_score.png");
			}
			else if (frame >= 120)
			{
				// At 120 the banner ends and its images are released; it shows again only after
				// unlockHonor sets honorShowing.
				honorShowing = false;
				honorFrame = 0;
				honorImage = null;
				nameScoreImage = null;
			}
			else
			{
				// slide in, hold, slide out
				switch (frame / 40)
				{
					// Frames 0 to 39 rise from the bottom, 40 to 79 hold 40 pixels up, and 80 to
					// 119 sink back: frame 20 gives screenHeight - 20, 60 gives screenHeight - 40,
					// and 100 gives screenHeight - 20.
					case 0:
						y = screenHeight - frame;
						break;

					case 1:
						y = screenHeight - 40;
						break;

					case 2:
						y = screenHeight - (120 - frame);
						break;
				}

				g.setClip(0, 0, 640, 360);
				g.drawImage(honorImage, 0 + (screenWidth - honorImage.getWidth()) / 2, 0 + y, Graphics.TOP | Graphics.LEFT);

				// Shows row honorIndex of the 12-pixel-high name and score strip inside the
				// banner.
				drawSprite(g, nameScoreImage, 34 + (screenWidth - honorImage.getWidth()) / 2, 0
						+ y + 16, 106, 12, 0, honorIndex * 12);

			}

			// Advances by 2 per call, so the counter goes from 0 to 120 in 60 calls.
			honorFrame += 2;
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("error in achPaintHonor: ").append(ex.toString()).toString());
		}
	}

	public static void initHeroImages()
	{
		try
		{
			// Resets the cursor and the scroll so the list opens at the top.
			descScroll = 0;
			scrollY = 0;
			selectedRow = 0;

			titleImage = Image.createImage("/ach_title.png");
			nameImage = Image.createImage("/ach_name.png");
			descImage = Image.createImage("/ach_des.png");
		}
		catch (Exception ex)
		{
			new StringBuffer().append("error in achInitKonamiHero: ").append(ex.toString()).toString();
		}
	}

	public static void paintMenu(final Graphics g)
	{
		int y;

		int cellColor = 0x2030;
		int backgroundColor = 0x1517;
		int rectH = 22;  // divider height
		int rectW = 22;  // divider width
		int y2 = screenHeight;
		int x2 = screenWidth;
		final int yy = 0;
		int xx = 0;
		boolean b = true;

		g.setClip(xx, yy, x2, y2);

		//paint the background color first
		g.setColor(backgroundColor);
		g.fillRect(xx, yy, x2, y2);

		//checkerboard pattern on top of it
		g.setColor(cellColor);
		// Cells of 22 pixels in alternate columns, with every other row shifted one cell right,
		// give a checkerboard.
		for (y = 0; y < y2; y += rectH)
		{
			// every other row starts one cell further right
			if (b == false)
			{
				xx += rectW;
			}

			for (; xx < x2; xx += rectW * 2)
			{
				g.fillRect(xx, yy + y, rectW, rectH);
			}

			b = !b;
			xx = 0;
		}

		// title
		drawSprite(g, titleImage, 19, 0, 30, 15, 0, 0);


		drawSprite(g, titleImage, 110, 0, 30, 15, 60, 0);
		drawSprite(g, titleImage, 200, 0, 30, 15, 3 * 30, 0);

		// draw the names and scores:
		int listOffset = scrollY * -1 * 15;
		g.setColor(0xFFffFF);

		g.setClip(0, 0, screenWidth, screenHeight);
		drawFrame(g, 3, 27, screenWidth - 6, 231);
		if (scrollY > 0)
		{
			drawSprite(g, titleImage, screenWidth / 2, 30, 15, 15, 120, 0);
		}
		if (scrollY < -2)
		{
			drawSprite(g, titleImage, screenWidth / 2, 225, 15, 15, 135, 0);
		}

		// The cursor is placed by selectedRow alone, not by scrollY.
		drawSprite(g, titleImage, 4, 45 + selectedRow * 15, 15, 15, 165, 0);
		for (int yOff, i = 0; i < 10; i++)
		{
			// Each step of scrollY moves the list 15 pixels up; rows outside 45 to 224 are
			// skipped, so twelve rows fit and all ten show while scrollY is 0.
			yOff = listOffset + 45 + i * 15;
			if (yOff < 45 || yOff >= 225)
			{
				continue;
			}
			drawSprite(g, nameImage, 19, yOff, 75, 15, 0, i * 15);

			g.setClip(0, 0, screenWidth, screenHeight);
			// drawNumber right-aligns the digits so they end at x 138.
			drawNumber(g, honorScores[i], 138, yOff + 2, false);

			if (isUnlocked(i))
			{
				drawSprite(g, titleImage, 200, yOff, 15, 15, 180, 0);
			}
		}

		// draw scores
		drawSprite(g, titleImage, 19, 240, 60, 15, 30, 0);

		g.setClip(0, 0, screenWidth, screenHeight); // restore full clip region
		drawNumber(g, getTotalScore(), 138, 245, false);

		// draw description
		int w = descImage.getWidth();

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		drawFrame(g, 3, 262, screenWidth - 6, 21);
		// descScroll picks the 15-pixel row of the description strip.
		drawSprite(g, descImage, 4, 265, w, 15, 0, descScroll * 15);

		// The save button shows only when some honor is unlocked, the same test tick uses before
		// claiming honors.
		boolean showSave = getTotalScore() > 0;

		if (showSave)
		{
			drawSprite(g, titleImage, 2, screenHeight - 1 - 15,
					30, 15, 195, 0);
		}

		drawSprite(g, titleImage, screenWidth - 2 - 30, screenHeight - 1 - 15,
				30, 15, 225, 0);

	}

	private static final void drawSprite(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY)
	{
		// Clipping to the target rectangle and shifting the image by srcX and srcY shows just that
		// cell of a sprite sheet; the full-screen clip is set again afterwards.
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, screenWidth, screenHeight); // restore full clip region
	}

	private static final void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		g.drawRect(3, 0 + y, width, height);
	}

	private static void scrollList(boolean up)
	{
		if (up)
		{
			// descScroll stays in 0 to 9, and the cursor or the list moves only when descScroll
			// changes.
			if (descScroll > 0)
			{
				descScroll--;
				if (selectedRow > 0)
				{
					--selectedRow;
				}
				else
				{
					--scrollY;
				}
			}
		}
		else if (descScroll < 9)
		{
			descScroll++;
			if (selectedRow < 11)
			{
				++selectedRow;
			}
			else
			{
				++scrollY;
			}
		}
	}

	public static void tick()
	{
		try
		{
			// Key codes 8 and 16 scroll the list up and down.
			if (GameHelper.consumeKey(8, true))
			{
				scrollList(true);
			}

			if (GameHelper.consumeKey(16, true))
			{
				scrollList(false);
			}

			if (GameHelper.consumeKey(1, true))
			{
				if (getTotalScore() > 0)
				{
					// Claiming marks and saves up to two honors before the request is sent, and
					// the current page is passed along before pageIndex switches.
					GameHelper.gameView.setRequestInfo(getTotalScore(), claimBestHonors(), GameHelper.pageIndex);
					GameHelper.pageIndex = 104;
				}
			}

			if (GameHelper.consumeKey(2, true))
			{
				GameHelper.pageIndex = 1;

				if (!(titleImage == null && nameImage == null
						&& descImage == null && digitImage == null))
				{
					// With the menu images dropped, initHeroImages must run before paintMenu is
					// called again; drawNumber reloads digitImage by itself.
					titleImage = null;
					nameImage = null;
					descImage = null;
					digitImage = null;
				}
				System.gc();
			}
		}
		catch (Exception ex)
		{
		}

	}

	public static int getTotalScore()
	{

		int totalScore = 0;

		// Sums the scores of unlocked honors, claimed or not: honors 0 and 9 give 300 + 3000 =
		// 3300.
		for (int i = 0; i < 10; i++)
		{
			if (isUnlocked(i))
			{
				totalScore += honorScores[i];
			}
		}

		return totalScore;

	}

	private static void drawNumber(Graphics g, int score, int x, int y, boolean outter)
	{
		try
		{
			// The digit strip is loaded on first use and kept; a load failure is printed and
			// drawing goes on.
			if (digitImage == null)
			{
				digitImage = Image.createImage("/f2.png");
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}

		byte c = 0;

		// digits are drawn right to left, 8 pixels each
		do
		{
			// Digit d is the 8x8 cell at d*8 in the strip, drawn right to left: 245 draws 5 at
			// x-8, 4 at x-16 and 2 at x-24. The do-while draws a single 0 for a score of 0.
			g.setClip(x + c - 8, y + c, 8, 8);
			g.drawImage(digitImage, x + c - 8 - ((score % 10) << 3), y + c, 0);

			x -= 8;
		}
		while ((score /= 10) != 0);

	}
}
