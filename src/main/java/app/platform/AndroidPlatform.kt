/*
 * Process-wide singleton that hands out the app's Context, read from AppContext on each call.
 */
package app.platform

import android.content.Context
import app.support.AppContext

class AndroidPlatform private constructor() {
    fun getContext(): Context = AppContext.getContext()

    companion object {
        private val instance = AndroidPlatform()

        fun getInstance(): AndroidPlatform = instance
    }
}
