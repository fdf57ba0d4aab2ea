package ly.img.android.pesdk.backend.model.state

import android.util.Size
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Made by the state handler through its no-argument constructor.
 */
class LoadState {
    var videoSource: VideoSource? = null

    /**
     * The size of the loaded video source, 0 x 0 without one.
     */
    val sourceSize: Size
        get() = videoSource?.let { Size(it.width, it.height) } ?: Size(0, 0)
}
