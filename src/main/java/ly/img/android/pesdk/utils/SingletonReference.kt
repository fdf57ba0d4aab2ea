package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * A delegate whose instance is made on first read and can be dropped again.
 */
class SingletonReference<T>(private val initializer: () -> T) {
    private var instance: T? = null

    /**
     * Synchronized, so concurrent first reads run the initializer only once.
     */
    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        instance ?: initializer().also { instance = it }

    /**
     * Runs [block] on the instance, if there is one, then drops it.
     */
    @Synchronized
    fun destroy(block: (T) -> Unit) {
        // With no instance the block does not run.
        instance?.let(block)
        instance = null
    }

    /**
     * Drops the instance and returns it.
     */
    @Synchronized
    fun forceDestroy(): T? = instance.also { instance = null }
}
