final class PlayerStats implements Actionable {
	public int health;
	public int maxHealth;
	public boolean alive;
	public long score;
	public int energy;
	public int maxEnergy = 10;
	public byte lives;
	public byte level;
	public int gold;
	
	/**
	 * Starts at 100 health, full energy of 10 and 250 gold.
	 */
	public PlayerStats() {
		reset();
    }

	public final void reset() {
		health = 100;
		maxHealth = health;
		score = 0;
		energy = maxEnergy;
		lives = 0;
		level = 0;
		gold = 250;
		alive = true;
    }
}
