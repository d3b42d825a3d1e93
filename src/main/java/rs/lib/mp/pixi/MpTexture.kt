/*
 * Display object holding a bitmap, null until set, and a sample size, 1 until set.
 */
package rs.lib.mp.pixi

import app.bitmap.BitmapData

class MpTexture : PixiDisplayObject() {
    private var bitmap: BitmapData? = null
    private var sampleSize = 1

    fun getBitmap(): BitmapData? = bitmap

    fun setBitmap(value: BitmapData) {
        bitmap = value
    }

    fun getSampleSize(): Int = sampleSize

    fun setSampleSize(value: Int) {
        sampleSize = value
    }
}
