package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.RectF

/**
 * A render request: the [region] of the image, in editor image coordinates, at [width] x [height].
 */
class Requested(val region: RectF, val width: Int, val height: Int, val isPreviewMode: Boolean)
