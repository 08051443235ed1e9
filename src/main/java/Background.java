/**
 * The layout's backdrop (object type 11): kind 0-5 picks how TileLayer.paint tiles spriteA (and
 * spriteB for kind 3); the colours fill what the sprites leave uncovered. Inactive until a layout
 * sets it.
 */
final class Background {
	public boolean active;
	public int kind;
	public int spriteA;
	public int spriteB;
	public int colorR;
	public int colorG;
	public int colorB;
	/**
	 * Stays false until a layout fills in this backdrop.
	 */
	public int offsetY;
	public int accentR;
	public int accentG;
	public int accentB;
}
