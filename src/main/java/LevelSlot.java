/**
 * The unit argument is not kept; only an empty bounds rectangle is made.
 */
final class LevelSlot {
    public LevelSlot(final Unit unit) {
        rect = new Rect();
    }

    Rect rect;
    int color;
}
