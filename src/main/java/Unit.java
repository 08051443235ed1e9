final class Unit {
	LevelSlot movement;
	TextWrapper combat;
	SceneHolder holderRef;
	int[] position = new int[2];
	int health;
	int count;

	/**
	 * Each part gets a back reference to this unit. The canvas argument is not used.
	 */
	public Unit(GameState gameCanvas) {
		this.movement = new LevelSlot(this);
		this.combat = new TextWrapper(this);
		this.holderRef = new SceneHolder(this);
	}
}
