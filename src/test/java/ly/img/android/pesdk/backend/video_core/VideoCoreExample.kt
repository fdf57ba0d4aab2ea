/*
 * Runs the video core end to end as a host would. It builds the state for a 2 s loaded video and a
 * two-part composition, renders a preview, pauses and seeks, and then exports frame by frame until
 * the operation reports no next frame. Last, it dispatches an event to a listener that takes it on
 * the main thread. Each step prints what was shown.
 */
package ly.img.android.pesdk.backend.video_core

import android.graphics.RectF
import android.os.Looper
import ly.img.android.events.`$EventCall_AudioOverlaySettings_AUDIO_LEVEL`
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.EventSetInterface
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, as the editor that loads this module plays it: run with
 * `mvn -B -q test -Dtest=VideoCoreExample`.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCoreExample {

    /** The example's own event set: one listener that takes AUDIO_LEVEL on the main thread. */
    class AudioLevelEvents : EventSetInterface, `$EventCall_AudioOverlaySettings_AUDIO_LEVEL`.MainThread<String> {
        override fun readLock() = true
        override fun readUnlock() {}
        /**
         * One listener at index 0; the null at index 1 ends the walk.
         */
        override fun get(index: Int) = if (index == 0) "audio level listener" else null
        override fun `$callEvent_AudioOverlaySettings_AUDIO_LEVEL_MAIN_TREAD`(me: String, revert: Boolean) {
            println("event: AudioOverlaySettings.AUDIO_LEVEL reached the $me on the main thread, revert = $revert")
        }
    }

    @Test
    fun run() {
        val second = 1_000_000_000L
        val stateHandler = StateHandler()
        stateHandler[LoadState::class.java].videoSource = VideoSource(1920, 1080, 30, 2 * second)
        stateHandler[EditorShowState::class.java].imageRectF = RectF(0f, 0f, 1920f, 1080f)
        val composition = stateHandler[VideoCompositionSettings::class.java]
        composition.videos += composition.CompositionPart(VideoSource(1280, 720, 30, 2 * second))
        // Plays 1 s to 2 s of a 3 s source after the 2 s first part, so the timeline runs 3 s.
        composition.videos += composition.CompositionPart(VideoSource(1280, 720, 30, 3 * second), second, 2 * second)
        val videoState = stateHandler[VideoState::class.java]

        val operation = RoxVideoCompositionOperation().also { it.stateHandler = stateHandler }
        // indexOf + 1 gives a part number counted from 1; a 0 would mean the shown source is not
        // in the composition.
        fun show(what: String, result: GlFrameBufferTexture) {
            val shown = result.chunkSource as RoxVideoCompositionOperation.VideoPartTexture
            println(
                "$what: part ${composition.videos.indexOf(shown.source) + 1} at ${shown.presentationTimeInNanoseconds} ns " +
                    "(composition time ${videoState.presentationTimeInNanoseconds} ns), " +
                    "texture ${result.width} x ${result.height}, chunk ${result.chunk.toShortString()}"
            )
        }
        // The middle half of the 1920 x 1080 image, rendered at 960 x 540 in preview mode.
        val preview = Requested(RectF(480f, 270f, 1440f, 810f), 960, 540, true)
        show("preview", operation.render(preview) as GlFrameBufferTexture)

        // isPlaying is cleared before onVideoStop and the seek time is set before onVideoSeek, in
        // the same order the operation test uses.
        videoState.isPlaying = false
        operation.onVideoStop()
        // 2.5 s lies in the second part, which starts at 2 s in the composition and at 1 s of its
        // source: 2.5 − 2 + 1 = 1.5 s.
        videoState.seekTimeInNanoseconds = 2 * second + second / 2
        operation.onVideoSeek()
        show("paused, seeked", operation.render(preview) as GlFrameBufferTexture)

        operation.onVideoExportStarts()
        val export = Requested(RectF(0f, 0f, 1920f, 1080f), 1920, 1080, false)
        var frames = 0
        var lastFrameTime = 0L
        while (videoState.hasNextFrame) {
            operation.render(export)
            // A render that ends the export clears hasNextFrame and is not counted.
            if (videoState.hasNextFrame) {
                frames++
                lastFrameTime = videoState.presentationTimeInNanoseconds
            }
            operation.onVideoExportRequestNextFrame()
        }
        // Restores preview rendering, as the operation test checks.
        operation.onVideoExportDone(stateHandler[EditorShowState::class.java])
        println("export: $frames frames, the last at $lastFrameTime ns")

        val dispatcher = ImglyEventDispatcher()
        dispatcher.register(AudioLevelEvents())
        // AUDIO_LEVEL is taken only on the main thread here, so the call is posted and prints only
        // when idle() runs the main looper's queue.
        dispatcher.triggerEvent("AudioOverlaySettings.AUDIO_LEVEL", false)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
