/*
 * Tests that loading a Spine skeleton by path either yields a skeleton display or cancels when its
 * files are missing, and that the display passes each call on to a native interface. Each test
 * first sets the app context. Loads go through a helper that waits on the main looper and checks
 * that the ready callback fired. The last test replaces the native side with a reflective proxy
 * that records every call as its method name plus its arguments, so the expected list fixes both
 * the order of the calls and the exact form of each argument.
 */
package app.spine

import app.support.NativeApi
import app.support.TaskReadyWrapper
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Stage
import runUntilFinished
import setUpApp

@RunWith(RobolectricTestRunner::class)
class SpineAtlasLoadTaskTest {
    private val renderer = AndroidPixiRenderer()

    @Before
    fun setUp() = setUpApp()

    /**
     * runUntilFinished only idles the main looper and starts nothing, so the wrapper is what gets
     * the task going; `ready` proves the callback ran before the task finished.
     */
    private fun loaded(path: String): SpineAtlasLoadTask {
        val task = SpineAtlasLoadTask(renderer, path)
        var ready = false
        TaskReadyWrapper(task).whenReady { ready = true }
        runUntilFinished(task)
        assertTrue(ready)
        return task
    }

    @Test
    fun loadsSkeletonAndFinishes() {
        val task = loaded("spine/sample")
        assertTrue(task.isSuccess)
        assertNotNull(task.skeleton)
    }

    @Test
    fun missingSkelCancelsWithoutSkeleton() {
        // A path with no skeleton files ends as cancelled rather than as an error, and leaves no
        // skeleton behind.
        val task = loaded("spine/missing")
        assertTrue(task.isCancelled)
        assertNull(task.skeleton)
    }

    @Test
    fun skeletonOnStageRendersAndDisposes() {
        val skeleton = loaded("spine/sample").skeleton!!
        Stage(renderer).addChild(skeleton)
        val shader = renderer.shaderManager["shaders/spine.glsl"]
        // assertSame checks identity: the skeleton must hold the very shader instance the
        // renderer's shader manager hands out once the skeleton is on a stage.
        assertSame(shader, skeleton.shader)
        skeleton.setAnimation(0, "idle", true, false, 0.2f, 1f)
        skeleton.render(FloatArray(16))
        // With the default native side, the reported bounds are the empty rectangle at the origin.
        assertEquals(Rectangle(0f, 0f, 0f, 0f), skeleton.getBounds())
        skeleton.dispose()
    }

    /** Every call reaches the native side in its form, with the skeleton's id until disposed. */
    @Test
    fun displayCallsNative() {
        val calls = ArrayList<String>()
        // The proxy returns 7 from the load call, and 7 becomes the skeleton id in every later
        // call. It fills the bounds array with 1, 2, 3, 4. Any other call returns 0 where an Int
        // is expected and null otherwise. FloatArrays are turned into lists so that they record as
        // readable values.
        val native = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NativeApi::class.java)) { _, method, args ->
            calls += method.name + args.map { if (it is FloatArray) it.toList() else it }
            when (method.name) {
                "spineLoadSkeleton" -> 7
                "spineGetBounds" -> (args[1] as FloatArray).apply { set(0, 1f); set(1, 2f); set(2, 3f); set(3, 4f) }.let { null }
                else -> if (method.returnType == Int::class.java) 0 else null
            }
        } as NativeApi
        val files = listOf("spine/sample.atlas", "spine/sample.skel").map { BinaryFileLoadTask(it).apply { start(); runUntilFinished(this) } }
        // Only the parent folder of the path, "landscape/spine", reaches the native load, together
        // with the two files' data.
        val display = SpineSkeletonDisplay(3, renderer, "landscape/spine/sample", files[0], files[1], native)
        display.setPlaying(true)
        display.setPlaying(false)
        display.setAnimation(1, "walk", true, false, 0.5f, 2f)
        display.setEmptyAnimation(1, true, 0.3f)
        display.setMix("walk", "run", 0.4f)
        display.setDefaultMix(0.1f)
        display.setAttachment("hand", "sword")
        // The eight floats reach the native side split into two arrays of four.
        display.setSlotColor("hand", floatArrayOf(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f))
        display._colorTransform = floatArrayOf(8f, 7f, 6f, 5f, 4f, 3f, 2f, 1f)
        // The call is recorded before the proxy fills the array, so the log shows the zeroed array
        // that getBounds passes in, while the returned rectangle holds 1 to 4.
        assertEquals(Rectangle(1f, 2f, 3f, 4f), display.getBounds())
        display.dispose()
        // After dispose, calls still reach the native side, but with id -1.
        display.setPlaying(true)
        assertEquals(listOf(
            "spineLoadSkeleton[3, $renderer, landscape/spine, ${files[0].getData()}, ${files[1].getData()}]",
            "spinePlay[7]", "spinePause[7]",
            "spineSetAnimation[7, 1, walk, 0.5, 2.0, true, false]",
            "spineSetEmptyAnimation[7, 1, true, 0.3]",
            "spineSetMix[7, walk, run, 0.4]", "spineSetDefaultMix[7, 0.1]",
            "spineSetAttachment[7, hand, sword]",
            "spineSetColorForSlot[7, hand, [1.0, 2.0, 3.0, 4.0], [5.0, 6.0, 7.0, 8.0]]",
            "spineSetColor[7, [8.0, 7.0, 6.0, 5.0], [4.0, 3.0, 2.0, 1.0]]",
            "spineGetBounds[7, [0.0, 0.0, 0.0, 0.0]]",
            "spineFreeSkeleton[7]", "spinePlay[-1]"), calls)
    }
}
