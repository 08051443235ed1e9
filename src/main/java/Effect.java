/**
 * Plain data holder; every field starts at zero, false or null.
 */
final class Effect
{
    public byte spriteId = 0;
    public int mirrored;
    public int frameOffset;
    public int cycle;
    public int spacing;
    public long frameDuration;
    public long startTime;
    public SpriteSheet sprite;
    public byte alignX;
    public byte alignY;
    public byte flip;
    public long delay;

    public Effect()
    {
    }
}
