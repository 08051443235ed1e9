import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class PlayerStats implements Actionable {
	public int health;
	public int maxHealth;
	public boolean alive;
	public long score;
	public int energy;
	public int maxEnergy = 10;
	public byte lives;
	public byte altDifficulty; // active weapon kind 0..10
	public int fireDelay; // ms between automatic shots
	public byte difficulty; // reserve weapon kind, swapped with the active one
	public byte baseLives = 10; // lives at the start of a stage
	
	/**
	 * Starts at 100 health, full energy of 10 and a 250 ms fire delay.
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
		altDifficulty = 0;
		fireDelay = 250;
		difficulty = 0;
		alive = true;
    }

	final void write(DataOutputStream dos) throws IOException {
		dos.writeInt(health);
		dos.writeInt(maxHealth);
		dos.writeBoolean(alive);
		dos.writeLong(score);
		dos.writeInt(energy);
		dos.writeInt(maxEnergy);
		dos.writeByte(lives);
		dos.writeByte(altDifficulty);
		dos.writeInt(fireDelay);
		dos.writeByte(difficulty);
	}

	final void read(DataInputStream dis) throws IOException {
		health = dis.readInt();
		maxHealth = dis.readInt();
		alive = dis.readBoolean();
		score = dis.readLong();
		energy = dis.readInt();
		maxEnergy = dis.readInt();
		lives = dis.readByte();
		altDifficulty = dis.readByte();
		fireDelay = dis.readInt();
		difficulty = dis.readByte();
	}
}
