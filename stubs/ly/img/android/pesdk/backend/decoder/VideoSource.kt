// Stand-in for a video file opened for hardware decoding: it holds what the file would report.
package ly.img.android.pesdk.backend.decoder

import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import ly.img.android.pesdk.utils.convert

class VideoSource(val width: Int, val height: Int, val frameRate: Int, val durationInNanoseconds: Long) {
    var isReleased = false
        private set

    fun framesDurationInNanoseconds(frames: Int): Long =
        ceil(frames.convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate.toDouble()).toLong()

    fun release() {
        isReleased = true
    }
}
