package ly.img.android.pesdk.backend.model.state

class VideoState {
    /**
     * Volatile, so writes on one thread are seen by readers on others.
     */
    @Volatile
    var isPlaying = false

    @Volatile
    var hasNextFrame = false

    @Volatile
    var presentationTimeInNanoseconds = 0L

    /**
     * The requested seek time, -1 if no seek is pending.
     */
    @Volatile
    var seekTimeInNanoseconds = -1L
}
