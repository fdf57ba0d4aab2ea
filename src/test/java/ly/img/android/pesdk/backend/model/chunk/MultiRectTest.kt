/*
 * Checks that generateCenteredRect fits a 16:9 size inside square bounds, or fills them.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiRectTest {
    @Test
    fun generateCenteredRectFitsOrFillsTheBounds() {
        // The scales are 900/1600 = 0.5625 and 1, so fit gives 900 x 506.25 with its top at
        // 196.875, and fill's scale of 1 spills 350 past each side.
        val fit = MultiRect.generateCenteredRect(MultiRect.obtain(), 1600, 900, 900, 900, false)
        assertEquals(RectF(0f, 196.875f, 900f, 703.125f), RectF(fit))
        val fill = MultiRect.generateCenteredRect(MultiRect.obtain(), 1600, 900, 900, 900, true)
        assertEquals(RectF(-350f, 0f, 1250f, 900f), RectF(fill))
    }
}
