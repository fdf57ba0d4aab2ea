package ly.img.android.pesdk.backend.operator.rox

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * A render operation: set up on the first [render], rendered by [doOperation], released by [release].
 */
abstract class RoxGlOperation {
    /**
     * Must be set before the first render or any stateHandlerResolve read.
     */
    lateinit var stateHandler: StateHandler

    var needSetup = true
        private set

    var isDirty = false
        private set

    private val setupValues = HashMap<SetupInit<*>, Any?>()

    abstract val estimatedMemoryConsumptionFactor: Float

    abstract fun doOperation(requested: Requested): GlTexture?

    open fun glSetup(): Boolean = true

    open fun onRelease() {}

    fun isHeadlessRendered() = stateHandler.isHeadless

    fun flagAsDirty() {
        isDirty = true
    }

    /**
     * Sets up the operation if needed, then renders the request; a failed setup renders nothing.
     */
    fun render(requested: Requested): GlTexture? {
        if (needSetup) {
            // needSetup stays true after a failed setup, so the next render tries again.
            if (!glSetup()) return null
            needSetup = false
        }
        // Cleared before rendering, so a flagAsDirty made during doOperation survives.
        isDirty = false
        return doOperation(requested)
    }

    /**
     * Releases the operation; the [SetupInit] values are made again after the next setup.
     */
    fun release() {
        onRelease()
        // Cleared after onRelease, so onRelease can still read its SetupInit values.
        setupValues.clear()
        needSetup = true
    }

    /**
     * A value made on first read and dropped by [release].
     */
    inner class SetupInit<T>(private val init: () -> T) : ReadOnlyProperty<Any?, T> {
        /**
         * Keyed by the delegate itself; getOrPut treats a null result as absent and runs init
         * again on the next read.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            setupValues.getOrPut(this) { init() } as T
    }
}
