/*
 * Holds the sound mode, selected slot, highest level and ten score entries, and packs them into a
 * byte array.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class SaveData2 {
	
	int soundMode;
	int selectedSlot;
	int highestLevel;
	

	ScoreEntry[] entries;
	
	public SaveData2() {
		entries = new ScoreEntry[10];
		for(int i=0; i<entries.length; i++) {
			entries[i] = new ScoreEntry();
		}
	}

	/**
	 * Layout is three ints, then each entry's UTF name and long score; a failure such as a null
	 * name is rethrown unchecked.
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {			
					
			dos.writeInt(soundMode);	
			dos.writeInt(selectedSlot);
			dos.writeInt(highestLevel);
			
			for (int i = 0; i < 10; i++) {
				ScoreEntry sc = entries[i];
				dos.writeUTF(sc.name);
				dos.writeLong(sc.score);
			}						
			dos.flush();
			byte[] result = baos.toByteArray();
			dos.close();
			baos.close();
			return result;
		}
		catch(Exception e) {
			throw rethrow(e);
		} 		

	} 

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original exception is thrown as is.
		throw (T) thrown;
	}

}
