package app.bitmap

import app.support.NativeApi
import app.support.NativeLibProvider

/**
 * RGBA pixels, 4 bytes a pixel, row after row. The pixel work is done by the native library.
 */
open class BitmapData(private var width: Int = 0, private var height: Int = 0, private var pixels: ByteArray? = null) {
    /**
     * Read on every access; the first access loads the native library and throws
     * IllegalStateException if it can't.
     */
    protected val native: NativeApi
        get() = NativeLibProvider.get()

    fun getPixels(): ByteArray? = pixels

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    fun getRowCount(): Int = height

    protected fun setPixels(value: ByteArray, width: Int, height: Int) {
        pixels = value
        this.width = width
        this.height = height
    }

    /**
     * Every pixel operation goes through this, so any call after release() throws rather than
     * reaching native code with no pixels.
     */
    private fun requirePixels(): ByteArray = pixels ?: throw IllegalStateException("Bitmap is released")

    fun release() {
        pixels = null
    }

    /**
     * Mode 0 resizes smoothly.
     */
    fun resize(width: Int, height: Int, mode: Int) {
        // Same size returns early and keeps the current array.
        if (width == this.width && height == this.height) return
        setPixels(native.imgResize(requirePixels(), intArrayOf(this.width, this.height), width, height, 4, mode == 0), width, height)
    }

    /**
     * Blurs the first channels at scale of the size, then brings the result back to full size.
     */
    fun blur(radius: Int, scale: Float, channels: Int) {
        val fullWidth = width
        val fullHeight = height
        // Example: 400 x 300 at scale 0.25 is blurred at 100 x 75. toInt truncates, and maxOf
        // keeps each side at least 1 when the scaled size falls below 1.
        resize(maxOf(1, (fullWidth * scale).toInt()), maxOf(1, (fullHeight * scale).toInt()), 0)
        native.imgGaussianBlur(requirePixels(), intArrayOf(width, height), radius, channels)
        // The full size is saved before the first resize, because resize overwrites width and
        // height.
        resize(fullWidth, fullHeight, 0)
    }

    fun smooth(radius: Float) {
        native.imgGaussianBlur(requirePixels(), intArrayOf(width, height), radius.toInt(), 4)
    }

    fun copy(): BitmapData = BitmapData(width, height, requirePixels().copyOf())

    fun duplicate(): BitmapData = copy()

    /**
     * The mask is grey: its brightness, read from the red channel, becomes its alpha.
     */
    fun prepareMask() {
        val pixels = requirePixels()
        // Source and target are the same array, so the alpha channel is overwritten in place by
        // red.
        native.imgCopyChannel(pixels, pixels, width, 0, 3)
    }

    fun copyChannel(source: BitmapData, sourceChannel: Int, targetChannel: Int) {
        native.imgCopyChannel(requirePixels(), source.requirePixels(), width, sourceChannel, targetChannel)
    }

    /**
     * Multiplies red, green and blue by those of the 0xRRGGBB color.
     */
    fun applyTint(color: Long) {
        // White would multiply every channel by 255/255, so the loop is skipped.
        if (color == 0xFFFFFFL) return
        val pixels = requirePixels()
        for (i in pixels.indices) {
            val channel = i % 4
            if (channel == 3) continue
            // Red uses a shift of 16, green 8 and blue 0. For 0xFF8000 the factors are 255, 128
            // and 0.
            val factor = (color shr (16 - 8 * channel)) and 0xFF
            // The mask turns the signed byte into 0..255 first. Example: 200 with factor 128 gives
            // 25600 / 255 = 100.
            pixels[i] = ((pixels[i].toInt() and 0xFF) * factor / 255).toByte()
        }
    }

    /**
     * Mode 1 draws the source over this bitmap by the source's alpha; other modes copy it.
     */
    fun drawBitmap(source: BitmapData, mode: Int) {
        native.imgBlend(requirePixels(), source.requirePixels(), intArrayOf(width, height), mode)
    }
}
