package ly.img.android.pesdk.backend.model.state

class TrimSettings {
    /**
     * 0 trims nothing from the start; a change shows after a timeline update or showEditor.
     */
    var startTimeInNanoseconds = 0L

    /**
     * 0 or less trims nothing from the end of the composition.
     */
    var endTimeInNanoseconds = 0L
}
