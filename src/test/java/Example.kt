import android.opengl.Matrix
import app.spine.SpineAtlasLoadTask
import app.support.LogBuffer
import landscape.photo.PhotoTextureLoadTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Stage
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeViewInfo

/**
 * The README's example: what a caller of this library does. Loads the landscape zip or folder
 * given with -Dlandscape (else the sample in test assets) into a texture, then the sample Spine
 * skeleton onto a stage, and prints what came of it and the app log.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Buffering starts before setUpApp, so setup's log lines can appear in recentLog.
        LogBuffer.bufferEnabled = true
        setUpApp()
        val stage = Stage(AndroidPixiRenderer())

        val path = System.getProperty("landscape")
        val landscape = LandscapeInfo(path ?: "assets://sample")
        landscape.localPath = path ?: "landscape"
        val texture = MpTexture()
        val photoTask = PhotoTextureLoadTask.TaskFactory(texture, LandscapeViewInfo(landscape, null)).create()
        photoTask.stage = stage
        photoTask.start()
        runUntilFinished(photoTask)
        val bitmap = texture.getBitmap()
        // A failed task prints its error; a cancelled one prints null, since cancelling sets no
        // error.
        if (photoTask.isSuccess && bitmap != null) {
            println("Texture ${bitmap.getWidth()} x ${bitmap.getHeight()}, sample size ${texture.getSampleSize()}")
        } else {
            println("Landscape not loaded: ${photoTask.error}")
        }

        val spineTask = SpineAtlasLoadTask(stage.getPixiContext().getRenderer(), "spine/sample")
        spineTask.start()
        runUntilFinished(spineTask)
        // Throws if the task finished without a skeleton.
        val skeleton = spineTask.skeleton ?: throw IllegalStateException("Skeleton not loaded")
        // addChild attaches the skeleton, which runs its doInit once, before setAnimation and
        // render.
        stage.addChild(skeleton)
        skeleton.setAnimation(0, "idle", true, false, 0f, 1f)
        val transform = FloatArray(16)
        // An identity 4 x 4 matrix, 16 floats, so the skeleton renders without any transform.
        Matrix.setIdentityM(transform, 0)
        skeleton.render(transform)
        println("Skeleton bounds ${skeleton.getBounds()}")

        println("Log:\n" + LogBuffer.recentLog)
    }
}
