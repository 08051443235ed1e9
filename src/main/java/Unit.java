final class Unit {
	LevelSlot box;
	TextWrapper tile;
	SceneHolder holderRef;
	int[] position = new int[2];
	int layer;
	int type;

	/**
	 * Each part gets a back reference to this unit. The scene argument is not used.
	 */
	public Unit(GameState scene) {
		this.box = new LevelSlot(this);
		this.tile = new TextWrapper(this);
		this.holderRef = new SceneHolder(this);
	}
}
