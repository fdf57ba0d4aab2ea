package ly.img.android.pesdk.backend.model;

/**
 * Delivers one event to the listeners of an event set, synchronously, on the main thread or on a
 * worker thread.
 */
public interface EventCall {
    void call(EventSetInterface eventObj, boolean revert);

    /**
     * The dispatcher posts this to the main looper, so it runs after triggerEvent has returned.
     */
    void callInMainThread(EventSetInterface eventObj, boolean revert);

    void callOnWorkerThread(EventSetInterface eventObj, boolean revert);
}
