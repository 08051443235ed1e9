/**
 * Holds sprite animation settings: sprite id, frame duration, mirroring, cycle length and frame
 * offset.
 */
final class TimerTask
{
    TimerTask(Player2 owner)
    {
    }

    public int spriteId;
    public long frameDuration;
    public boolean mirrored;
    public int cycle;
    public int frameOffset;
}
