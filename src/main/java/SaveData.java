/*
 * Holds one game save and converts it to bytes and back with Data streams. toBytes writes the
 * stats first, then the other fields in a fixed order, and fromBytes reads them in exactly that
 * order, so a new field must go in the same place in both. The constructor calls reset before
 * resetLocal, because reset creates the stats object that resetLocal uses.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final class SaveData implements Actionable {

	public byte difficulty;
	public int level;
	public PlayerStats stats;
	/**
	 * The highest unlocked stage (0..6) is not cleared by reset or resetLocal.
	 */
	public int maxStage = 0;
	private int combo;
	public boolean active;
	public String playerName;
	public int stage;

	public SaveData() {
		reset();
		resetLocal();
	}

	/**
	 * Starts a new game at level and stage 1 with a new stats object.
	 */
	public final void reset() {
		level = 1;
		stage=1;
		stats = new PlayerStats();
		stats.reset();

		active = true;
		combo = 0;
		playerName = "   ";
	}

	/**
	 * Unlike reset, this keeps level, stage, difficulty and the existing stats object, and clears
	 * only the stats' contents.
	 */
	final void resetLocal() {
		stats.reset();
		active = true;
		combo = 0;
		playerName = "   ";
	}

	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

     			stats.write(dos);
			dos.writeByte(this.difficulty);
			dos.writeInt(this.level);
			dos.writeInt(this.stage);
			dos.writeInt(this.combo);
			dos.writeBoolean(this.active);
			dos.writeUTF(this.playerName);
			dos.writeInt(this.maxStage);

			dos.flush();
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();

			return data;
		} catch (Exception e) {
			throw SaveData.<RuntimeException>rethrow(e);
		}
	}

	public final void fromBytes(byte[] bytes) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);

			stats.read(dis);
			this.difficulty = dis.readByte();
			this.level = dis.readInt();
			this.stage = dis.readInt();
			this.combo = dis.readInt();
			this.active = dis.readBoolean();
			this.playerName = dis.readUTF();
			this.maxStage = dis.readInt();
			dis.close();
			bais.close();
		} catch (Exception e) {
			throw SaveData.<RuntimeException>rethrow(e);
		}
	}

	// passes a checked exception on to the caller unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so any Throwable escapes as itself; the declared return type
		// lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
