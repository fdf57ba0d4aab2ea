// Stand-in for a GPU texture: there is no GPU here; it keeps the texture's size.
package ly.img.android.opengl.textures

import android.opengl.GLES20

abstract class GlTexture {
    var width = 1
        protected set
    var height = 1
        protected set

    /**
     * Sampling parameters of a GPU texture: nothing to set without a GPU.
     */
    fun setBehave(filter: Int, wrap: Int = GLES20.GL_CLAMP_TO_EDGE) {}
}
