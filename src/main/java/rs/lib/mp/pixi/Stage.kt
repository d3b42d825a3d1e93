package rs.lib.mp.pixi

/**
 * The root that display objects are added to; it gives them its renderer.
 */
class Stage(renderer: MpPixiRenderer) {
    /**
     * Stage keeps no child list; children only get a reference to this stage.
     */
    private val pixiContext = PixiContext(renderer)

    fun getPixiContext(): PixiContext = pixiContext

    fun addChild(child: PixiDisplayObject) {
        // A child that is already on a stage keeps its first one.
        child.attach(this)
    }
}

class PixiContext(private val renderer: MpPixiRenderer) {
    fun getRenderer(): MpPixiRenderer = renderer
}
