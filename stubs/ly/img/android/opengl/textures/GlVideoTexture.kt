// Stand-in for a texture fed by a hardware video decoder: it steps through the frame times of its
// source inside its time range and tells which frame it shows, decoding nothing.
package ly.img.android.opengl.textures

import ly.img.android.pesdk.backend.decoder.VideoSource

open class GlVideoTexture : GlTexture() {
    private var source: VideoSource? = null
    private var rangeStartInNanoseconds = 0L
    private var rangeEndInNanoseconds = Long.MAX_VALUE
    private var isPlaying = false
    private var onUpdate: ((GlVideoTexture) -> Unit)? = null

    var nextPresentationTimeInNanoseconds = 0L
        private set

    /**
     * The time of the frame shown.
     */
    var presentationTimeInNanoseconds = 0L
        private set

    var enabledExternalTickTime = false

    /**
     * While playing with [enabledExternalTickTime], the frame shown follows this time, held inside
     * the time range.
     */
    var externalTickTime = 0L
        set(value) {
            field = value
            if (enabledExternalTickTime && isPlaying) {
                showFrame(value.coerceIn(rangeStartInNanoseconds, rangeEndInNanoseconds))
            }
        }

    fun setSource(source: VideoSource, autoPlay: Boolean) {
        this.source = source
        width = source.width
        height = source.height
        isPlaying = autoPlay
    }

    fun setTimeRageInNano(start: Long, end: Long) {
        rangeStartInNanoseconds = start
        rangeEndInNanoseconds = end
    }

    fun playVideoAndAudio(seekInNanoseconds: Long, playVideo: Boolean, playAudio: Boolean) {
        seekTo(seekInNanoseconds)
        isPlaying = playVideo
    }

    fun startFrameByFrameMode(startInNanoseconds: Long) {
        seekTo(startInNanoseconds)
        isPlaying = false
    }

    fun seekTo(timeInNanoseconds: Long) {
        nextPresentationTimeInNanoseconds = timeInNanoseconds
    }

    /**
     * Shows the next frame of the range and steps one frame duration of the source.
     * @return false if the range or the source has no frame left.
     */
    fun waitForNextFrame(): Boolean {
        val source = source ?: return false
        val time = nextPresentationTimeInNanoseconds
        if (time >= rangeEndInNanoseconds || time >= source.durationInNanoseconds) return false
        showFrame(time)
        nextPresentationTimeInNanoseconds = time + source.framesDurationInNanoseconds(1)
        return true
    }

    fun setOnUpdate(listener: ((GlVideoTexture) -> Unit)?) {
        onUpdate = listener
    }

    fun stopVideoAndAudioDecoding() {
        isPlaying = false
    }

    private fun showFrame(timeInNanoseconds: Long) {
        presentationTimeInNanoseconds = timeInNanoseconds
        onUpdate?.invoke(this)
    }
}
