/**
 * Constructing it creates a default Rect that is not kept.
 */
class EmptyBase {
    public EmptyBase() {
        new Rect();
    }
}
