/*
 * Draws a box around a rectangle from tiled edge sprites and four corner frames, then fills the
 * interior and restores the caller's clip. The static methods pass record saves, loads and checks
 * straight to ResourceCache.
 */
import javax.microedition.lcdui.Graphics;

public class Frame
{
	private SpriteSheet cornerTile = GameUtil.getSprite(82);
	private SpriteSheet horizontalEdge = GameUtil.getSprite(83);
	private SpriteSheet verticalEdge = GameUtil.getSprite(84);
	
	private Rect bounds;
	private SpriteSheet fillTile;
	private int fillColor;
	
	/**
	 * Only the bounds are kept; the sprite id, mirror and colour arguments are not used.
	 */
	public Frame(Rect bb, int cornerSprite, int horizontalSprite, int verticalSprite, boolean mirror, int fillcolor)
	{
		bounds = new Rect(bb);
		fillTile = null;
		fillColor = 0;
	}
	
	public final void setPosition(int aX, int aY)
	{
		bounds.x = aX;
		bounds.y = aY;
	}
	
	public final Rect getBounds()
	{
		return bounds;
	}
	
	public final void draw(Graphics g,boolean highlighted)
	{
		// The current clip is saved because each edge strip and the fill set their own clip. It is
		// put back both before the corners and at the end.
		Rect old = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		
		// draw horizontal edges 
		g.setClip(bounds.x,bounds.y - horizontalEdge.getImageHeight(),bounds.width,horizontalEdge.getImageHeight());
		// Whole tiles are drawn from the left and the clip trims the last one. A 50 pixel width
		// with 16 pixel tiles draws at 0, 16, 32 and 48 and shows only 2 pixels of the last.
		for (int i=0; i < bounds.width; i += horizontalEdge.getFrameWidth())
		{
			horizontalEdge.drawFrame(g,bounds.x + i,bounds.y - horizontalEdge.getImageHeight(), 0, Graphics.LEFT | Graphics.TOP);	
		}
		g.setClip(bounds.x,bounds.y + bounds.height,bounds.width,horizontalEdge.getImageHeight());
		for (int i=0; i < bounds.width; i += horizontalEdge.getFrameWidth())
		{
			// Frame 0 is used above the box and frame 1 below. The vertical edges use the same
			// pair for left and right.
			horizontalEdge.drawFrame(g,bounds.x + i,bounds.y + bounds.height, 1, Graphics.LEFT | Graphics.TOP);	
		}

		// draw vertical edges
		g.setClip(bounds.x - verticalEdge.getFrameWidth(),bounds.y,verticalEdge.getFrameWidth(),bounds.height);
		for (int i=0; i < bounds.height; i += verticalEdge.getImageHeight())
		{
			verticalEdge.drawFrame(g,bounds.x - verticalEdge.getFrameWidth(),bounds.y + i, 0, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(bounds.x + bounds.width,bounds.y,verticalEdge.getFrameWidth(),bounds.height);
		for (int i=0; i < bounds.height; i += verticalEdge.getImageHeight())
		{
			verticalEdge.drawFrame(g,bounds.x + bounds.width,bounds.y + i,1, Graphics.LEFT | Graphics.TOP);
		}
				
		// Corners lie outside the edge strips' clips, so the caller's clip must be back in place
		// before they are drawn.
		g.setClip(old.x, old.y, old.width, old.height);
		
		// draw corners 
		cornerTile.drawFrame(g,bounds.x - 1,bounds.y - 1,0, Graphics.RIGHT | Graphics.BOTTOM);
		cornerTile.drawFrame(g,bounds.x - 1,bounds.y + bounds.height, 2, Graphics.RIGHT | Graphics.TOP);
		// The highlighted flag picks frame 4 instead of frame 1 for the top right corner.
		if (highlighted == true)
		cornerTile.drawFrame(g,bounds.x + bounds.width,bounds.y - 1,4, Graphics.LEFT | Graphics.BOTTOM);
		else
		cornerTile.drawFrame(g,bounds.x + bounds.width,bounds.y - 1,1, Graphics.LEFT | Graphics.BOTTOM);
		cornerTile.drawFrame(g,bounds.x + bounds.width,bounds.y + bounds.height,3, Graphics.LEFT | Graphics.TOP);
		
		// With no fillTile the interior is filled with fillColor. A fillTile would be drawn once
		// at the top left, not tiled.
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		if (fillTile != null)
		{
			fillTile.drawFrame(g,bounds.x, bounds.y, 0, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			g.setColor(fillColor);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		
		g.setClip(old.x, old.y, old.width, old.height);		
	}
	
	
	public static boolean saveRecord(int RecordIndex,byte[] data)
	{
		// ResourceCache returns -1 on failure, so true means the whole array was written.
		int retval = ResourceCache.saveRecord(RecordIndex,data);
		
		if (retval == data.length)
			return true;
		else
			return false;
	}
	
	public static byte[] loadRecord(int RecordIndex)
	{
		return ResourceCache.loadRecord(RecordIndex);
	}
	
	public static boolean hasRecord(int RecordIndex)
	{
		return ResourceCache.hasRecord(RecordIndex);
	}

	private Frame()
	{
	}

}
