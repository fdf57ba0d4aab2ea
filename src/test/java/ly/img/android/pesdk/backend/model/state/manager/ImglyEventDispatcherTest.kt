/*
 * Drives ImglyEventDispatcher with AudioEvents, a fake event set whose listeners are plain values
 * and whose callbacks record what arrived and on which thread. The tests cover delivery in each
 * thread kind, unregistering, the read lock, the stop at the first null listener, a throwing
 * listener and an unknown event name.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.events.`$EventCall_AudioOverlaySettings_AUDIO_LEVEL`
import ly.img.android.events.`$EventCall_AudioOverlaySettings_START_TIME`
import ly.img.android.pesdk.backend.model.EventSetInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val AUDIO_LEVEL = "AudioOverlaySettings.AUDIO_LEVEL"

/** An event set of listener names that takes AUDIO_LEVEL in all three thread kinds and START_TIME synchronously. */
private class AudioEvents(private vararg val listeners: Any?) : EventSetInterface,
    `$EventCall_AudioOverlaySettings_AUDIO_LEVEL`.Synchrony<Any>,
    `$EventCall_AudioOverlaySettings_AUDIO_LEVEL`.MainThread<Any>,
    `$EventCall_AudioOverlaySettings_AUDIO_LEVEL`.WorkerThread<Any>,
    `$EventCall_AudioOverlaySettings_START_TIME`.Synchrony<Any> {
    var lockGranted = true
    var unlocks = 0
    val calls = CopyOnWriteArrayList<String>()
    /**
     * One count per non-null listener, so await returns once every listener has had its worker
     * call.
     */
    val workerCalls = CountDownLatch(listeners.count { it != null })

    override fun readLock() = lockGranted
    override fun readUnlock() {
        unlocks++
    }

    override fun get(index: Int) = listeners.getOrNull(index)

    override fun `$callEvent_AudioOverlaySettings_AUDIO_LEVEL`(me: Any, revert: Boolean) {
        // A listener that is itself a RuntimeException is thrown here, so a test can check that
        // the failure escapes triggerEvent and that the set is still unlocked.
        if (me is RuntimeException) throw me
        calls += "sync $me $revert"
    }

    override fun `$callEvent_AudioOverlaySettings_AUDIO_LEVEL_MAIN_TREAD`(me: Any, revert: Boolean) {
        assertTrue(Looper.getMainLooper().isCurrentThread)
        calls += "main $me $revert"
    }

    override fun `$callEvent_AudioOverlaySettings_AUDIO_LEVEL_WORKER_THREAD`(me: Any, revert: Boolean) {
        // Records only off the main thread, so a worker call run on the main looper would leave no
        // entry; it counts down either way, so the wait cannot hang.
        if (!Looper.getMainLooper().isCurrentThread) calls += "worker $me $revert"
        workerCalls.countDown()
    }

    override fun `$callEvent_AudioOverlaySettings_START_TIME`(me: Any, revert: Boolean) {
        calls += "start $me $revert"
    }
}

@RunWith(RobolectricTestRunner::class)
class ImglyEventDispatcherTest {
    private val dispatcher = ImglyEventDispatcher()

    /**
     * Triggers with revert true, then runs the main looper's queued tasks so the MainThread calls
     * have happened before any assertion.
     */
    private fun deliver(events: AudioEvents, event: String = AUDIO_LEVEL) {
        dispatcher.triggerEvent(event, true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun triggerEventCallsEveryListenerOfTheRegisteredSetsInEachThreadKind() {
        val events = AudioEvents("a", "b")
        dispatcher.register(events)
        dispatcher.register(AudioEvents())
        deliver(events)
        assertTrue(events.workerCalls.await(5, TimeUnit.SECONDS))
        // Compared as a set because worker entries come from another thread in no fixed order
        // relative to the rest.
        assertEquals(
            setOf("sync a true", "sync b true", "main a true", "main b true", "worker a true", "worker b true"),
            events.calls.toSet()
        )

        // START_TIME is implemented only as Synchrony, so only start entries appear, in listener
        // order.
        deliver(events, "AudioOverlaySettings.START_TIME")
        assertEquals(listOf("start a true", "start b true"), events.calls.filter { it.startsWith("start") })

        dispatcher.unregister(events)
        events.calls.clear()
        deliver(events)
        assertEquals(emptyList<String>(), events.calls)
    }

    @Test
    fun listenersAreWalkedUnderTheReadLockInIndexOrderUpToTheFirstNull() {
        // The null at index 2 ends the walk, so c is never called; the refused set gets no call
        // and no readUnlock.
        val events = AudioEvents("a", "b", null, "c")
        val refused = AudioEvents("a").apply { lockGranted = false }
        dispatcher.register(events)
        dispatcher.register(refused)
        dispatcher.triggerEvent(AUDIO_LEVEL, true)
        assertEquals(listOf("sync a true", "sync b true"), events.calls.filter { it.startsWith("sync") })
        assertEquals(emptyList<String>(), refused.calls)
        assertEquals(0, refused.unlocks)

        val throwing = AudioEvents(IllegalStateException("listener failed"))
        dispatcher.register(throwing)
        // This time revert is false; the exception escapes triggerEvent, yet the set is unlocked
        // exactly once.
        assertThrows(IllegalStateException::class.java) { dispatcher.triggerEvent(AUDIO_LEVEL, false) }
        assertEquals(1, throwing.unlocks)
    }

    @Test
    fun anUnknownEventNameDeliversNothing() {
        val events = AudioEvents("a")
        dispatcher.register(events)
        // No call class exists for this name, so nothing is delivered.
        deliver(events, "AudioOverlaySettings.UNKNOWN")
        assertEquals(emptyList<String>(), events.calls)
    }
}
