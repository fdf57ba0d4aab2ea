// Stand-in for a GPU frame buffer texture: instead of drawing, it keeps what it was given to show.
package ly.img.android.opengl.textures

import android.graphics.RectF

class GlFrameBufferTexture(width: Int, height: Int) : GlTexture() {
    var chunkSource: GlTexture? = null
        private set
    var chunk = RectF()
        private set

    init {
        changeSize(width, height)
    }

    fun changeSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun copyChunkOf(texture: GlTexture, chunk: RectF, x: Int, y: Int, flipY: Boolean, clearColor: Int) {
        chunkSource = texture
        this.chunk = RectF(chunk)
    }
}
