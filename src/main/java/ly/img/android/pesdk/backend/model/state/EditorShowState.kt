package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF

/**
 * Made by the state handler, so it needs a no-argument constructor.
 */
class EditorShowState {
    /**
     * The rect of the image in editor coordinates.
     */
    var imageRectF = RectF()

    var isFinishingNow = false
}
