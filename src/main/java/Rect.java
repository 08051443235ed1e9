/**
 * A plain mutable box: position and size in pixels.
 */
final class Rect
{
    public int x, y, width, height;

    public Rect() {}

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Rect r)
    {
        // Copies the four values, so changing the copy leaves r as it was.
        this(r.x, r.y, r.width, r.height);
    }
}
