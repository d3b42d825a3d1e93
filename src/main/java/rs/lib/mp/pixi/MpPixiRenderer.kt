package rs.lib.mp.pixi

import shader.Shader

/**
 * Each renderer holds its own shader map, so shaders are built and cached per renderer.
 */
open class MpPixiRenderer {
    /**
     * The shader programs made for this renderer, by asset path.
     */
    val shaderManager: MutableMap<String, Shader> = HashMap()
}
