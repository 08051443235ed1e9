/**
 * One animation frame: width is its duration in ms, height the index of its event group, bounds
 * the frame box and viewport the hit box; cells are the sprite parts drawn for it.
 */
final class Board
{
    int width;
    int height;
    Rect bounds;
    Rect viewport;
    FramePart[] cells;

    Board(int count)
    {
        cells = new FramePart[count];
    }
}
