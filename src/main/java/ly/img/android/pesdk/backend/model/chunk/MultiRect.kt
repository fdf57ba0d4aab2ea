package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max
import kotlin.math.min

/**
 * A pooled [RectF]: take one with [obtain], give it back with [recycle].
 */
class MultiRect private constructor() : RectF() {

    /**
     * The holder must stop using this rect, since the next obtain may hand it out again.
     */
    fun recycle() {
        pool.add(this)
    }

    companion object {
        /**
         * A concurrent queue, so rects may be obtained and recycled on any thread.
         */
        private val pool = ConcurrentLinkedQueue<MultiRect>()

        /**
         * setEmpty clears what a recycled rect still holds, so every obtain starts at 0, 0, 0, 0.
         */
        fun obtain(): MultiRect = (pool.poll() ?: MultiRect()).apply { setEmpty() }

        fun obtain(rect: RectF): MultiRect = obtain().apply { set(rect) }

        /**
         * Sets [rect] to the largest rect of the aspect [width]:[height] centered in
         * [boundsWidth] x [boundsHeight], or with [fill] to the smallest that covers it.
         */
        fun generateCenteredRect(
            rect: MultiRect,
            width: Int,
            height: Int,
            boundsWidth: Int,
            boundsHeight: Int,
            fill: Boolean
        ): MultiRect {
            val widthScale = boundsWidth / width.toFloat()
            val heightScale = boundsHeight / height.toFloat()
            // For 1600 x 900 in 900 x 900, fit uses scale 0.5625 (900 x 506.25) and fill uses
            // scale 1 (1600 x 900).
            val scale = if (fill) max(widthScale, heightScale) else min(widthScale, heightScale)
            val halfWidth = width * scale / 2f
            val halfHeight = height * scale / 2f
            rect.set(
                boundsWidth / 2f - halfWidth,
                boundsHeight / 2f - halfHeight,
                boundsWidth / 2f + halfWidth,
                boundsHeight / 2f + halfHeight
            )
            return rect
        }
    }
}
