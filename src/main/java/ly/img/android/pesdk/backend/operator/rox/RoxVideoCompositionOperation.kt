/*
 * Produces each frame of a multi-part video composition as a GL texture and keeps the mixed audio
 * player in step with it. A playback clock based on System.nanoTime, with a frozen time for pause,
 * seek and export, decides which composition part is shown and at which internal time. Two
 * VideoPartTexture slots hold the current part and a prefetched next part, and they swap when
 * playback reaches the prefetched part. The worker-thread callbacks move the clock and set flags
 * such as allowRewind and updateVideoInfo, which doOperation later reads on the render thread.
 * During export, onVideoExportRequestNextFrame and doOperation take turns through the
 * waitForNextVideoFrame flag, so that each requested frame advances the frozen time exactly once.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVideoTexture
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings.CompositionPart
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.convert

/**
 * Renders the current frame of the video composition and controls the mixed audio playback.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
open class RoxVideoCompositionOperation : RoxGlOperation() {

    // region Instances
    private val loadState: LoadState by stateHandlerResolve()
    private val videoState: VideoState by stateHandlerResolve()
    private val trimSettings: TrimSettings by stateHandlerResolve()
    private val editorShowState: EditorShowState by stateHandlerResolve()
    private val videoComposition: VideoCompositionSettings by stateHandlerResolve()
    /**
     * The audio player is created lazily, and through the reference it can be destroyed on release
     * and created again on the next access.
     */
    private val audioSourceMixPlayerInstance: SingletonReference<AudioSourceMixPlayer> =
        SingletonReference {
            AudioSourceMixPlayer(stateHandler)
        }
    private val audioSourceMixPlayer: AudioSourceMixPlayer by audioSourceMixPlayerInstance
    // endregion

    // region internal vars
    private val resultTexture: GlFrameBufferTexture by SetupInit {
        // Starts at 1x1 and is resized to the requested size on the first rendered frame;
        // doOperation relies on the 1x1 size to tell that nothing has been rendered yet.
        GlFrameBufferTexture(1, 1).apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_MIRRORED_REPEAT)
        }
    }

    /**
     * Two slots: the one at currentTextureIndex is shown, and the other holds the prefetched next
     * part.
     */
    private val videoTextureBuffer: Array<VideoPartTexture> by SetupInit { Array(2) { VideoPartTexture() } }

    private var currentTextureIndex = 0
        set(value) {
            // Masking with 1 keeps the index at 0 or 1, so incrementing it toggles between the
            // slots; with no videos it becomes -1.
            field = if (videos.isEmpty()) -1 else value and 0x1
        }
    private var currentTexture: VideoPartTexture
        get() = videoTextureBuffer[currentTextureIndex]
        set(value) {
            videoTextureBuffer[currentTextureIndex] = value
        }

    /**
     * Kotlin's infix and binds weaker than +, so this is the other slot: index 0 gives 1, and
     * index 1 gives 0.
     */
    private var nextTexture: VideoPartTexture
        get() = videoTextureBuffer[currentTextureIndex + 1 and 0x1]
        set(value) {
            videoTextureBuffer[currentTextureIndex + 1 and 0x1] = value
        }

    private var currentVideo: CompositionPart? = null
    private var nextVideo: CompositionPart? = null

    /**
     * When set, the next preview frame reactivates the current part from its start time, even if
     * the part has not changed.
     */
    private var allowRewind = false
    private var updateVideoInfo = false

    /**
     * Stays negative until the clock is started; global time is System.nanoTime() minus this
     * value.
     */
    private var presentationStartInNanoseconds = -1L
    private var frozenPresentationTimeInNanoseconds = 0L

    private var isInSeekMode = false
    private var isInExportMode = false
        set(value) {
            field = value
            exportInitialStart = value
        }

    private val videos: List<CompositionPart>
        get() = videoComposition.videos

    /**
     * With a selected part the trim is ignored and time starts at 0.
     */
    private val startTimeInNanoseconds: Long
        get() = if (videoComposition.selectedVideo == null) {
            trimSettings.startTimeInNanoseconds
        } else {
            0L
        }

    /**
     * A non-positive trim end falls back to the composition's stop time; with a selected part the
     * end is unbounded.
     */
    private val endTimeInNanoseconds: Long
        get() = if (videoComposition.selectedVideo == null) {
            trimSettings.endTimeInNanoseconds
                .takeIf { it > 0 } ?: videoComposition.stopInNanoseconds
        } else {
            Long.MAX_VALUE
        }


    /**
     * Computed on demand, from the source's duration of one frame or else from exportFPS. For
     * example, 30 fps gives ceil(1e9 / 30) = 33,333,334 ns.
     */
    private var frameDuration: Long = -1
        get() {
            if (field <= 0) {
                field =
                    loadState.videoSource?.framesDurationInNanoseconds(1) ?: ceil(
                        1.convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / exportFPS.toDouble()
                    ).toLong()

            }
            return field
        }

    /**
     * Resolving the frame rate also resets frameDuration, so the duration is derived again from
     * the resolved rate.
     */
    private var exportFPS = -1
        get() {
            if (field <= 0) {
                field = loadState.videoSource?.frameRate ?: 30
                frameDuration = -1
            }
            return field
        }

    /**
     * Returns the frozen time while paused or exporting. Otherwise it returns the elapsed clock
     * time, limited to the range of the selected part or of the trimmed composition.
     */
    private val globalPresentationTimeInNanoseconds: Long
        get() {
            if (!videoPlaying || isInExportMode) return frozenPresentationTimeInNanoseconds

            val time = System.nanoTime() - presentationStartInNanoseconds

            val selectedVideo = videoComposition.selectedVideo
            val itemStartTime =
                selectedVideo?.globalStartInNanoseconds ?: startTimeInNanoseconds
            val itemEndTime =
                selectedVideo?.globalEndInNanoseconds ?: endTimeInNanoseconds

            return when {
                // Also rejects a clock that has not started: with presentationStart at -1 the
                // subtraction gives a value that fails this check.
                presentationStartInNanoseconds >= 0 && itemStartTime <= time && itemEndTime >= time -> {
                    // we are in a valid time gap
                    time
                }
                else -> {// out of a time gap
                    // Loops by restarting the clock at the range start. For example, with a range
                    // of 2 s to 5 s and a clock at 5.1 s, the clock is moved so that now reads 2
                    // s, 2 s is returned, and allowRewind makes the part restart.
                    presentationStartInNanoseconds = System.nanoTime() - itemStartTime
                    allowRewind = true
                    return itemStartTime
                }
            }

        }

    /**
     * Handshake between the export thread and the render thread: true means a new frame was
     * requested and doOperation has not consumed it yet.
     */
    private var waitForNextVideoFrame = AtomicBoolean(false)


    private var compositionLoaded = false
    private var videoPlaying = true
        set(value) {
            // The getter is read while the field still has its old value, so pausing captures the
            // live clock time. Resuming then shifts the clock start so that time continues from
            // the frozen value.
            if (!value) {
                frozenPresentationTimeInNanoseconds = globalPresentationTimeInNanoseconds
            } else {
                presentationStartInNanoseconds = System.nanoTime() - frozenPresentationTimeInNanoseconds
            }
            field = value
        }

    /**
     * Is true at the start of an export, until the current video source has been restarted for it.
     */
    var exportInitialStart = false

    override val estimatedMemoryConsumptionFactor = 1f
    // endregion

    /**
     * Initializes the playback state after the GL setup.
     * @inheritDoc
     */
    override fun glSetup(): Boolean {
        val succ = super.glSetup()
        // One-shot listener: the clock starts when the first frame of the current texture updates,
        // and the listener then removes itself.
        currentTexture.setOnUpdate {
            if (presentationStartInNanoseconds < 0) {// time init
                presentationStartInNanoseconds = System.nanoTime()
                allowRewind = true
            }
            it.setOnUpdate(null)
        }

        // Ready to render the first frame, with the presentation time at the trim start.
        videoState.hasNextFrame = true
        videoState.presentationTimeInNanoseconds = trimSettings.startTimeInNanoseconds
        waitForNextVideoFrame.set(true)
        return succ
    }

    override fun onRelease() {
        super.onRelease()
        // Stops the audio player and drops its instance; the next access to audioSourceMixPlayer
        // creates a new one.
        audioSourceMixPlayerInstance.destroy { it.stop() }
        currentVideo?.videoSource?.release()
        nextVideo?.videoSource?.release()
        // The texture is only touched while GL is still set up. It is moved back to the start of
        // the current part, and allowRewind restarts the part on the next frame.
        if (!needSetup) {
            currentTexture.seekTo(currentVideo?.globalStartInNanoseconds ?: 0)
        }
        allowRewind = true
    }

    open fun onReleaseOperator() {
        audioSourceMixPlayerInstance.forceDestroy()?.stop()
    }

    inner class VideoPartTexture : GlVideoTexture() {
        /**
         * Assigning a part binds its decoder and sets the part's decode range. Assigning null
         * stops video and audio decoding and returns at once.
         */
        var source: CompositionPart? = null
            set(value) {
                field = value

                if (value == null) {
                    stopVideoAndAudioDecoding()
                    return
                }

                setSource(value.videoSource, false)

                // Combines the part's own trim bounds with the composition's start and end times,
                // converted to the part's internal time, by means of butMin and butMax.
                setTimeRageInNano(
                    start = value.trimStartInNanoseconds butMin value.getInternalPresentationTimeInNano(
                        startTimeInNanoseconds
                    ),
                    end = value.trimEndInNanoseconds butMax value.getInternalPresentationTimeInNano(
                        endTimeInNanoseconds
                    )
                )
            }
        init {
            setBehave(GLES20.GL_LINEAR)
            // Frames are chosen by the externalTickTime that doOperation sets, not by the
            // texture's own clock.
            enabledExternalTickTime = true
        }
    }

    /**
     * Clears allowRewind because this call performs the pending rewind.
     */
    private fun setActiveTexture(videoSource: CompositionPart) {
        allowRewind = false
        val seekInNanoSeconds = videoSource.trimStartInNanoseconds butMin
                videoSource.getInternalPresentationTimeInNano(startTimeInNanoseconds)


        // If the next slot already holds this part as a prefetch, flipping the index makes it
        // current and avoids creating a new decoder.
        if (currentTexture.source != videoSource && nextTexture.source == videoSource) {
            // swap
            currentTextureIndex++
        }

        // If neither slot holds the part, a new texture replaces the current slot. If the current
        // slot holds it, only its time range is refreshed.
        if (currentTexture.source != videoSource) {
            currentTexture = VideoPartTexture().apply {
                source = videoSource
                externalTickTime = seekInNanoSeconds
            }
        } else {
            currentTexture.setTimeRageInNano(
                start = videoSource.trimStartInNanoseconds butMin
                        videoSource.getInternalPresentationTimeInNano(startTimeInNanoseconds),
                end = videoSource.trimEndInNanoseconds
            )
        }
        // Play audio and video
        currentTexture.playVideoAndAudio(seekInNanoSeconds, true, false)
    }

    /**
     * Returns the rendered frame, or null when there is no video or nothing has been drawn yet; a
     * false branch result skips drawing but still flags the operation dirty.
     */
    override fun doOperation(requested: Requested): GlTexture? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // An empty composition stops the audio and marks the composition as not loaded, which
            // makes the worker callbacks ignore their events.
            if (videos.isEmpty()) {
                if (audioSourceMixPlayer.isPlaying) {
                    audioSourceMixPlayer.stop()
                }
                compositionLoaded = false
                return null
            }

            return if (requested.isPreviewMode) {
                // Audio is started here when the player is not running but should be, for example
                // after it was recreated.
                if (!isInSeekMode && !audioSourceMixPlayer.isPlaying && videoPlaying) {
                    audioSourceMixPlayer.play()
                }
                compositionLoaded = true
                val selectedVideo = videoComposition.selectedVideo

                val time = globalPresentationTimeInNanoseconds

                // Offset 0 is the part at the current time and offset 1 the part after it. If
                // there is no later part, the next part equals the current one, so nothing is
                // prefetched.
                val currentVideo =
                    selectedVideo ?: videoComposition.getPartAtNanoTime(time, 0, true) ?: return null
                val nextVideo = selectedVideo
                    ?: videoComposition.getPartAtNanoTime(time, 1, true) ?: currentVideo

                // A part change or a pending rewind restarts the part. Otherwise a pending
                // timeline update only refreshes the time range, and the flag is cleared first.
                if (currentVideo != this.currentVideo || allowRewind) {
                    setActiveTexture(currentVideo)
                    this.currentVideo = currentVideo
                } else if (updateVideoInfo) {
                    updateVideoInfo = false
                    currentTexture.setTimeRageInNano(
                        start = currentVideo.trimStartInNanoseconds butMin
                                currentVideo.getInternalPresentationTimeInNano(startTimeInNanoseconds),
                        end = currentVideo.trimEndInNanoseconds
                    )
                }

                // The following part is prepared only once per change: its slot is bound if needed
                // and held at its start frame in frame-by-frame mode, ready for the swap in
                // setActiveTexture.
                if (currentVideo != nextVideo && nextVideo != this.nextVideo) {
                    if (nextTexture.source != nextVideo) {
                        nextTexture.source = nextVideo
                    }
                    nextTexture.startFrameByFrameMode(
                        nextVideo.trimStartInNanoseconds butMin
                                nextVideo.getInternalPresentationTimeInNano(startTimeInNanoseconds)
                    )
                    this.nextVideo = nextVideo
                }

                // Global time is converted to the part's internal time, which selects the frame to
                // show.
                val videoTime = currentVideo.getInternalPresentationTimeInNano(time)
                videoState.presentationTimeInNanoseconds = time

                currentTexture.externalTickTime = videoTime
                true
            } else {// Image background export

                // In export mode the global time is the frozen time, which
                // onVideoExportRequestNextFrame advances. No part at that time means the export
                // has reached its end.
                val currentVideo = videoComposition.getPartAtNanoTime(globalPresentationTimeInNanoseconds, 0, false)
                if (currentVideo == null) {
                    videoState.hasNextFrame = false
                    waitForNextVideoFrame.set(false)
                    false
                } else {
                    compositionLoaded = true

                    // Each request is consumed once. Without a pending request, nothing is
                    // rendered and the previous output stays unchanged.
                    if (waitForNextVideoFrame.compareAndSet(true, false)) {
                        // A new part, or the first frame of an export, binds the source and starts
                        // frame-by-frame decoding at the frozen time mapped into the part. The
                        // mapped time is clamped with butMin.
                        if (currentVideo != this.currentVideo || exportInitialStart) {
                            exportInitialStart = false
                            // we need to start new video source
                            // Switch / change resource
                            currentTexture.apply {
                                source = currentVideo
                                val start = currentVideo
                                    .getInternalPresentationTimeInNano(globalPresentationTimeInNanoseconds butMin startTimeInNanoseconds)
                                    .butMin(0)
                                startFrameByFrameMode(start)
                            }
                            this.currentVideo = currentVideo
                            true
                        } else {
                            // No video switch
                            // Use current texture to continue playback
                            currentVideo.getGlobalPresentationTimeInNano(currentTexture.nextPresentationTimeInNanoseconds) <= globalPresentationTimeInNanoseconds
                        }.also {
                            // Renders only when the decoder's next frame, mapped to global time,
                            // is not later than the requested time. There are still frames after
                            // this one if the decoder produced one or if more parts follow.
                            if (it) {
                                currentTexture.waitForNextFrame().also {
                                    videoState.hasNextFrame = it || !currentVideo.isLast
                                }
                            }
                            videoState.presentationTimeInNanoseconds = globalPresentationTimeInNanoseconds
                        }

                    } else false
                }


            }.let {
                // The texture is resized to the requested size, and the requested region is copied
                // from the video frame.
                if (it) {
                    resultTexture.changeSize(requested.width, requested.height)

                    // Maps the requested region from the editor's image rectangle onto the frame.
                    // The source size is centered inside the texture size, so a video frame whose
                    // size differs from the source size is still sampled in the right place.
                    val correctedRegion = MultiRect.obtain(requested.region).let { r ->
                        val transformation = Transformation.obtain()
                        val tempSrc = MultiRect.generateCenteredRect(
                            MultiRect.obtain(),
                            loadState.sourceSize.width,
                            loadState.sourceSize.height,
                            currentTexture.width,
                            currentTexture.height,
                            false
                        )


                        transformation.setRectToRect(
                            editorShowState.imageRectF,
                            tempSrc,
                            Matrix.ScaleToFit.CENTER
                        )
                        transformation.mapRect(r)
                        transformation.recycle()
                        r
                    }

                    // Areas outside the frame are filled with black.
                    resultTexture.copyChunkOf(
                        currentTexture,
                        correctedRegion,
                        0,
                        0,
                        false,
                        Color.BLACK
                    )

                    correctedRegion.recycle()
                }

                // Always marked dirty, so the pipeline keeps requesting frames while playback or
                // export runs.
                flagAsDirty()
                // A 1x1 texture means no frame has been drawn yet, so null is returned.
                resultTexture.takeIf { it.width > 1 && it.height > 1 }
            }
        }
        // Reached only below JELLY_BEAN, where nothing is rendered.
        return null
    }

    /**
     * Call this to notify the operator that the `trim` of the backen model has Changed.
     *
     */
    fun onTimelineUpdate() {
        // Read and cleared by the next preview frame, which reapplies the current part's trim
        // range.
        updateVideoInfo = true
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the operator about changes of the compositionItems
     * and the selected one.
     */
    @WorkerThread
    open fun onVideoReorder() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        // A seek to 0 is requested; onVideoSeek later carries it out.
        videoState.seekTimeInNanoseconds = 0L
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the operator about videoState SEEK request.
     * If set `selectedCompositionItem` will seek within this item.
     */
    @WorkerThread
    open fun onVideoSeek() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        // The seek time is read once. The request is cleared only if it is still the same value,
        // so a newer seek that arrives in between is kept.
        videoState.seekTimeInNanoseconds.let { seekTime ->
            if (seekTime > -1) {
                if (seekTime == videoState.seekTimeInNanoseconds) {
                    videoState.seekTimeInNanoseconds = -1
                    audioSourceMixPlayer.seek(seekTime)
                }
                // The clock is moved so that global time equals the seek time, whether playback is
                // running or paused, and the part is reactivated on the next frame.
                presentationStartInNanoseconds = System.nanoTime() - seekTime
                frozenPresentationTimeInNanoseconds = seekTime
                allowRewind = true
            }
        }
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the machine that the user started the seek.
     */
    @WorkerThread
    open fun onVideoSeekStart() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        // Setting videoPlaying to false freezes the clock at the current position while the user
        // drags.
        isInSeekMode = true
        if (videoPlaying) {
            audioSourceMixPlayer.pause()
        }
        videoPlaying = false
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the machine that the user end of seek.
     */
    @WorkerThread
    open fun onVideoSeekStop() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        // Playback resumes only if videoState still reports playing, and the clock continues from
        // the frozen seek position.
        videoPlaying = videoState.isPlaying
        isInSeekMode = false
        if (videoPlaying) {
            audioSourceMixPlayer.play()
        }
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the machine that the user starts playing the audio.
     */
    @WorkerThread
    open fun onVideoStart() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        audioSourceMixPlayer.play()
        // The video clock follows videoState, so a start request that videoState does not confirm
        // leaves the picture paused.
        videoPlaying = videoState.isPlaying
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this to notify the machine that the user stops playing the audio.
     */
    @WorkerThread
    open fun onVideoStop() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }
        // Pausing the audio and setting videoPlaying false freeze the audio and the picture at the
        // same position.
        audioSourceMixPlayer.pause()
        videoPlaying = videoState.isPlaying
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     */
    @WorkerThread
    open fun onVideoRangeChanged() {
        if (!compositionLoaded) {
            // we need a loaded video composition.
            return
        }
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * Call this if a VideoExport has started to notify the operator
     */
    @WorkerThread
    open fun onVideoExportStarts() {
        // A headless export may start before any preview frame has loaded the composition.
        if (!isHeadlessRendered() && !compositionLoaded) {
            // we need a loaded video composition.
            return
        }

        audioSourceMixPlayer.stop()
        // Export time starts at the trim start, not at the current preview position.
        frozenPresentationTimeInNanoseconds = trimSettings.startTimeInNanoseconds
        videoState.hasNextFrame = true
        videoState.presentationTimeInNanoseconds = trimSettings.startTimeInNanoseconds
        // This also sets exportInitialStart, which forces the first export frame to restart its
        // source.
        isInExportMode = true
        allowRewind = true
        // The first frame counts as already requested, so doOperation renders it without waiting
        // for a call to onVideoExportRequestNextFrame.
        waitForNextVideoFrame.set(true)
        flagAsDirty()
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     */
    @WorkerThread
    open fun showEditor() {
        if (!compositionLoaded || isInExportMode) {
            // we need a loaded video composition.
            return
        }

        // Assigning the same part runs the source setter again, which rebinds the decoder and its
        // range; allowRewind restarts it from the start time.
        currentTexture.source = currentTexture.source
        allowRewind = true
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     * End of a VIdeoExport
     */
    @WorkerThread
    open fun onVideoExportDone(editorShowState: EditorShowState) {
        // Export mode is kept when the editor is finishing.
        if (!compositionLoaded || editorShowState.isFinishingNow) {
            // we need a loaded video composition.
            return
        }

        // Audio resumes only in the on-screen editor and only if the preview was playing before.
        if (!isHeadlessRendered() && videoPlaying) {
            audioSourceMixPlayer.play()
        }
        isInExportMode = false
        videoState.hasNextFrame = true
        flagAsDirty()
    }

    /**
     * **WARNING** This callback is called from a worker thread.
     */
    @WorkerThread
    open fun onVideoExportRequestNextFrame() {
        if (!compositionLoaded) {
            // we need a loaded video composition.
            return
        }
        // Time advances only after doOperation has consumed the previous request, so repeated
        // calls never skip frames. At 30 fps, frame n is rendered at the trim start plus n ×
        // 33,333,334 ns.
        if (waitForNextVideoFrame.compareAndSet(false, true)) {

            frozenPresentationTimeInNanoseconds += frameDuration
        }
        flagAsDirty()
    }

}
