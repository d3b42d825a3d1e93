/*
 * Tests that loading a landscape photo texture reads a photo and an optional mask from a zip, a
 * folder, a content Uri or the assets, and puts the mask's brightness into the bitmap's alpha. It
 * also checks that large photos are decoded at a reduced sample size and that night views use
 * their own files. Mask blur, outline blur, clearing the bitmap, failure and retry are covered
 * too. Every load goes through a helper that builds the task from its factory, sets a stage, waits
 * for it to finish and then checks that AppSettings.loadCounter is back to where it started.
 */
package landscape.photo

import android.net.Uri
import app.support.AppSettings
import image
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.RsError
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Stage
import runMainLooperUntil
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

    /**
     * The photo is 64 x 40 in a single colour. The mask's default topRows is 40 / 2 = 20, so rows
     * 0 to 19 are white and rows 20 to 39 are black.
     */
    private val photo = image("jpg", 64, 40, 0x3399CC)
    private val mask = image("png", 64, 40, 0xFFFFFF, 0x000000)

    private fun zip(vararg entries: Pair<String, ByteArray>): File {
        // The count of existing entries gives each archive a new name within one test.
        val file = File(folder.root, "landscape${folder.root.list()!!.size}.zip")
        ZipOutputStream(file.outputStream()).use { out ->
            for ((name, data) in entries) {
                out.putNextEntry(ZipEntry(name))
                out.write(data)
            }
        }
        return file
    }

    private fun folderOf(vararg files: Pair<String, ByteArray>): File {
        val dir = folder.newFolder()
        for ((name, data) in files) File(dir, name).writeBytes(data)
        return dir
    }

    /** Loads as a caller does; setUp may change the view's manifest, the factory or the task. */
    private fun load(id: String, localPath: String? = id, viewId: String? = null, clearBitmap: Boolean = false,
                     setUp: (LandscapeViewInfo, PhotoTextureLoadTask) -> Unit = { _, _ -> }): Pair<PhotoTextureLoadTask, MpTexture> {
        // Read before the load, so that every load can be checked to leave the counter as it found
        // it.
        val counter = AppSettings.loadCounter
        val info = LandscapeInfo(id)
        info.localPath = localPath
        val viewInfo = LandscapeViewInfo(info, viewId)
        val texture = MpTexture()
        val factory = PhotoTextureLoadTask.TaskFactory(texture, viewInfo)
        factory.setClearBitmap(clearBitmap)
        val task = factory.create() as PhotoTextureLoadTask
        setUp(viewInfo, task)
        // A stage is set before start, as the task is run on one.
        task.stage = Stage(AndroidPixiRenderer())
        task.start()
        runUntilFinished(task)
        assertEquals(counter, AppSettings.loadCounter)
        return Pair(task, texture)
    }

    private fun pixel(texture: MpTexture, x: Int, y: Int): List<Int> {
        val bitmap = texture.getBitmap()!!
        // Pixels are four bytes each in row-major order; for (10, 2) in a 64-wide bitmap the
        // offset is (2 * 64 + 10) * 4 = 552.
        val offset = (y * bitmap.getWidth() + x) * 4
        // Bytes are signed, so masking with 0xFF gives each channel in 0 to 255.
        return (0 until 4).map { bitmap.getPixels()!![offset + it].toInt() and 0xFF }
    }

    private fun assertColor(expected: List<Int>, actual: List<Int>) {
        // Each channel may differ by up to 4, allowing for JPEG compression loss.
        for (i in expected.indices) assertEquals("channel $i of $actual", expected[i].toFloat(), actual[i].toFloat(), 4f)
    }

    @Test
    fun loadsPhotoWithMaskAlphaFromZip() {
        val (task, texture) = load(zip("photo.jpg" to photo, "mask.png" to mask).path)

        assertEquals(true, task.isSuccess)
        assertEquals(64, texture.getBitmap()!!.getWidth())
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(texture, 10, 2))
        // Row 2 lies in the white half of the mask and is opaque. Row 37 lies in the black half
        // and gets alpha 0 while keeping the photo's colour.
        assertColor(listOf(0x33, 0x99, 0xCC, 0), pixel(texture, 10, 37))
    }

    @Test
    fun loadsFromFolderContentUriAndAssets() {
        // A 1000 px wide photo on the 320 x 470 screen is decoded at half size.
        val wide = image("jpg", 1000, 20, 0x3399CC)
        val (_, fromFolder) = load(folderOf("photo.jpg" to wide, "mask.png" to image("png", 1000, 20, 0xFFFFFF)).path)
        assertEquals(2, fromFolder.getSampleSize())
        // 1000 x 20 at sample size 2 gives 500 x 10.
        assertEquals(500 to 10, fromFolder.getBitmap()!!.getWidth() to fromFolder.getBitmap()!!.getHeight())

        val uri = "content://landscapes/1"
        val zipFile = zip("photo.jpg" to photo, "mask.png" to mask)
        // The content resolver serves the zip's bytes for this Uri, and with no local path the id
        // is the source.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(Uri.parse(uri)) { zipFile.inputStream() }
        val (_, fromContent) = load(uri, localPath = null)
        assertColor(listOf(0x33, 0x99, 0xCC, 0), pixel(fromContent, 10, 37))

        val (_, fromAssets) = load("assets://sample", localPath = "landscape")
        assertEquals(640, fromAssets.getBitmap()!!.getWidth())
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(fromAssets, 10, 10))
        assertColor(listOf(0x33, 0x99, 0xCC, 0), pixel(fromAssets, 10, 390))
    }

    @Test
    fun nightViewReadsItsFilesAndAppliesTint() {
        // The sample size is measured from the view's own photo, 1000 px wide.
        val (task, texture) = load(zip("photo.jpg" to image("jpg", 64, 40, 0xFF0000), "night_photo.jpg" to image("jpg", 1000, 20, 0x3399CC),
            "night_mask.png" to mask).path, viewId = LandscapeViewInfo.ID_NIGHT)
        // A night view loads with a tint colour of 0.
        assertEquals(0L, task.tintColor)
        assertEquals(2, texture.getSampleSize())
        // The expected reading here is opaque black rather than the night photo's colour.
        assertColor(listOf(0, 0, 0, 255), pixel(texture, 10, 2))
    }

    @Test
    fun maskBlurOutlineAndKeepOriginal() {
        val path = zip("photo.jpg" to photo, "mask.png" to mask).path
        val (_, sharp) = load(path)
        // Row 21 is just inside the black half of the mask, so a sharp mask leaves it fully
        // transparent.
        assertEquals(0, pixel(sharp, 10, 21)[3])
        val (blurredTask, blurred) = load(path) { viewInfo, task ->
            viewInfo.manifest.maskBlurRadius = 0.1f
            viewInfo.manifest.maskBlurScale = 0.5f
            task.keepOriginal = true
        }
        // With the blur settings, the same pixel gets partial alpha.
        assertTrue(pixel(blurred, 10, 21)[3] in 1..254)
        // keepOriginal leaves the mask bitmap on the task at the photo's full 64 px width.
        assertEquals(64, blurredTask.maskBitmap!!.getWidth())
        val (_, outlined) = load(path) { viewInfo, _ -> viewInfo.manifest.isOutlineBlurRequired = true }
        // Outline blur gives the first black row, row 20, some alpha, while the white area keeps
        // its exact colour.
        assertTrue(pixel(outlined, 10, 20)[3] > 0)
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(outlined, 10, 2))
    }

    @Test
    fun withoutMaskPhotoStaysAsDecoded() {
        val (task, texture) = load(folderOf("photo.jpg" to photo).path)
        assertTrue(task.isSuccess)
        // Without a mask, the photo stays opaque even in the rows a mask would have cleared.
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(texture, 10, 37))
    }

    @Test
    fun clearBitmapZeroesEveryByte() {
        val (_, texture) = load(zip("photo.jpg" to photo).path, clearBitmap = true)
        // 64 * 40 pixels at four bytes each is 10240 bytes, all of them zero.
        assertEquals(64 * 40 * 4, texture.getBitmap()!!.getPixels()!!.size)
        assertTrue(texture.getBitmap()!!.getPixels()!!.all { it == 0.toByte() })
    }

    @Test
    fun errorWhileLoadingLeavesTextureEmpty() {
        val counter = AppSettings.loadCounter
        val info = LandscapeInfo("failing").apply { localPath = zip("photo.jpg" to photo).path }
        val texture = MpTexture()
        val task = PhotoTextureLoadTask(texture, LandscapeViewInfo(info, null))
        task.stage = Stage(AndroidPixiRenderer())
        task.start()
        // The error is forced right after start, before the looper has run any loading step; the
        // wait then lasts until the counter is back to its old value.
        task.errorFinish(RsError("error", "Stopped"))
        runMainLooperUntil(task.name) { AppSettings.loadCounter == counter }
        assertNull(texture.getBitmap())
    }

    @Test
    fun missingOrBadPhotoFailsThenRetryLoads() {
        val dir = folderOf("mask.png" to mask)
        val (missing, _) = load(dir.path)
        // A missing photo and an undecodable one both fail with the same message and leave the
        // texture without a bitmap.
        assertEquals("Landscape load error", missing.error!!.message)
        File(dir, "photo.jpg").writeBytes(byteArrayOf(1, 2, 3))
        val (bad, texture) = load(dir.path)
        assertEquals("Landscape load error", bad.error!!.message)
        assertNull(texture.getBitmap())

        File(dir, "photo.jpg").writeBytes(photo)
        val counter = AppSettings.loadCounter
        // Retrying the same failed task once the file is fixed reloads into the same texture and
        // again leaves the counter balanced.
        bad.retry()
        runUntilFinished(bad)
        assertTrue(bad.isSuccess)
        assertEquals(counter, AppSettings.loadCounter)
        assertColor(listOf(0x33, 0x99, 0xCC, 255), pixel(texture, 10, 2))
    }
}
