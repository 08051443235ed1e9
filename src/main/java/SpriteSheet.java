import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One resource image cut into equal frames in a single row. The frame count is attribute 0 of the
 * resource's table entry (1 when absent). The image itself is fetched through the cache on each
 * draw, so the cache may evict it in between.
 */
final class SpriteSheet
{
    private final int id;
    private final int frameCount;
    private final int frameWidth;
    private final int imageHeight;

    SpriteSheet(int id)
    {
        this.id = id;
        Object count = ResourceCache.getAttribute(id, 0);
        // A count below 1, or one that is not an Integer, gives one frame, so the divisions below
        // never see zero.
        frameCount = (count instanceof Integer) ? Math.max(1, ((Integer)count).intValue()) : 1;
        Image image = ResourceCache.loadImage(id);
        // Sizes stay at least 1 without an image, since callers step and divide by them.
        frameWidth = (image == null) ? 1 : Math.max(1, image.getWidth() / frameCount);
        imageHeight = (image == null) ? 1 : Math.max(1, image.getHeight());
    }

    public int getFrameWidth()
    {
        return frameWidth;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public int getFrameCount()
    {
        return frameCount;
    }

    /**
     * The border width of a panel sprite is the width of one of its frames.
     */
    public int getBorderWidth()
    {
        return frameWidth;
    }

    public void drawFrame(Graphics g, int x, int y, int frame, int anchor)
    {
        draw(g, x, y, frame, anchor, Sprite.TRANS_NONE);
    }

    public void drawFrameMirrored(Graphics g, int x, int y, int frame, int anchor)
    {
        draw(g, x, y, frame, anchor, Sprite.TRANS_MIRROR);
    }

    private void draw(Graphics g, int x, int y, int frame, int anchor, int transform)
    {
        // Frames outside 0..frameCount-1 draw nothing rather than reaching drawRegion with a bad
        // region.
        if (frame < 0 || frame >= frameCount) return;
        // Fetched again on every draw. A null image, whether evicted or failed to load, just skips
        // the draw.
        Image image = ResourceCache.loadImage(id);
        if (image == null) return;
        // With 24-pixel frames, frame 2 is cut from x 48. The whole image height is one row, and
        // spare pixels left by an uneven width are never drawn.
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, imageHeight, transform, x, y, anchor);
    }

    /**
     * Draws a region of any image; an empty region draws nothing. The clip is left as it is.
     */
    public static void drawAnchored(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor)
    {
        if (img == null || w <= 0 || h <= 0) return;
        g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    public static String[] wrapText(int width, String text, BitmapFont font)
    {
        return TextWrapper.wrapText(width, text, font);
    }
}
