package shader

import app.support.AppContext
import rs.lib.mp.pixi.MpPixiRenderer

object ShaderLoader {
    /**
     * The asset holds the vertex shader, then the fragment shader after a line "// fragment".
     */
    private const val FRAGMENT_MARK = "// fragment"

    /**
     * Builds the program of the asset at path once per manager and keeps it there.
     */
    fun load(manager: MutableMap<String, Shader>, renderer: MpPixiRenderer, path: String): Shader {
        // The file is read and compiled only on the first request for a path. A failure stores
        // nothing, so the next call tries again.
        return manager.getOrPut(path) {
            val source = AppContext.getContext().assets.open(path).use { it.readBytes().decodeToString() }
            val mark = source.indexOf(FRAGMENT_MARK)
            check(mark >= 0) { "$path has no \"$FRAGMENT_MARK\" line" }
            // The fragment part starts with the mark line itself; as a GLSL comment, it compiles.
            Shader(source.substring(0, mark), source.substring(mark))
        }
    }
}
