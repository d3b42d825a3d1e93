/*
 * Reads the size fresh on each call and throws IllegalStateException if AppContext is not set.
 */
package app.platform

import app.support.AppContext

/**
 * The display's size in pixels.
 */
object ScreenInfo {
    fun getWidth(): Int = AppContext.getContext().resources.displayMetrics.widthPixels

    fun getHeight(): Int = AppContext.getContext().resources.displayMetrics.heightPixels
}
