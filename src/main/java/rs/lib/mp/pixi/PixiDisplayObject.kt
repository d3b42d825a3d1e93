package rs.lib.mp.pixi

/**
 * Something drawn on a stage; doInit runs once, when a stage first takes it.
 */
open class PixiDisplayObject {
    private var name: String? = null
    var stage: Stage? = null
        private set
    /**
     * Defaults to 0xFFFFFF, white.
     */
    open var color: Int = 0xFFFFFF

    /**
     * Eight floats: foreground RGBA, then background RGBA.
     */
    var _colorTransform: FloatArray? = null
        set(value) {
            // The field is assigned first, so updateColorTransform sees the new value. Null is
            // accepted.
            field = value
            updateColorTransform()
        }

    fun setName(value: String) {
        name = value
    }

    internal fun attach(stage: Stage) {
        // A second attach is ignored, even from another stage, so doInit runs at most once.
        if (this.stage != null) return
        this.stage = stage
        doInit()
    }

    protected open fun updateColorTransform() {
    }

    protected open fun doInit() {
    }

    protected open fun doDispose() {
    }

    protected open fun doRender(transform: FloatArray) {
    }

    /**
     * Disposing doesn't clear stage; the object stays attached.
     */
    fun dispose() {
        doDispose()
    }

    fun render(transform: FloatArray) {
        doRender(transform)
    }
}
