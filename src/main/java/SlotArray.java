/**
 * Wraps a fixed-size array of GroupEntry slots, all starting null.
 */
final class SlotArray  {
	public GroupEntry[] items;

	public SlotArray(int size) {
		super();
		items = new GroupEntry[size];
	}
}
