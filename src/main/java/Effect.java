/**
 * Plain mutable record for one visual effect: type, position, velocity, timing, sprite frame data,
 * flags and color.
 */
final class Effect
{
    public byte type = 0;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public long lifetime;
    public long startTime;
    public SpriteSheet sprite;
    public byte frame;
    public byte flags;
    public byte frameCount;
    public long color;

    public Effect()
    {
    }
}
