package rs.lib.mp.android.pixi

import rs.lib.mp.pixi.MpPixiRenderer

/**
 * Stand-in for the Android GL renderer, which is not rebuilt here: its texture loader has nothing
 * to prepare.
 */
class AndroidPixiRenderer : MpPixiRenderer() {
    /**
     * One loader per renderer, the same object on every getTextureLoader call.
     */
    private val textureLoader = TextureLoader()

    fun getTextureLoader(): TextureLoader = textureLoader

    class TextureLoader {
        /**
         * Has no effect, so any number of calls is harmless.
         */
        fun prepare() {
        }
    }
}
