/**
 * The result of AnimationSet.stepFrame: the frame to show and the time it started.
 */
final class Sample
{
    int frame;
    long time;

    Sample(int frame, long startTime, long currentTime)
    {
        this.frame = frame;
        // Holds the moment the shown frame started, not the current time.
        time = startTime;
    }
}
