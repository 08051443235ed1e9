/**
 * Plain x/y pair; both fields start at zero.
 */
final class GroupEntry
{
    int x;
    int y;
}
