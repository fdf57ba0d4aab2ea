/*
 * Dispatches AudioOverlaySettings.START_TIME to the listeners of an EventSetInterface, using three
 * variants of one pattern. Each takes the read lock, reads listeners by rising index until null,
 * hands each one to the set through the Synchrony, MainThread or WorkerThread interface, and then
 * releases the lock. A single instance is put into ImglyEventDispatcher when the class is
 * initialized.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_AudioOverlaySettings_START_TIME implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put("AudioOverlaySettings.START_TIME", new $EventCall_AudioOverlaySettings_START_TIME());
    }

    public void call(EventSetInterface eventObj, boolean revert) {
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((Synchrony) eventObj).$callEvent_AudioOverlaySettings_START_TIME(listener, revert);
                }
            } finally {
                eventObj.readUnlock();
            }
        }
    }

    public void callInMainThread(EventSetInterface eventObj, boolean revert) {
        // When the lock is not granted, nothing is dispatched and nothing is unlocked.
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // i is post-incremented, so the first read is index 0 and the loop ends on the
                    // first null listener; for example, listeners at 0 and 1 mean reads of 0, 1
                    // and 2.
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((MainThread) eventObj).$callEvent_AudioOverlaySettings_START_TIME_MAIN_TREAD(listener, revert);
                }
            } finally {
                // Runs both on normal exit and when a listener callback throws.
                eventObj.readUnlock();
            }
        }
    }

    public void callOnWorkerThread(EventSetInterface eventObj, boolean revert) {
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((WorkerThread) eventObj).$callEvent_AudioOverlaySettings_START_TIME_WORKER_THREAD(listener, revert);
                }
            } finally {
                eventObj.readUnlock();
            }
        }
    }

    public interface Synchrony<T> {
        void $callEvent_AudioOverlaySettings_START_TIME(final T me, boolean revert);
    }

    /**
     * The event set implements this; callInMainThread casts to it before each listener call.
     */
    public interface MainThread<T> {
        void $callEvent_AudioOverlaySettings_START_TIME_MAIN_TREAD(final T me, boolean revert);
    }

    public interface WorkerThread<T> {
        void $callEvent_AudioOverlaySettings_START_TIME_WORKER_THREAD(final T me, boolean revert);
    }

}
