/*
 * Shows one banner at a time through static state. show wraps the text and sets the size, tick
 * advances a frame count, and paint draws the stage for that count. Once paint runs past the last
 * stage it sets state 3, and tick and paint then do nothing until show is called again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Animated text banner that slides in, shows wrapped text and slides out again
final class TextBanner
{
	private static int state;
	
	private static int elapsed = 0;
	
	private static Font font = GameHelper.textFont;
	private static String[] lines;
	
	// milestones
	private static int slide1 = 3;
	private static int slide2 = 3;
	private static int slide3 = 50;
	private static int slide4 = 3;
	private static int slide5 = 3;
	
	private static int offsetX = 20;
	private static int offsetY = 50;
	private static int width, height;
	private static int slideStartOffset = 240;
	private static int slideEndOffset = -240;
	
	private static int padding = 1;
	
	public static void show(int x, int portraitid, int sITEM, String text)
	{
		int maxlinewidth = 200;
		
		offsetX = x;
		offsetY = 100;
		width = maxlinewidth;
		
		lines = TextWrapper.wrapText(maxlinewidth, text, font);
		// Three lines of a 12 pixel font give 3 * 12 + 1 = 37.
		height = lines.length * font.getHeight() + padding;
		
		elapsed = 0;
		
		state = 1;
	}
	public static void tick()
	{
		if (!isActive()) return;
		
		elapsed++;
	}
	
	public static void paint(Graphics g)
	{
		if (!isActive()) return;
		
		// slide into view
		if (elapsed <= slide1)
		{
			int count = elapsed;
			// With offsetX 20 the bar starts at 20 + 220 * 3 / 3 = 240 and reaches 20 on tick 3.
			int deltax = (offsetX + (slideStartOffset - offsetX) * (slide1 - count)/slide1);
			// draw a thin bar
			g.setColor(0x000000);
			g.fillRect(deltax, offsetY, width, 5);
		}
		// widen out
		else if (elapsed <= slide1 + slide2)
		{
			int count = elapsed - slide1;
			
			g.setColor(0x000000);
			
			// The bar grows by a third of the full height each tick, e.g. 12, 24 and 37 for height
			// 37.
			g.fillRect(offsetX, offsetY, width, ((height * count)/slide2));			
		}
		// display text
		else if (elapsed <= slide1 + slide2 + slide3)
		{
			g.setColor(0x000000);
			
			g.fillRect(offsetX, offsetY, width, height);			
			
			g.setColor(0xffffff);
			
			for (int y=0; y < lines.length; y++)
			{
				g.drawString(lines[y], offsetX+1, offsetY+1+(y * font.getHeight()), 0);
			}
		}
		// shrink
		else if (elapsed <= slide1 + slide2 + slide3 + slide4)
		{
			int count = elapsed - slide1 - slide2 - slide3;
			
			g.setColor(0x000000);
			
			g.fillRect(offsetX, offsetY, width, ((height * (slide2 - count))/slide2));
		}
		// slide out
		else if (elapsed <= slide1 + slide2 + slide3 + slide4 + slide5)
		{
			int count = elapsed - slide1 - slide2 - slide3 - slide4;

			// Slides from offsetX toward -240, which it reaches when count equals slide1.
			int deltax = (offsetX + (slideEndOffset - offsetX) * (count)/slide1);
			
			g.setColor(0x000000);
			
			g.fillRect(deltax, offsetY, width, 5);
		}
		// finished
		else
		{
			state = 3;
		}
	}
	
	private static boolean isActive()
	{
		if (state == 1) return true;
		else
		return false;
	}
	
}
