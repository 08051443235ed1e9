/*
 * Writes small binary resource tables and a PNG beside the test classes, then checks what
 * ResourceCache, GameUtil and Frame return for them: attribute and entry lookups, sprite frame
 * sizes and record slots. The table tests each call loadTable with their own table before
 * querying, so every lookup answers for the most recently loaded one. boot must run first, since
 * it starts the emulator and finds the directory the loader reads from.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resource table, sprite sheets and record-store slots, inside the emulator's context.
 * The tables and images are written beside the test classes, where the game's loader finds them.
 */
public class ResourceCacheTest
{
    private static File root;

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.boot();
        // The location of the compiled test classes, where the sprite image must be written for
        // GameUtil to find it.
        root = new File(ResourceCacheTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Writes a table with the given ids; id 1 of it gets (int 3, string "ab") when present. */
    private static String writeTable(String name, int[] ids, int withAttributes) throws Exception
    {
        ByteArrayOutputStream attr = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(attr);
        // The attribute block: the id that owns the attributes, a count of two, then the two
        // attributes that getAttribute returns as Integer 3 and the zero-terminated string "ab".
        a.writeInt(withAttributes);
        a.writeInt(2);
        a.writeInt(0);
        a.writeInt(3);
        a.writeInt(1);
        a.write("ab\0".getBytes("ISO-8859-1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // The header gives the entry count and the attribute block's size; every entry then takes
        // four ints, its id and three zeros, and the attribute block follows the last entry.
        d.writeInt(0);
        d.writeInt(ids.length);
        d.writeInt(0);
        d.writeInt(attr.size());
        for (int i = 0; i < ids.length; i++)
        {
            d.writeInt(ids[i]);
            d.writeInt(0);
            d.writeInt(0);
            d.writeInt(0);
        }
        d.write(attr.toByteArray());
        Emu.writeResource(name, out.toByteArray());
        // The leading slash names the resource from the classpath root.
        return "/" + name;
    }

    @Test
    public void denseAndSparseTablesAnswerIntAndStringAttributes() throws Exception
    {
        ResourceCache.loadTable(writeTable("dense-test.bin", new int[] {0, 1, 2}, 1));
        assertEquals(Integer.valueOf(3), ResourceCache.getAttribute(1, 0));
        assertEquals("ab", ResourceCache.getAttribute(1, 1));
        // Id 2 is in the table but owns no attributes, while id 3 is not in the table at all; both
        // answer null.
        assertNull(ResourceCache.getAttribute(2, 0));
        assertNull(ResourceCache.getAttribute(3, 0));

        ResourceCache.loadTable(writeTable("sparse-test.bin", new int[] {4, 9, 1001, 1002}, 1001));
        assertEquals(Integer.valueOf(3), ResourceCache.getAttribute(1001, 0));
        assertEquals("ab", ResourceCache.getAttribute(1001, 1));
        // Ids with gaps between them: 5 falls in a gap and 2000 lies past the last id, so neither
        // has an entry.
        assertNull(ResourceCache.getEntry(5));
        assertNotNull(ResourceCache.getEntry(1002));
        assertNull(ResourceCache.getEntry(2000));
    }

    @Test
    public void spriteFramesComeFromTheCountAttribute() throws Exception
    {
        ResourceCache.loadTable(writeTable("sprite-test.bin", new int[] {1000, 1001, 1002}, 1001));
        File png = new File(root, "1001");
        png.deleteOnExit();
        // A 30 by 8 image, and id 1001 has the attribute 3, so each frame is 30 / 3 = 10 pixels
        // wide.
        ImageIO.write(new BufferedImage(30, 8, BufferedImage.TYPE_INT_ARGB), "png", png);

        SpriteSheet sheet = GameUtil.getSprite(1001);
        assertEquals(3, sheet.getFrameCount());
        assertEquals(10, sheet.getFrameWidth());
        assertEquals(8, sheet.getImageHeight());
        // A second request returns the same cached sheet.
        assertSame(sheet, GameUtil.getSprite(1001));

        // No image: one frame, and sizes that callers can still step and divide by.
        SpriteSheet missing = GameUtil.getSprite(1002);
        assertEquals(1, missing.getFrameCount());
        assertEquals(1, missing.getFrameWidth());
        assertEquals(1, missing.getImageHeight());
    }

    @Test
    public void recordSlotsSaveThenLoadAndMissingOnesReadNull()
    {
        byte[] data = {7, 8, 9};
        // Slot 17 reads back its bytes, while slot 44 is never written.
        assertTrue(Frame.saveRecord(17, data));
        assertArrayEquals(data, Frame.loadRecord(17));
        assertTrue(Frame.hasRecord(17));
        assertNull(Frame.loadRecord(44));
        assertFalse(Frame.hasRecord(44));
    }
}
