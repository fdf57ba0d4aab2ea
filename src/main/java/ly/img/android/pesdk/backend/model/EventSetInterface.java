package ly.img.android.pesdk.backend.model;

/**
 * A set of event listeners, read by index under a read lock.
 */
public interface EventSetInterface {
    /**
     * @return false if nothing may be read now.
     */
    boolean readLock();

    /**
     * Called only after a granted readLock, and also when a listener throws.
     */
    void readUnlock();

    /**
     * @return the listener at this index, or null past the last one.
     */
    Object get(int index);
}
