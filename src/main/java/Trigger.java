/**
 * Plain data holder for bounds, four int fields and two long times.
 */
final class Trigger {
	public Rect bounds;
	public int kind;
	public int group;
	public int flags;
	public int extra;
	public long startTime;
	public long endTime;
}
