/**
 * One entry of an animation event group: the event id and the frame it leads to.
 */
final class GroupEntry
{
    int eventId;
    int target;
}
