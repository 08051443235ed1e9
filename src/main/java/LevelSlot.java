/**
 * The level data argument is not kept; only an empty bounds rectangle is made.
 */
final class LevelSlot {
    public LevelSlot(final Unit levelData) {
        rect = new Rect();
    }

    Rect rect;
    int color;
}
