/*
 * Wraps a skeleton held by the native API and identified by skeletonId. The constructor passes
 * both loaded files and their folder to the native loader and stores the returned id. Almost every
 * other method just forwards that id and its arguments to a native call. Rendering depends on
 * doInit having loaded the shader, and dispose frees the native skeleton. If either file's data is
 * null, skeletonId stays -1 and is still passed to every later call.
 */
package app.spine

import app.support.NativeApi
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.ShaderDisplayObject
import shader.Shader
import shader.ShaderLoader

class SpineSkeletonDisplay(taskId: Int, rend: MpPixiRenderer, path: String, taskAtlas: BinaryFileLoadTask, taskSkel: BinaryFileLoadTask, private val native: NativeApi) : ShaderDisplayObject() {
    private var skeletonId = -1

    init {
        val atlasData: ByteArray? = taskAtlas.getData()
        val skeletonData: ByteArray? = taskSkel.getData()
        if (atlasData != null && skeletonData != null) {
            // Takes the folder part, before the last "/"; a path without "/" makes lastIndexOf
            // return -1 and substring throws.
            val folderPath = path.substring(0, path.lastIndexOf("/"))
            // For the path "anim/hero", folderPath is "anim"; the load task's id goes to the
            // native side along with both byte arrays.
            skeletonId = native.spineLoadSkeleton(taskId, rend, folderPath, atlasData, skeletonData)
        }
    }

    // The stored value is kept as is; the new color is only passed on to the base class.
    override var color: Int = 0
        set(value) {
            super.color = value
        }

    fun getBounds(): Rectangle {
        // The native call fills the four slots, which become the Rectangle's four constructor
        // arguments in the same order.
        val tmp = floatArrayOf(0f, 0f, 0f, 0f)
        native.spineGetBounds(skeletonId, tmp)
        return Rectangle(tmp[0], tmp[1], tmp[2], tmp[3])
    }

    override fun doDispose() {
        native.spineFreeSkeleton(skeletonId)
        // After dispose the id goes back to -1, the same value as a skeleton that never loaded.
        skeletonId = -1
        super.doDispose()
    }

    override fun doRender(transform: FloatArray) {
        val shader: Shader = requireShader()
        shader.bind()
        // The transform must be uploaded before the native render call issues its draw with the
        // bound shader.
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        native.spineRenderSkeleton(skeletonId)
    }

    fun setPlaying(value: Boolean) {
        if (value) {
            native.spinePlay(skeletonId)
        } else {
            native.spinePause(skeletonId)
        }
    }

    fun setSlotColor(slot: String, ct: FloatArray) {
        // ct needs at least eight floats: the first four are the foreground color and the next
        // four the background; a shorter array throws.
        val fg = floatArrayOf(ct[0], ct[1], ct[2], ct[3])
        val bg = floatArrayOf(ct[4], ct[5], ct[6], ct[7])
        native.spineSetColorForSlot(skeletonId, slot, fg, bg)
    }

    override fun updateColorTransform() {
        // Does nothing until a color transform is set; otherwise it uses the same eight-float
        // split as setSlotColor, but for the whole skeleton.
        val ct = _colorTransform ?: return
        val fg = floatArrayOf(ct[0], ct[1], ct[2], ct[3])
        val bg = floatArrayOf(ct[4], ct[5], ct[6], ct[7])
        native.spineSetColor(skeletonId, fg, bg)
    }

    fun setAnimation(trackIndex: Int, name: String, loop: Boolean, queue: Boolean, mix: Float, timeScale: Float) {
        // The native call takes mix and timeScale before loop and queue, in a different order from
        // this method's parameters.
        native.spineSetAnimation(skeletonId, trackIndex, name, mix, timeScale, loop, queue)
    }

    fun setAttachment(slot: String, attachment: String) {
        native.spineSetAttachment(skeletonId, slot, attachment)
    }

    override fun doInit() {
        // doRender calls requireShader, so it depends on this load having run first.
        shader = ShaderLoader.load(renderer.shaderManager, renderer, "shaders/spine.glsl")
    }

    fun setDefaultMix(m: Float) {
        native.spineSetDefaultMix(skeletonId, m)
    }

    fun setEmptyAnimation(trackIndex: Int, queue: Boolean, mixDuration: Float) {
        native.spineSetEmptyAnimation(skeletonId, trackIndex, queue, mixDuration)
    }

    fun setMix(from: String, to: String, duration: Float) {
        native.spineSetMix(skeletonId, from, to, duration)
    }

}
