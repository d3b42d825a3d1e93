package landscape.photo

import image
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Stage
import runUntilFinished
import setUpApp
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeViewInfo

@RunWith(RobolectricTestRunner::class)
class PhotoTextureLoadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = setUpApp()

    private fun zip(vararg entries: Pair<String, ByteArray>): File {
        val file = folder.newFile("landscape.zip")
        ZipOutputStream(file.outputStream()).use { out ->
            for ((name, data) in entries) {
                out.putNextEntry(ZipEntry(name))
                out.write(data)
            }
        }
        return file
    }

    private fun load(path: String, viewId: String? = null): Pair<PhotoTextureLoadTask, MpTexture> {
        val info = LandscapeInfo(path)
        info.localPath = path
        val texture = MpTexture()
        val task = PhotoTextureLoadTask.TaskFactory(texture, LandscapeViewInfo(info, viewId)).create() as PhotoTextureLoadTask
        task.stage = Stage(AndroidPixiRenderer())
        task.start()
        runUntilFinished(task)
        return Pair(task, texture)
    }

    private fun pixel(texture: MpTexture, x: Int, y: Int): List<Int> {
        val bitmap = texture.getBitmap()!!
        val offset = (y * bitmap.getWidth() + x) * 4
        return (0 until 4).map { bitmap.getPixels()!![offset + it].toInt() and 0xFF }
    }

    private fun assertColor(expected: List<Int>, actual: List<Int>) {
        for (i in expected.indices) assertEquals("channel $i of $actual", expected[i].toFloat(), actual[i].toFloat(), 4f)
    }

    @Test
    fun loadsPhotoWithMaskAlphaFromZip() {
        val photo = image("jpg", 64, 40, 0x3399CC)
        val mask = image("png", 64, 40, 0xFFFFFF, 0x000000)
        val (task, texture) = load(zip("photo.jpg" to photo, "mask.png" to mask).path)

        assertEquals(true, task.isSuccess)
        assertEquals(64, texture.getBitmap()!!.getWidth())
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(texture, 10, 2))
        assertColor(listOf(0x33, 0x99, 0xCC, 0), pixel(texture, 10, 37))
    }
}
