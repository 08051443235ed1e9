/**
 * One animation frame: its duration in ms, the index of its event group, the frame box, the hit
 * box and the sprite parts drawn for it.
 */
final class Board
{
    int duration;
    int group;
    Rect bounds;
    Rect hitBox;
    FramePart[] parts;

    Board(int count)
    {
        // Only the parts slots are made here, all null; the boxes are left for the caller to set.
        parts = new FramePart[count];
    }
}
