/*
 * A process-wide singleton of mutable settings with their defaults, exposed as @JvmField so Java
 * reads them as plain static fields. It also sends assert reports, which log as severe and then
 * send an "mpassert" analytics event.
 */
package app.support

import java.util.HashMap

@Suppress("MemberVisibilityCanPrivate")
object AppSettings {

    @JvmField
    var adsPackageName = "rs.ads"

    @JvmField
    var analyticsEnabled = false
    @JvmField
    var debugLogging = false
    @JvmField
    var testMode = false
    @JvmField
    var fullscreenMode = false
    @JvmField
    var offlineMode = false
    @JvmField
    var soundEnabled = false
    @JvmField
    var tutorialShown = false
    @JvmField
    var premiumUnlocked = false
    @JvmField
    var notificationsEnabled = false
    @JvmField
    var darkTheme = false
    @JvmField
    var defaultScale = 1f

    @JvmField
    var pendingRequestId = -1
    @JvmField
    var lastLevelId = -1
    @JvmField
    var lastStateId = -1

    var lastTimestamp = 0L

    /**
     * Loads in progress.
     */
    @JvmField
    var loadCounter = 0

    @JvmStatic
    fun sendAssertEvent(action: String, label: String?) {
        AppLog.logSevere("analyticsAssert(), action=$action, label...\n$label")
        val eventParams: MutableMap<String, String> = HashMap()
        eventParams["action"] = action
        // A null label is sent as an empty string, whereas AppLog.sendAnalyticsAssert leaves it
        // out.
        eventParams["label"] = label ?: ""
        Analytics.logEvent("mpassert", eventParams)
    }

    @JvmStatic
    fun reportAssert(action: String) {
        // Sends the assert with no label, so the "label" parameter is empty.
        sendAssertEvent(action, null)
    }
}
