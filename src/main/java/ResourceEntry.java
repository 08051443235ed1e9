/**
 * Record of one resource: id (-1 until set), reference count, last access time, enabled flag and
 * data slots.
 */
public final class ResourceEntry
{
    int id = -1;
    int refCount = 0;
    long lastAccess = 0L;
    boolean enabled = true;
    byte[] bytes = null;
    Object image = null;
    Object cachedSprite = null;
    Object[] data = null;

    protected ResourceEntry() {}
}
