package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import ly.img.android.pesdk.backend.operator.rox.RoxGlOperation

/**
 * Holds one instance of each state class, made with its no-argument constructor on first request.
 */
class StateHandler(val isHeadless: Boolean = false) {
    private val states = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Needs an accessible no-argument constructor; in a race two may be made, but getOrPut keeps
     * and returns the one stored first.
     */
    operator fun <T : Any> get(type: Class<T>): T =
        type.cast(states.getOrPut(type) { type.getDeclaredConstructor().newInstance() })
}

/**
 * Resolves the property's state type from the state handler of the operation.
 */
inline fun <reified T : Any> stateHandlerResolve() =
    ReadOnlyProperty<RoxGlOperation, T> { operation, _ -> operation.stateHandler[T::class.java] }
