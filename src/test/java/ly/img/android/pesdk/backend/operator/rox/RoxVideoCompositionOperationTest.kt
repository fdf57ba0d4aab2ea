/*
 * Tests RoxVideoCompositionOperation against a StateHandler that holds a two-part composition.
 * They check which part and source time a preview shows, frame stepping during export, the audio
 * player following play, seek and release, and timeline edits taking effect on the next render.
 * Helpers set the VideoState field first and then call the matching operation callback.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings.CompositionPart
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val SECOND = 1_000_000_000L

@RunWith(RobolectricTestRunner::class)
class RoxVideoCompositionOperationTest {
    private lateinit var stateHandler: StateHandler
    private lateinit var composition: VideoCompositionSettings
    private lateinit var firstPart: CompositionPart
    private lateinit var secondPart: CompositionPart
    private lateinit var operation: RoxVideoCompositionOperation
    /**
     * Read anew from the current state handler, so it follows each host() call.
     */
    private val videoState get() = stateHandler[VideoState::class.java]

    /** Two parts of 1 s each in the timeline, the second trimmed to 0.5 s .. 1.5 s of its source. */
    private fun host(isHeadless: Boolean = false) {
        stateHandler = StateHandler(isHeadless)
        stateHandler[LoadState::class.java].videoSource = VideoSource(1920, 1080, 30, SECOND)
        stateHandler[EditorShowState::class.java].imageRectF = RectF(0f, 0f, 1920f, 1080f)
        composition = stateHandler[VideoCompositionSettings::class.java]
        firstPart = composition.CompositionPart(VideoSource(960, 540, 30, SECOND))
        secondPart = composition.CompositionPart(VideoSource(960, 540, 30, 2 * SECOND), SECOND / 2, 3 * SECOND / 2)
        composition.videos += listOf(firstPart, secondPart)
        operation = RoxVideoCompositionOperation().also { it.stateHandler = stateHandler }
    }

    /**
     * Asks for the middle half of the 1920 x 1080 image, 480..1440 by 270..810, at 960 x 540 in
     * preview mode.
     */
    private fun preview() =
        operation.render(Requested(RectF(480f, 270f, 1440f, 810f), 960, 540, true)) as GlFrameBufferTexture?

    private fun GlFrameBufferTexture.shown() = chunkSource as RoxVideoCompositionOperation.VideoPartTexture

    /**
     * Reads the operation's private audio player through its getter by reflection.
     */
    private fun audioPlayer() = RoxVideoCompositionOperation::class.java
        .getDeclaredMethod("getAudioSourceMixPlayer").apply { isAccessible = true }
        .invoke(operation) as AudioSourceMixPlayer

    private fun pause() {
        videoState.isPlaying = false
        operation.onVideoStop()
    }

    private fun seek(timeInNanoseconds: Long) {
        videoState.seekTimeInNanoseconds = timeInNanoseconds
        operation.onVideoSeek()
    }

    @Test
    fun previewShowsThePartUnderTheClockMappedIntoItsDecodedSize() {
        host()
        // The tests keep reading this one texture after later renders, so those renders are
        // expected to update it in place.
        val result = preview()!!
        assertEquals(960, result.width)
        assertEquals(540, result.height)
        assertSame(firstPart, result.shown().source)
        // The region mapped into the part's 960 x 540 decoded size: 480 × 960/1920 = 240, 270 ×
        // 540/1080 = 135, and so on.
        assertEquals(RectF(240f, 135f, 720f, 405f), result.chunk)

        pause()
        seek(SECOND + SECOND / 5)
        preview()
        assertSame(secondPart, result.shown().source)
        // 1.2 s is 0.2 s into the second part, which starts at 0.5 s of its source, giving 0.7 s;
        // the composition clock stays at 1.2 s.
        assertEquals(SECOND / 2 + SECOND / 5, result.shown().presentationTimeInNanoseconds)
        assertEquals(SECOND + SECOND / 5, videoState.presentationTimeInNanoseconds)

        // A selected part is shown even though the clock lies in another part.
        composition.selectedVideo = firstPart
        preview()
        assertSame(firstPart, result.shown().source)

        seek(SECOND / 5)
        composition.selectedVideo = secondPart
        videoState.isPlaying = true
        // Starting playback with the second part selected is expected to move the clock to that
        // part's global start, 1 s.
        operation.onVideoStart()
        preview()
        assertEquals(SECOND, videoState.presentationTimeInNanoseconds)
    }

    @Test
    fun exportStepsOneFrameDurationThroughEveryPartThenHandsBackToThePreview() {
        host(isHeadless = true)
        operation.onVideoExportStarts()
        val exported = mutableListOf<Pair<CompositionPart?, Long>>()
        // hasNextFrame is checked again after render, so a render that ends the export is not
        // recorded.
        while (videoState.hasNextFrame) {
            val result = operation.render(Requested(RectF(0f, 0f, 1920f, 1080f), 1920, 1080, false))!!
            if (videoState.hasNextFrame) {
                val shown = (result as GlFrameBufferTexture).shown()
                exported += shown.source to shown.presentationTimeInNanoseconds
            }
            operation.onVideoExportRequestNextFrame()
        }
        // Frame 30 falls at 30 × 33,333,334 = 1,000,000,020 ns, which is 20 ns into the second
        // part and shows at 0.5 s + 20 ns; frame 60 would reach 2,000,000,040, past the 2 s end.
        val frameDuration = 33_333_334L
        val expected = (0 until 60).map { frame ->
            val time = frame * frameDuration
            if (time < SECOND) firstPart to time else secondPart to time - SECOND + SECOND / 2
        }
        assertEquals(expected, exported)

        // After the export is done, preview rendering is expected to work again at preview size.
        operation.onVideoExportDone(stateHandler[EditorShowState::class.java])
        assertTrue(videoState.hasNextFrame)
        assertEquals(960, preview()!!.width)
    }

    @Test
    fun playbackCallbacksPlayPauseAndSeekTheAudio() {
        host()
        preview()
        val player = audioPlayer()
        assertTrue(player.isPlaying)
        pause()
        assertFalse(player.isPlaying)
        videoState.isPlaying = true
        operation.onVideoStart()
        assertTrue(player.isPlaying)

        // Between onVideoSeekStart and onVideoSeekStop the audio pauses, and the seek moves its
        // position to the seek time.
        operation.onVideoSeekStart()
        assertFalse(player.isPlaying)
        seek(SECOND / 3)
        assertEquals(SECOND / 3, player.positionInNanoseconds)
        operation.onVideoSeekStop()
        assertTrue(player.isPlaying)

        // With no parts, the render yields null and the audio stops at position 0.
        composition.videos.clear()
        assertNull(preview())
        assertFalse(player.isPlaying)
        assertEquals(0L, player.positionInNanoseconds)
    }

    @Test
    fun timelineChangesApplyOnTheNextFrame() {
        host()
        val result = preview()!!
        pause()
        composition.videos.reverse()
        operation.onVideoReorder()
        // A reorder queues a seek to 0, which onVideoSeek then applies.
        assertEquals(0L, videoState.seekTimeInNanoseconds)
        operation.onVideoSeek()
        preview()
        assertSame(secondPart, result.shown().source)
        // The reversed order puts the second part first, shown at its trim start of 0.5 s.
        assertEquals(SECOND / 2, result.shown().presentationTimeInNanoseconds)

        val trimSettings = stateHandler[TrimSettings::class.java]
        trimSettings.startTimeInNanoseconds = SECOND / 5
        // A global trim start of 0.2 s shows that part 0.2 s in: 0.5 + 0.2 = 0.7 s.
        operation.onTimelineUpdate()
        preview()
        assertEquals(SECOND / 2 + SECOND / 5, result.shown().presentationTimeInNanoseconds)

        trimSettings.startTimeInNanoseconds = 0L
        operation.showEditor()
        preview()
        assertEquals(SECOND / 2, result.shown().presentationTimeInNanoseconds)
    }

    @Test
    fun releaseStopsTheAudioAndReleasesTheSourcesUntilTheNextRender() {
        host()
        preview()
        val player = audioPlayer()
        // Release is expected to stop the audio, release both part sources and flag the operation
        // for setup.
        operation.release()
        assertFalse(player.isPlaying)
        assertTrue(firstPart.videoSource.isReleased)
        assertTrue(secondPart.videoSource.isReleased)
        assertTrue(operation.needSetup)

        // The next render sets the operation up again, and the player is read again afterwards.
        assertNotNull(preview())
        assertFalse(operation.needSetup)
        val nextPlayer = audioPlayer()
        assertTrue(nextPlayer.isPlaying)
        operation.onReleaseOperator()
        assertFalse(nextPlayer.isPlaying)
    }
}
