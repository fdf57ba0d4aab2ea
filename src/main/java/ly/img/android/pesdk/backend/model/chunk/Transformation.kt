package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A pooled [Matrix]: take one with [obtain], give it back with [recycle].
 */
class Transformation private constructor() : Matrix() {

    fun recycle() {
        pool.add(this)
    }

    companion object {
        private val pool = ConcurrentLinkedQueue<Transformation>()

        /**
         * reset sets a reused matrix back to identity before it is handed out.
         */
        fun obtain(): Transformation = (pool.poll() ?: Transformation()).apply { reset() }
    }
}
