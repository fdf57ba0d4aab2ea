// Stand-in for the mixed audio output of a sound device: it keeps its playing state and position,
// playing nothing.
package ly.img.android.pesdk.backend.decoder.sound

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class AudioSourceMixPlayer(stateHandler: StateHandler) {
    var isPlaying = false
        private set
    var positionInNanoseconds = 0L
        private set

    fun play() {
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
        positionInNanoseconds = 0L
    }

    fun seek(timeInNanoseconds: Long) {
        positionInNanoseconds = timeInNanoseconds
    }
}
