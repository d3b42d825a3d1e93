/*
 * Loads a landscape's photo and optional mask on a background coroutine, combines them into one
 * bitmap, and hands that bitmap to an MpTexture when the display task finishes. doInit prepares
 * the renderer's texture loader and starts PhotoLoadCoroutine. The coroutine picks a source, which
 * is a content-URI zip stream, an assets folder, a local zip file or a directory. It then picks a
 * sample size from the photo width and decodes, doubling the sample size after each
 * OutOfMemoryError up to 16. The outer task and the coroutine share photoBitmap, zipFile, dataDir
 * and the source flags. Finishing and errors are posted to threadController, where
 * AppSettings.loadCounter is lowered, and doFinish either gives the bitmap to the texture or
 * releases it.
 */
package landscape.photo

import android.net.Uri
import app.bitmap.BitmapData
import app.bitmap.android.AndroidBitmapData
import app.i18n.I18n
import app.math.MathUtil
import app.platform.AndroidPlatform
import app.platform.ScreenInfo
import app.support.AppContext
import app.support.AppCoroutines
import app.support.AppLog
import app.support.AppSettings
import app.support.ErrorReporter
import app.util.IoUtil
import app.util.MemoryUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import rs.lib.android.bitmap.TextureUtil
import rs.lib.mp.RsError
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.PixiDisplayTask
import rs.lib.mp.task.CoroutineTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeViewInfo

/**
 * The texture passed in becomes the displayObject, and the bitmap is set on it in doFinish. Users
 * may retry after an error, and a retry runs startLoadTask again with a new coroutine.
 */
class PhotoTextureLoadTask(
    texture: MpTexture,
    private val landscapeViewInfo: LandscapeViewInfo
) : PixiDisplayTask() {
    /**
     * Passed to applyTint only in the branch where a mask was found and applied, so a photo
     * without a mask is never tinted.
     */
    var tintColor: Long = 0xFFFFFF
    /**
     * When true, applyMaskAndBlur stores a copy of the resized and blurred mask in maskBitmap
     * before prepareMask changes it.
     */
    var keepOriginal: Boolean = false
    /**
     * Written on the background coroutine and read in doFinish. After doFinish hands it to the
     * texture, the field is set to null so releaseBitmap cannot release a bitmap the texture now
     * holds.
     */
    private var photoBitmap: BitmapData? = null
    var maskBitmap: BitmapData? = null
        private set
    private lateinit var coroutineTask: PhotoLoadCoroutine
    /**
     * Set by loadSources when localPath is a file, and closed in doRun once every stream has been
     * read from it.
     */
    private var zipFile: ZipFile? = null
    /**
     * Set when localPath is not a file; openStream falls back to it when no other source applies.
     */
    private var dataDir: File? = null
    private var clearBitmap = false
    /**
     * Neither flag is ever cleared, so a retry keeps the source chosen by the first run.
     */
    private var fromContentUri = false
    private var fromAssets = false

    fun setClearBitmap(v: Boolean) {
        this.clearBitmap = v
    }

    class TaskFactory(
        private val texture: MpTexture,
        private val landscapeViewInfo: LandscapeViewInfo
    ) : Factory() {
        private var clearBitmap = false

        fun setClearBitmap(v: Boolean) {
            clearBitmap = v
        }

        override fun create(): PixiDisplayTask {
            val task = PhotoTextureLoadTask(texture, landscapeViewInfo)
            // The night view gets tint 0, so applyTint receives 0 instead of the default 0xFFFFFF.
            if (LandscapeViewInfo.ID_NIGHT == landscapeViewInfo.id) {
                task.tintColor = 0
            }
            task.setClearBitmap(clearBitmap)
            return task
        }
    }

    init {
        this.displayObject = texture
        name = "PhotoTextureLoadTask, url=" + landscapeViewInfo.landscapeInfo.id
        texture.setName(name)
        isUserCanRetryAfterError = true
    }

    override fun doInit() {
        // Assumes the stage's renderer is an AndroidPixiRenderer; any other renderer makes this
        // cast throw.
        val textureLoader = (getStage().getPixiContext().getRenderer() as AndroidPixiRenderer).getTextureLoader()
        textureLoader.prepare()

        startLoadTask()
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // While the coroutine still runs, the bitmap is not released here. In that case doRun's
        // posted callback releases it after loading ends.
        if (isCancelled || error != null) {
            if (!coroutineTask.isRunning) {
                releaseBitmap()
            }
            return
        }

        val texture = displayObject as MpTexture
        // A successful finish implies loadSources left a non-null photoBitmap.
        texture.setBitmap(checkNotNull(photoBitmap))
        photoBitmap = null
        // Records the decode sample size; for example, 2 means the bitmap holds half the width and
        // height of the stored image.
        texture.setSampleSize(coroutineTask.sampleSize)
    }

    private fun startLoadTask() {
        // Lowered once on the load's finishing path, in releaseAfterFinish or reportError.
        AppSettings.loadCounter++
        coroutineTask = PhotoLoadCoroutine()
        // The coroutine is added as a child first, and it is started here only if adding it did
        // not already start it.
        add(coroutineTask)
        if (!coroutineTask.isRunning) {
            coroutineTask.start()
        }
    }

    /**
     * restart is ignored. Each retry builds a new coroutine and raises loadCounter again.
     */
    override fun doRetry(restart: Boolean) {
        this.startLoadTask()
    }

    private inner class PhotoLoadCoroutine : CoroutineTask(AppCoroutines.backgroundContext()) {
        var sampleSize: Int = 0
            private set

        override fun doRun() {
            // Every stream is opened during loadSources, so the zip file can be closed only after
            // it returns.
            loadSources()
            zipFile?.close()
            val task = this@PhotoTextureLoadTask
            task.threadController.post {
                if (task.isCancelled || task.error != null) releaseBitmap()
            }
        }

        private fun loadSources() {
            val landscapeId = landscapeViewInfo.id
            val photoFileName: String
            val maskFileName: String
            // For example, id "day" gives "day_photo.jpg" and "day_mask.png".
            if (landscapeId != null) {
                photoFileName = landscapeId + "_photo.jpg"
                maskFileName = landscapeId + "_mask.png"
            } else {
                photoFileName = "photo.jpg"
                maskFileName = "mask.png"
            }
            val landscapeInfo = landscapeViewInfo.landscapeInfo
            try {
                val cached: File
                if (LandscapeInfo.isContentUrl(landscapeInfo.id)) {
                    fromContentUri = true
                } else if (LandscapeInfo.isAssetsUrl(landscapeInfo.id)) {
                    fromAssets = true
                } else {
                    // Landscapes that come from neither a content URL nor an assets URL must have
                    // a localPath.
                    val localPath = checkNotNull(landscapeInfo.localPath)
                    cached = File(localPath)
                    if (cached.isFile) {
                        if (!cached.exists()) {
                            reportError("File NOT found $localPath")
                            return
                        }
                        zipFile = ZipFile(cached.absolutePath)
                    } else {
                        dataDir = cached
                    }
                }
            } catch (e: FileNotFoundException) {
                reportError(e.message)
                return
            } catch (e: IOException) {
                reportError(e.message)
                return
            }

            // Stays 1 if the size cannot be read, because every exception and error in the probe
            // below is swallowed.
            this.sampleSize = 1
            try {
                val photoStream = openStream(photoFileName)
                if (photoStream != null) {
                    val imageSize = photoStream.use { TextureUtil.readImageSize(it) }
                    val maxWidth = ScreenInfo.getWidth()
                    val maxHeight = ScreenInfo.getHeight()
                    val maxDim = max(maxWidth, maxHeight)
                    // Example: width 4000 and a 1080x1920 screen give 4000/1920 = 2.08, which
                    // floors to 2. Then roundToPowerOfTwo is applied and the result is capped at
                    // 16.
                    val exp = floor(imageSize[0].toFloat() / maxDim)
                    this.sampleSize = min(MathUtil.roundToPowerOfTwo(exp.toInt()), 16)
                }
            } catch (e: Exception) {
            } catch (e: Error) {
            }

            var maskBitmap: BitmapData? = null
            // Each OutOfMemoryError doubles the size, for example 1, 2, 4, 8, 16, and a failure at
            // 16 leaves 32, which ends the loop.
            while (this.sampleSize <= 16) {
                try {
                    photoBitmap = loadPhotoBitmap(photoFileName, this.sampleSize)
                    // loadPhotoBitmap returns null when the photo entry or file is missing, and
                    // that is reported as a load error.
                    if (photoBitmap == null) {
                        ErrorReporter.reportException(IllegalStateException("Can't load bitmap"))
                        reportError("Can't load landscape")
                        return
                    }
                    AppLog.logInfo("after photo loaded, available memory=" + MemoryUtil.getAvailableMemory())
                    val photoBitmap = checkNotNull(photoBitmap)
                    // The mask is decoded at full size because applyMaskAndBlur resizes it to the
                    // photo's dimensions.
                    maskBitmap = loadPhotoBitmap(maskFileName)
                    if (maskBitmap != null) {
                        AppLog.logInfo("Photo w=" + photoBitmap.getWidth() + " h=" + photoBitmap.getHeight())
                        AppLog.logInfo("Mask w=" + maskBitmap.getWidth() + " h=" + maskBitmap.getHeight())
                        val bitmap = applyMaskAndBlur(photoBitmap, maskBitmap)
                        bitmap.applyTint(tintColor)
                        // applyMaskAndBlur may return a different bitmap and release the photo it
                        // was given, so the field must take the returned one.
                        this@PhotoTextureLoadTask.photoBitmap = bitmap
                    }
                    AppLog.logInfo("after mask loaded, available memory=" + MemoryUtil.getAvailableMemory())
                    break
                } catch (e: IOException) {
                    reportError(e.message)
                    return
                } catch (e: IllegalArgumentException) {
                    reportError(e.message)
                    return
                } catch (e: OutOfMemoryError) {
                    // Retry with a coarser sample size
                    photoBitmap?.release()
                    maskBitmap?.release()
                    sampleSize *= 2
                }
            }
            // This is reached only when decoding ran out of memory even at sample size 16.
            if (sampleSize > 16) {
                reportError("Sample size greater than 16")
                return
            }
            if (photoBitmap == null) {
                ErrorReporter.setValue("sampleSize", this.sampleSize)
                throw IllegalStateException("photo is null")
            }
            if (clearBitmap) {
                val bitmap = checkNotNull(photoBitmap)
                val pixels = checkNotNull(bitmap.getPixels())
                // Every byte of every pixel is zeroed while the bitmap keeps its size.
                pixels.fill(0)
            }
            // Posts the loadCounter decrement that balances the increment in startLoadTask.
            this.releaseAfterFinish()
        }

        private fun applyMaskAndBlur(photo: BitmapData, mask: BitmapData): BitmapData {
            val landscapeLocalPath = landscapeViewInfo.landscapeInfo.localPath
            if (photo.getWidth() <= 0 || photo.getHeight() <= 0) throw IllegalStateException("Unexpected bitmap dimensions, width=" + photo.getWidth() + ", height=" + photo.getHeight() + ", landscapeLocalPath=" + landscapeLocalPath)
            // The mask is scaled to the photo's exact size so the channel copy lines up pixel for
            // pixel.
            mask.resize(photo.getWidth(), photo.getHeight(), 0)
            val radius = landscapeViewInfo.manifest.maskBlurRadius
            if (!radius.isNaN() && radius > 0) {
                // Example: maskBlurRadius 0.5 gives 0.5*24+1 = 13, passed to blur as 13. A NaN or
                // non-positive radius skips the blur.
                val blurRadius = radius * 24 + 1
                val blurScale = landscapeViewInfo.manifest.maskBlurScale
                AppLog.logInfo("PhotoTextureLoadTask.renderLandscapeBitmap() blurRadius=$blurRadius, scale=$blurScale")
                mask.blur(blurRadius.toInt(), blurScale, 3)
            }
            if (keepOriginal) maskBitmap = mask.copy()
            mask.prepareMask()
            // Copies channel 3 of the prepared mask into channel 3 of the photo.
            photo.copyChannel(mask, 3, 3)
            mask.release()
            if (landscapeViewInfo.manifest.isOutlineBlurRequired) {
                // The smoothed duplicate gets the original drawn over it with mode 1. The original
                // is then released, and the duplicate is returned.
                val withOutline = photo.duplicate()
                withOutline.smooth(2.0f)
                withOutline.drawBitmap(photo, 1)
                photo.release()
                return withOutline
            }
            return photo
        }

        private fun releaseAfterFinish() {
            // While the controller is disposing, nothing can be posted, so the check runs at once
            // instead of on the controller thread.
            if (threadController.isDisposing()) {
                if (this.isFinished && !this.isSuccess) {
                    AppLog.logInfo("release bitmap because disposing and not-success")
                    releaseBitmap()
                }
            } else {
                threadController.post {
                    AppSettings.loadCounter--
                    if (this.isFinished && !this.isSuccess) {
                        AppLog.logInfo("release bitmap because not-success")
                        releaseBitmap()
                    }
                }
            }
        }

        /**
         * The counter decrement and errorFinish are posted to run on the controller thread, and
         * every caller returns right after calling this.
         */
        private fun reportError(message: String?) {
            threadController.post {
                AppSettings.loadCounter--
                this.errorFinish(RsError("error", I18n.translate("Landscape load error"), message))
            }
        }
    }

    /**
     * Reads the whole stream into memory, decodes it, then shrinks it by integer division;
     * 4000x3000 at sample size 4 becomes 1000x750. An OutOfMemoryError releases the partial bitmap
     * and is rethrown to the retry loop in loadSources.
     */
    private fun loadPhotoBitmap(fileName: String, sampleSize: Int = 1): BitmapData? {
        var stream: InputStream? = null
        var bitmap: AndroidBitmapData? = null
        try {
            stream = openStream(fileName)
        } catch (e: FileNotFoundException) {
            IoUtil.closeQuietly(stream)
            return null
        } catch (e: IllegalStateException) {
            failPhotoLoad(fileName, stream, bitmap)
        }
        // A null stream means the entry or file is missing: there is no bitmap. loadSources reports
        // a missing photo as an error, and a missing mask leaves the photo as decoded.
        if (stream == null) return null
        try {
            // Wrapping in BufferedInputStream makes mark and reset available. If reset still
            // fails, resetOrReopen opens the file again.
            if (!stream.markSupported()) {
                stream = BufferedInputStream(stream)
            }
            stream.mark(stream.available())
            stream = this.resetOrReopen(stream, fileName)
            val bytes = stream.readBytes()
            stream.close()
            bitmap = AndroidBitmapData()
            bitmap.decode(bytes)
            bitmap.resize(bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, 0)
        } catch (e: IllegalStateException) {
            failPhotoLoad(fileName, stream, bitmap)
        } catch (e: OutOfMemoryError) {
            bitmap?.release()
            throw e
        } finally {
            IoUtil.closeQuietly(stream)
        }
        return bitmap
    }

    /**
     * Always throws an IOException, which loadSources turns into a reported load error. The cached
     * file is deleted only when no zip file is open.
     */
    private fun failPhotoLoad(fileName: String, stream: InputStream?, bitmap: AndroidBitmapData?): Nothing {
        try {
            bitmap?.release()
            this.deleteCachedFile(fileName)
            throw IOException("Can't load photo")
        } finally {
            IoUtil.closeQuietly(stream)
        }
    }

    private fun releaseBitmap() {
        AppLog.logInfo("PhotoTextureLoadTask.releaseBitmap()")
        // The field is cleared after release, so a second call does nothing.
        photoBitmap?.release()
        photoBitmap = null
    }

    /**
     * Returns the same stream rewound to its mark. If reset throws, it closes that stream and
     * returns a fresh one, which must exist.
     */
    private fun resetOrReopen(stream: InputStream, fileName: String): InputStream {
        return try {
            stream.reset()
            stream
        } catch (e: IOException) {
            IoUtil.closeQuietly(stream)
            checkNotNull(openStream(fileName))
        }
    }

    private fun openStream(fileName: String): InputStream? {
        val context = AndroidPlatform.getInstance().getContext()
        val zip: ZipFile?
        if (fromContentUri) {
            val contentUrl = landscapeViewInfo.landscapeInfo.id
            val resolver = context.contentResolver
            val contentFileStream = resolver.openInputStream(Uri.parse(contentUrl))
            val stream = ZipInputStream(contentFileStream)
            while (true) {
                val entry: ZipEntry = stream.nextEntry ?: break
                if (entry.name != fileName) continue
                return stream
            }
            stream.close()
            return null
        } else if (fromAssets) {
            // Opens "<localPath>/<fileName>" from the app's assets.
            val assetsFolder = landscapeViewInfo.landscapeInfo.localPath
            val assets = AppContext.getContext().assets
            return assets.open("$assetsFolder/$fileName")
        } else if (this.zipFile != null) {
            zip = zipFile
            val entry = zip!!.getEntry(fileName)
            if (entry == null) return null
            return zip.getInputStream(entry)
        }
        // Falls back to dataDir, and returns null when the file does not exist there.
        val file = File(dataDir, fileName)
        if (file.exists()) {
            return FileInputStream(file)
        }
        return null
    }

    /**
     * Entries inside a zip cannot be removed, so a delete happens only for a file in dataDir.
     */
    private fun deleteCachedFile(fileName: String) {
        val zip = this.zipFile
        if (zip != null) return  // can't remove entry within zip file
        val path = File(this.dataDir, fileName)
        if (path.exists()) {
            path.delete()
        }
    }

}
