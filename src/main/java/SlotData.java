/**
 * Holds a byte type code and an int value, both starting at 0.
 */
final class SlotData {

  public byte type = 0;
  public int value = 0;

  public SlotData() {
  }
}
