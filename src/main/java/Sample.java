/**
 * The result of AnimationSet.stepFrame: the frame to show (count) and the time it started.
 */
final class Sample
{
    int count;
    long time;

    Sample(int frame, long startTime, long currentTime)
    {
        count = frame;
        time = startTime;
    }
}
