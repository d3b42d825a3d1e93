package rs.lib.mp.pixi

import shader.Shader

open class ShaderDisplayObject : PixiDisplayObject() {
    /**
     * Null until assigned. requireShader throws while it is null, and renderer throws while the
     * object isn't on a stage.
     */
    var shader: Shader? = null

    /**
     * The renderer of the stage that holds this object.
     */
    val renderer: MpPixiRenderer
        get() = (stage ?: throw IllegalStateException("Not on a stage")).getPixiContext().getRenderer()

    fun requireShader(): Shader = shader ?: throw IllegalStateException("No shader")
}
