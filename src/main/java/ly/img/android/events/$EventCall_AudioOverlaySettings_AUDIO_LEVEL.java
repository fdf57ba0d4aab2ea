/*
 * Delivers the AudioOverlaySettings.AUDIO_LEVEL event. Loading the class registers one shared
 * instance with ImglyEventDispatcher. Each call method visits the event set's listeners under its
 * read lock and passes each one back to the set through the matching nested interface. The set
 * must implement that interface, or the cast throws ClassCastException.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_AudioOverlaySettings_AUDIO_LEVEL implements EventCall {
    static {
        // This static initializer stores the instance under its event key when the class is
        // initialized, so the dispatcher can find it by that key.
        ImglyEventDispatcher.eventInterfaces.put("AudioOverlaySettings.AUDIO_LEVEL", new $EventCall_AudioOverlaySettings_AUDIO_LEVEL());
    }

    public void call(EventSetInterface eventObj, boolean revert) {
        // If readLock returns false, no listener is visited and readUnlock is not called.
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    // Listeners are read by index until the first null; with two listeners, get is
                    // called for 0, 1 and 2.
                    if (listener == null) break;
                    ((Synchrony) eventObj).$callEvent_AudioOverlaySettings_AUDIO_LEVEL(listener, revert);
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
                    ((MainThread) eventObj).$callEvent_AudioOverlaySettings_AUDIO_LEVEL_MAIN_TREAD(listener, revert);
                }
            } finally {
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
                    ((WorkerThread) eventObj).$callEvent_AudioOverlaySettings_AUDIO_LEVEL_WORKER_THREAD(listener, revert);
                }
            } finally {
                // Releases the lock even when a listener callback throws.
                eventObj.readUnlock();
            }
        }
    }

    public interface Synchrony<T> {
        void $callEvent_AudioOverlaySettings_AUDIO_LEVEL(final T me, boolean revert);
    }

    public interface MainThread<T> {
        void $callEvent_AudioOverlaySettings_AUDIO_LEVEL_MAIN_TREAD(final T me, boolean revert);
    }

    public interface WorkerThread<T> {
        /**
         * The event set implements this; me is the current listener, and revert is passed on
         * unchanged.
         */
        void $callEvent_AudioOverlaySettings_AUDIO_LEVEL_WORKER_THREAD(final T me, boolean revert);
    }

}
