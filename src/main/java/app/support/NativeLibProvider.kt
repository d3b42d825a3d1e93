/*
 * The first get() loads the native library; a failure throws IllegalStateException and is tried
 * again on the next call.
 */
package app.support

import rs.lib.android.RslibMpNative

object NativeLibProvider {
    private val native: NativeApi by lazy {
        check(RslibMpNative.INSTANCE.loadLibrary()) { "rslibMp is not loaded" }
        RslibMpNative.INSTANCE
    }

    @JvmStatic
    fun get(): NativeApi = native
}
