/*
 * Holds a static table of resources looked up by id, read once by loadTable, where each entry
 * caches its image and its typed attributes. Images load lazily from the resource named by the id,
 * and every load stamps a rising access counter so evictOldest can drop the least recently used
 * one. Saved records map a flat index onto numbered record stores, 15 records to a store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class ResourceCache
{
	private static Class midletClass = null;

	private static Class getMidletClass()
	{
		if (midletClass == null)
		{
			// Used only to reach getResourceAsStream. If the lookup fails it stays null and is
			// tried again on the next call.
			try { midletClass = Class.forName("javax.microedition.midlet.MIDlet"); } catch (Exception e)
			{	}
		}
		return midletClass;
	}
	
	private static ResourceEntry[] entries = null;
	protected static long accessCounter = 0;
	/**
	 * Stays true while each entry's id equals its position, which lets getEntry index directly.
	 * Otherwise entries must be sorted by id for the binary search.
	 */
	private static boolean indexed = true;
	
	protected ResourceCache()
	{
	}
	protected static ResourceEntry getEntry(int id)
	{
		if (entries == null) return null;
		
		if (indexed)
		{
			if ((id < 0) || (id >= entries.length))
			{
				return null;
			}
			
			return entries[id];
		}
		
		// binary search
		int i1 = 0;
		int i2 = entries.length;
		
		// Searches the window from i1 up to but not including i2. With ids 2, 5 and 9 and target
		// 9, midpoint 1 gives delta -4, so i1 becomes 2, the loop stops and entries[2] matches.
		while (i2 > (i1+1))
		{
			int i3 = (i1 + i2)/2;
			
			int delta = 0;
			if ((delta = (entries[i3].id - id)) == 0) 
			{
				i1 = i3;
				i2 = i3;
			}
			else if (delta > 0)
			{
				i2 = i3;
			}
			else
			{
				i1 = i3 + 1;
			}
		}
		
		if ((i1 < entries.length) && (entries[i1].id == id))
		{
			return entries[i1];
		}
		
		return null;
	}
	
	private static void allocateEntries(int numberOfEntries)
	{
		entries = new ResourceEntry[numberOfEntries];
		
		for (int i=0; i < numberOfEntries; i++)
		{
			entries[i] = new ResourceEntry();
		}
	}
	protected static Image loadImage(int id)
	{
		ResourceEntry e = null;
		
		if ((e = getEntry(id)) == null)
		{
			return null;
		}
		
		// A cache hit also refreshes the stamp, so evictOldest treats this entry as recent.
		e.lastAccess = accessCounter++;
		
		if (e.image != null)
		{
			return (Image)e.image;
		}
		
		try
		{
			// Any failure returns null with image still unset, so a later call tries the load
			// again.
			e.image = Image.createImage("/" + id);
		}
		catch (java.lang.IllegalArgumentException ia)
		{
			return null;
		}
		catch (java.lang.Exception ie)
		{
			return null;
		}
		catch (java.lang.Error er)
		{
			return null;
		}
		e.bytes = null;
		
		return (Image)e.image;
	}
	protected static Object getAttribute(int id, int attribute)
	{
		ResourceEntry e = null;
		
		if ((e = getEntry(id)) == null)
		{
			return null;
		}
		
		if (e.data == null)
		{
			return null;
		}
		
		if (attribute >= e.data.length)
		{
			return null;
		}
		
		return e.data[attribute];
	}
	
	protected static void loadTable(String tablename) throws IOException
	{
		// The table starts with four ints, of which the second is the entry count and the fourth
		// the byte length of the attribute section. Each entry then has four ints, of which only
		// the id is kept.
		DataInputStream in = new DataInputStream(getMidletClass().getResourceAsStream(tablename));
		
		in.readInt();
		
		int numberOfEntries = in.readInt();
		
		in.readInt();
		int attributesLength = in.readInt();
		
		allocateEntries(numberOfEntries);
		
		for (int i=0; i < numberOfEntries; i++)
		{
			entries[i].id = in.readInt();
			
			in.readInt();
			in.readInt();
			in.readInt();
			
			entries[i].bytes = null;
			entries[i].image = null;

			entries[i].cachedSprite = null;
			entries[i].data = null;
			
			if (entries[i].id != i) indexed = false;
		}
		
		// Each attribute block is an id, a count and typed values. The byte count drives the loop,
		// with a string costing its length plus the zero terminator.
		while(attributesLength > 0)
		{
			int id = in.readInt();
			attributesLength -= 4;
			
			int attributeCount = in.readInt();
			attributesLength -= 4;
						
			ResourceEntry e = getEntry(id);
			e.data = new Object[attributeCount];
			
			for (int i=0; i < attributeCount; i++)
			{
				int type = in.readInt();
				attributesLength -= 4;
				
				// Type 0 is an int and type 1 a zero-terminated string. Other types read nothing
				// and leave the slot null.
				switch(type)
				{
				case 0:
					e.data[i] = new Integer(in.readInt());
					attributesLength -= 4;
					break;
				case 1:
					e.data[i] = readString(in);
					attributesLength -= ((String)e.data[i]).length() + 1;
					// assume ascii
					break;
				}
			}
		}
		
		in.close();
	}
	/**
	 * Reads in 256 byte chunks until read returns zero or less. A read error still returns what
	 * was read so far, unless closing the stream also fails.
	 */
	protected static byte[] readBytes(String filename)
	{
		byte[] data = null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		DataInputStream in = new DataInputStream(getMidletClass().getResourceAsStream(filename));
		
		byte[] b = new byte[256];
		
		try
		{
			int num = in.read(b);
			
			while (num > 0)
			{
				out.write(b, 0, num);
				num = in.read(b);
			}
		}
		catch (Exception e)
		{
			try
			{
				in.close();
			}
			catch (Exception e1) { return null; }
		
			data = out.toByteArray();
			return data;
		}
		try
		{
			in.close();
		}
		catch (Exception e) { }
		
		data = out.toByteArray();
		
		return data;
	}
	private static String readString(DataInputStream in)
	{
		String str = "";
		
		try
		{
			int read = 0;
			// Each byte becomes one char, and reading stops at a zero byte or an exception.
			while((read = in.read()) != 0) 
			{	
				str += (char)read;
			}
		}
		catch (Exception e)
		{
		}
		
		return str;
	}
	public static boolean releaseEntry(int id)
	{
		ResourceEntry e = getEntry(id);
		if (e == null) return false;
		else
		{
			// Reports whether anything was cached before clearing it, and resets the reference
			// count.
			boolean wasloaded = (e.bytes != null || e.image != null || e.cachedSprite != null);
			e.bytes = null;
			e.image = null;
			e.cachedSprite = null;
			e.refCount = 0;
			
			return wasloaded;
		}
	}
	public static void disableEntry(int id,boolean in) 
	{
		ResourceEntry e = getEntry(id);
		if (e == null) return;

		e.enabled = false;
	}
	/**
	 * Index 17 maps to store rms1, record 3, by store i / 15 and record (i % 15) + 1, since record
	 * ids start at 1. Returns the array length, or -1 on any failure.
	 */
	protected static int saveRecord(int recordStore, byte[] data)
	{
		try
		{
			int length = data.length;
			int offset = 0;
			int i = recordStore;

			int rms = i / 15;
			int pos = (i % 15) + 1;
			
			RecordStore rs = openStore(rms);

			// Record ids are handed out in order, so one-byte placeholders are added up to pos.
			// With next id 1 and pos 3, records 1 to 3 are added before record 3 is overwritten.
			if (pos >= rs.getNextRecordID())
			{
				byte[] fill = null;
				// fill in
				for (int j=rs.getNextRecordID(); j <= pos; j++)
				{
					if (fill == null)
					{
						fill = new byte[1];
					}
					rs.addRecord(fill, 0, fill.length);
				}
			}

			try { rs.setRecord(pos, data, 0, length); rs.closeRecordStore(); } catch (Exception e) { try { rs.closeRecordStore();} catch (Exception e0) {} throw e; }
		}
		catch (Exception e)
		{
			return -1;
		}
	
		return data.length;
	}
	
	protected static byte[] loadRecord(int recordStore)
	{
		try
		{
			return readRecord(recordStore);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected static boolean hasRecord(int recordStore)
	{
		int i = recordStore;

		int rms = i / 15;
		int pos = (i % 15) + 1;
		
		RecordStore rs = openStore(rms);

		int size = -1;
		
		try
		{
			// A missing store or record throws here, leaving size -1 and the result false.
			size = rs.getRecordSize(pos);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			try { rs.closeRecordStore(); } catch (Exception e0) {}
		}
		
		if (size > -1)
		{
			return true;
		}
		
		return false;
	}
	protected static int evictOldest()
	{
		// Starting from accessCounter lets any stamped entry qualify. Only enabled entries holding
		// an image or bytes are candidates, and cachedSprite is left alone. Returns 1 if one was
		// cleared, else 0.
		long earliest = accessCounter;
		int oldest = -1;
		
		for (int i=0; i < entries.length; i++)
		{
			if (entries[i].enabled && ((entries[i].image != null) || (entries[i].bytes != null)))
			{
				if (earliest > entries[i].lastAccess)
				{
					earliest = entries[i].lastAccess;
					oldest = i;
				}
			}
		}
		
		if (oldest > -1)
		{
			entries[oldest].image = null;
			entries[oldest].bytes = null;
			return 1;
		}
		else return 0;
	}

	private static RecordStore openStore(int i)
	{
		RecordStore rs = null;
		
		String rms = "rms" + i;
		try 
		{
			// Creates the store if absent. A failure returns null, which the callers' catch blocks
			// turn into a failed result.
			rs = RecordStore.openRecordStore(rms, true); 
		} 
		catch (Exception e) {
		}
		
		return rs;
	}
	
	private static byte[] readRecord(int i) throws Exception
	{
		int rms = i / 15;
		int pos = (i % 15) + 1;
	
		RecordStore rs = openStore(rms);
		try { byte[] b = rs.getRecord(pos); rs.closeRecordStore(); return b; } catch (Exception e) { try { rs.closeRecordStore(); } catch (Exception e0) {} throw e; }
	
	}
}
