package app.support

import android.util.Log

/**
 * The analytics service is not rebuilt here: when analytics is enabled, events go to Android's log.
 */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>) {
        // When analytics is disabled, the event is dropped. The params are printed in Map's
        // toString form.
        if (AppSettings.analyticsEnabled) {
            Log.i("Analytics", "$name $params")
        }
    }
}
