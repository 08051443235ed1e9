/**
 * One sprite of an animation frame: the sprite id, its offset in the frame and its frame number.
 */
final class FramePart
{
    int spriteId;
    int offsetX;
    int offsetY;
    /**
     * A frame outside the sheet's count draws nothing in SpriteSheet.drawFrame.
     */
    int frame;
}
