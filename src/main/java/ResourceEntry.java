/**
 * Starts with index -1, no uses, evictable, no data attached.
 */
public final class ResourceEntry
{
    int index = -1;
    int uses = 0;
    long lastAccess = 0L;
    boolean evictable = true;
    byte[] data = null;
    Object image = null;
    Object record = null;
    Object[] parts = null;

    protected ResourceEntry() {}
}
