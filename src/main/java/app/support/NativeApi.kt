/*
 * Contract of the native library: RGBA image operations, image decoding, and Spine skeleton
 * control in which every call names a skeleton by integer id. BitmapData drives the image calls,
 * passing its current width and height, and gets the implementation from NativeLibProvider.
 */
package app.support

import rs.lib.mp.pixi.MpPixiRenderer

/**
 * The native image and Spine functions; pixels are RGBA, 4 bytes a pixel, and size holds width
 * and height.
 */
interface NativeApi {
    /**
     * BitmapData passes only its own size here, not the source's.
     */
    fun imgBlend(target: ByteArray, source: ByteArray, size: IntArray, mode: Int)
    fun imgCopyChannel(target: ByteArray, source: ByteArray, width: Int, sourceChannel: Int, targetChannel: Int)
    /**
     * Returns nothing, so the result is written into pixels.
     */
    fun imgGaussianBlur(pixels: ByteArray, size: IntArray, radius: Int, channels: Int)
    fun imgInvert(pixels: ByteArray)
    /**
     * Size is the old size; the returned array is new, and BitmapData keeps it with the new width
     * and height.
     */
    fun imgResize(pixels: ByteArray, size: IntArray, width: Int, height: Int, channels: Int, smooth: Boolean): ByteArray
    fun imgSetTransparentColor(pixels: ByteArray, channels: Int, color: Long)
    /**
     * Fills size with width then height; AndroidBitmapData treats null as bytes that could not be
     * decoded.
     */
    fun loadFromMemory(bytes: ByteArray, size: IntArray): ByteArray?
    fun loadFromPath(path: String, size: IntArray): ByteArray?
    fun spineFreeSkeleton(skeletonId: Int): Int
    fun spineGetBounds(skeletonId: Int, bounds: FloatArray)
    fun spineLoadSkeleton(skeletonId: Int, renderer: MpPixiRenderer, assetUrl: String, atlasBytes: ByteArray, data: ByteArray): Int
    fun spinePause(skeletonId: Int)
    fun spinePlay(skeletonId: Int)
    fun spineRenderSkeleton(skeletonId: Int): Int
    fun spineSetAnimation(skeletonId: Int, track: Int, name: String, mix: Float, timeScale: Float, loop: Boolean, add: Boolean)
    fun spineSetAttachment(skeletonId: Int, slotName: String, value: String)
    fun spineSetColor(skeletonId: Int, light: FloatArray, dark: FloatArray)
    fun spineSetColorForSlot(skeletonId: Int, slotName: String, light: FloatArray, dark: FloatArray)
    fun spineSetDefaultMix(skeletonId: Int, duration: Float)
    fun spineSetEmptyAnimation(skeletonId: Int, track: Int, add: Boolean, mixDuration: Float)
    fun spineSetMix(skeletonId: Int, from: String, to: String, duration: Float)
}
