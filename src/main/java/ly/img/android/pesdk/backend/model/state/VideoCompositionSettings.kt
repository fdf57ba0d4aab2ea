package ly.img.android.pesdk.backend.model.state

import java.util.concurrent.CopyOnWriteArrayList
import ly.img.android.pesdk.backend.decoder.VideoSource

class VideoCompositionSettings {
    /**
     * The parts of the composition in play order.
     */
    val videos: MutableList<CompositionPart> = CopyOnWriteArrayList()

    var selectedVideo: CompositionPart? = null

    /**
     * The global end of the last part, or 0 when there are no parts.
     */
    val stopInNanoseconds: Long
        get() = videos.lastOrNull()?.globalEndInNanoseconds ?: 0L

    /**
     * @return the part whose global range holds the time, or the part [offset] places after it,
     * past the last wrapping to the first if [loop] is set; null if there is none.
     */
    fun getPartAtNanoTime(timeInNanoseconds: Long, offset: Int, loop: Boolean): CompositionPart? {
        // One snapshot, so the index and the size come from the same list.
        val parts = videos.toList()
        // The start is inclusive and the end exclusive, so a boundary time belongs to the later
        // part and the stop time matches nothing.
        val index = parts.indexOfFirst {
            timeInNanoseconds >= it.globalStartInNanoseconds && timeInNanoseconds < it.globalEndInNanoseconds
        }
        if (index < 0) return null
        val offsetIndex = index + offset
        return when {
            offsetIndex < parts.size -> parts[offsetIndex]
            // Wraps past the end: with two parts, index 1 plus offset 1 gives index 0.
            loop -> parts[offsetIndex % parts.size]
            else -> null
        }
    }

    /**
     * Inner, so its global times follow the trimmed lengths of the parts before it in videos.
     */
    inner class CompositionPart(
        val videoSource: VideoSource,
        var trimStartInNanoseconds: Long = 0L,
        var trimEndInNanoseconds: Long = videoSource.durationInNanoseconds
    ) {
        /**
         * The sum of the trimmed lengths of the parts before this one.
         */
        val globalStartInNanoseconds: Long
            get() = videos.takeWhile { it !== this }.sumOf { it.trimEndInNanoseconds - it.trimStartInNanoseconds }

        /**
         * A part trimmed to 100..400 and first in line spans 0..300 globally.
         */
        val globalEndInNanoseconds: Long
            get() = globalStartInNanoseconds + trimEndInNanoseconds - trimStartInNanoseconds

        val isLast: Boolean
            get() = videos.lastOrNull() === this

        /**
         * Maps a global time to the time inside the video source; Long.MAX_VALUE stays.
         */
        fun getInternalPresentationTimeInNano(globalTime: Long): Long =
            if (globalTime == Long.MAX_VALUE) globalTime else globalTime - globalStartInNanoseconds + trimStartInNanoseconds

        /**
         * Maps a time inside the video source to the global time; Long.MAX_VALUE stays.
         */
        fun getGlobalPresentationTimeInNano(internalTime: Long): Long =
            if (internalTime == Long.MAX_VALUE) internalTime else internalTime - trimStartInNanoseconds + globalStartInNanoseconds
    }
}
