/*
 * Checks part lookup by composition time and the mapping between composition and source times of
 * trimmed parts.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.VideoSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoCompositionSettingsTest {
    private val composition = VideoCompositionSettings()
    /**
     * The first part plays 100 to 400 of its source, so it is 300 ns long; the second keeps its
     * default trim and spans 300 to 2300.
     */
    private val first = composition.CompositionPart(VideoSource(960, 540, 30, 1000), 100, 400)
    private val second = composition.CompositionPart(VideoSource(960, 540, 30, 2000))

    init {
        composition.videos += listOf(first, second)
    }

    @Test
    fun partLookupByTimeWithOffsetAndLoop() {
        assertSame(first, composition.getPartAtNanoTime(0, 0, false))
        assertSame(second, composition.getPartAtNanoTime(300, 0, false))
        assertSame(second, composition.getPartAtNanoTime(299, 1, false))
        // At 300 the index is 1, and 1 + 1 = 2 is past the end; with loop, 2 % 2 = 0 gives the
        // first part.
        assertNull(composition.getPartAtNanoTime(300, 1, false))
        assertSame(first, composition.getPartAtNanoTime(300, 1, true))
        // Ranges exclude their end, so 2300 lies in no part and even loop returns null.
        assertNull(composition.getPartAtNanoTime(2300, 0, true))
        assertEquals(2300L, composition.stopInNanoseconds)
        assertFalse(first.isLast)
        assertTrue(second.isLast)
    }

    @Test
    fun globalAndInternalTimesFollowTheTrimsOfThePartsBefore() {
        assertEquals(300L, second.globalStartInNanoseconds)
        // For the first part 150 − 0 + 100 = 250; for the second 1000 − 300 + 0 = 700.
        assertEquals(250L, first.getInternalPresentationTimeInNano(150))
        assertEquals(150L, first.getGlobalPresentationTimeInNano(250))
        assertEquals(700L, second.getInternalPresentationTimeInNano(1000))

        // Shortening the first part to 200 ns moves the second part's global start without any
        // change to the second part itself.
        first.trimEndInNanoseconds = 300
        assertEquals(200L, second.globalStartInNanoseconds)
        assertEquals(1000L, second.getGlobalPresentationTimeInNano(800))
        assertEquals(Long.MAX_VALUE, second.getInternalPresentationTimeInNano(Long.MAX_VALUE))
        assertEquals(Long.MAX_VALUE, second.getGlobalPresentationTimeInNano(Long.MAX_VALUE))
    }
}
