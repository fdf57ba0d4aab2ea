/*
 * Delivers the AudioOverlaySettings.STATE_REVERTED event. It iterates an event set's listeners
 * under the set's read lock and calls back into the set once per listener, through one of three
 * nested interfaces chosen by the entry method. Loading the class places one instance in
 * ImglyEventDispatcher under that event name.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_AudioOverlaySettings_STATE_REVERTED implements EventCall {
    static {
        // One instance is shared, so the call methods keep no per-call state beyond their locals.
        ImglyEventDispatcher.eventInterfaces.put("AudioOverlaySettings.STATE_REVERTED", new $EventCall_AudioOverlaySettings_STATE_REVERTED());
    }

    public void call(EventSetInterface eventObj, boolean revert) {
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((Synchrony) eventObj).$callEvent_AudioOverlaySettings_STATE_REVERTED(listener, revert);
                }
            } finally {
                eventObj.readUnlock();
            }
        }
    }

    public void callInMainThread(EventSetInterface eventObj, boolean revert) {
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((MainThread) eventObj).$callEvent_AudioOverlaySettings_STATE_REVERTED_MAIN_TREAD(listener, revert);
                }
            } finally {
                eventObj.readUnlock();
            }
        }
    }

    public void callOnWorkerThread(EventSetInterface eventObj, boolean revert) {
        // When readLock is false, the method returns at once without touching any listener.
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    // Reads by index and stops at the first null; a set holding three listeners
                    // gets reads of 0 through 3.
                    final Object listener = eventObj.get(i++);
                    if (listener == null) break;
                    ((WorkerThread) eventObj).$callEvent_AudioOverlaySettings_STATE_REVERTED_WORKER_THREAD(listener, revert);
                }
            } finally {
                // Placed in finally so that a throwing listener does not leave the read lock held.
                eventObj.readUnlock();
            }
        }
    }

    public interface Synchrony<T> {
        void $callEvent_AudioOverlaySettings_STATE_REVERTED(final T me, boolean revert);
    }

    public interface MainThread<T> {
        void $callEvent_AudioOverlaySettings_STATE_REVERTED_MAIN_TREAD(final T me, boolean revert);
    }

    /**
     * callOnWorkerThread casts to this interface; me is the listener, and revert is passed on as
     * received.
     */
    public interface WorkerThread<T> {
        void $callEvent_AudioOverlaySettings_STATE_REVERTED_WORKER_THREAD(final T me, boolean revert);
    }

}
