/*
 * Sends the AudioOverlaySettings.AUDIO_OVERLAY_SELECTED event out to listeners. A static block
 * registers a single instance under that key. call, callInMainThread and callOnWorkerThread differ
 * only in which nested interface the event set is cast to before each listener is handed back to
 * it. All three hold the set's read lock while they iterate.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED implements EventCall {
    static {
        // Runs once at class initialization and stores this instance under the event's name.
        ImglyEventDispatcher.eventInterfaces.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", new $EventCall_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED());
    }

    public void call(EventSetInterface eventObj, boolean revert) {
        // If readLock fails, this call dispatches nothing and never enters the finally block.
        if (eventObj.readLock()) {
            try {
                int i = 0;
                while (true) {
                    final Object listener = eventObj.get(i++);
                    // The first null from get stops the loop, so an empty set reads only index 0
                    // and dispatches nothing.
                    if (listener == null) break;
                    ((Synchrony) eventObj).$callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED(listener, revert);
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
                    ((MainThread) eventObj).$callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED_MAIN_TREAD(listener, revert);
                }
            } finally {
                // Keeps the lock from staying held if a listener throws.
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
                    ((WorkerThread) eventObj).$callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED_WORKER_THREAD(listener, revert);
                }
            } finally {
                eventObj.readUnlock();
            }
        }
    }

    /**
     * call casts the event set to this interface; the set receives each listener as me.
     */
    public interface Synchrony<T> {
        void $callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED(final T me, boolean revert);
    }

    public interface MainThread<T> {
        void $callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED_MAIN_TREAD(final T me, boolean revert);
    }

    public interface WorkerThread<T> {
        void $callEvent_AudioOverlaySettings_AUDIO_OVERLAY_SELECTED_WORKER_THREAD(final T me, boolean revert);
    }

}
