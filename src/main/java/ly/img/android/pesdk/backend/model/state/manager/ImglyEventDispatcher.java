/*
 * Routes a named event to each registered event set through the EventCall stored under that name,
 * and loads a class named after the event when no call is stored yet. The public nested types
 * Synchrony, MainThread and WorkerThread of the call's class choose how a set gets the event:
 * directly on the caller's thread, posted to the main looper, or queued on one worker thread. A
 * trigger walks a snapshot of the registered sets, so sets added or removed during it do not
 * change that pass.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches events by name to the registered event sets, through the event call registered
 * under that name.
 */
public class ImglyEventDispatcher {
    public static final Map<String, EventCall> eventInterfaces = new ConcurrentHashMap<>();

    private final Set<EventSetInterface> eventSets = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so worker deliveries run one at a time in the order they were queued.
     */
    private final ExecutorService workerThread = Executors.newSingleThreadExecutor();

    public void register(EventSetInterface eventSet) {
        eventSets.add(eventSet);
    }

    public void unregister(EventSetInterface eventSet) {
        eventSets.remove(eventSet);
    }

    public void triggerEvent(String event, boolean revert) {
        EventCall eventCall = eventInterfaces.get(event);
        if (eventCall == null) {
            try {
                // The event call registers itself when its class is loaded.
                Class.forName("ly.img.android.events.$EventCall_" + event.replace('.', '_'));
            } catch (ClassNotFoundException e) {
                // An event name with no call class delivers nothing and raises no error.
                return;
            }
            eventCall = eventInterfaces.get(event);
        }
        final EventCall call = eventCall;
        for (EventSetInterface eventSet : eventSets) {
            // A set that implements several kinds gets the event once per kind, and the
            // synchronous call returns before the other two are queued.
            if (implementsNested(call, "Synchrony", eventSet)) {
                call.call(eventSet, revert);
            }
            if (implementsNested(call, "MainThread", eventSet)) {
                mainHandler.post(() -> call.callInMainThread(eventSet, revert));
            }
            if (implementsNested(call, "WorkerThread", eventSet)) {
                workerThread.execute(() -> call.callOnWorkerThread(eventSet, revert));
            }
        }
    }

    private static boolean implementsNested(EventCall call, String name, EventSetInterface eventSet) {
        // getClasses lists only public member classes, inherited ones included.
        for (Class<?> nested : call.getClass().getClasses()) {
            if (nested.getSimpleName().equals(name) && nested.isInstance(eventSet)) return true;
        }
        return false;
    }
}
