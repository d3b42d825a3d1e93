/*
 * Logging helpers that write to the Android log and to LogCollector, and also to LogBuffer when
 * buffering is on. Throwables become text through printStackTrace, and can follow their cause
 * chain. Assert reports also log the action as severe and send an "assert" analytics event.
 */
package app.support

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap
import time.TimeUtil

object AppLog {
    @JvmStatic
    fun currentStackTrace(): String {
        // A new Exception records the caller's current stack, which is then formatted like any
        // thrown error.
        return formatThrowable(Exception())
    }

    @JvmStatic
    fun formatThrowable(e: Throwable): String {
        return formatThrowableWithCauses(e, false)
    }

    @JvmStatic
    fun formatThrowableWithCauses(e: Throwable, withCauses: Boolean): String {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        var result = sw.toString()
        val cause = e.cause
        if (withCauses && cause != null) {
            // Recurses down the cause chain, so each cause's trace follows its parent's after a ",
            // cause..." separator.
            result += ", cause...\n" + formatThrowableWithCauses(cause, withCauses)
        }
        return result
    }

    @JvmStatic
    fun logInfo(text: String) {
        logMessage("YoPrint", text)
    }

    @JvmStatic
    fun logMessage(tag: String, text: String) {
        Log.d(tag, text)
        if (text.contains("\n")) {
            // Each line becomes its own entry: the tag "T" with the text "A\nB" adds "T::A" and
            // "T::B".
            val lines = text.split("\n")
            for (line in lines) {
                LogCollector.add(tag + "::" + line)
            }
        } else {
            LogCollector.add(tag + "::" + text)
        }
        if (LogBuffer.bufferEnabled) {
            // Once the buffer is over 1,000,000 characters, it is cleared completely before the
            // new line is added.
            if (LogBuffer.buffer.length > 1000000) {
                LogBuffer.buffer = ""
            }
            val now = TimeUtil.currentTimeMillis()
            // The milliseconds come from now % 1000 without padding, so 5 ms shows as ".5".
            LogBuffer.buffer += "${TimeUtil.formatTime(now)}.${now % 1000} $text\n"
        }
    }

    @JvmStatic
    fun logIfDebug(tag: String, text: String) {
        if (!AppSettings.debugLogging) return
        logMessage(tag, text)
    }

    @JvmStatic
    fun logSevere(text: String) {
        // Severe messages go to the error log and to LogCollector without a tag prefix, and never
        // to LogBuffer.
        Log.e("YoPrint", " [SEVERE] $text")
        LogCollector.add(text)
    }

    @JvmStatic
    fun logThrowable(e: Throwable) {
        logSevere(formatThrowable(e))
    }

    @JvmStatic
    fun sendAnalyticsAssert(action: String, label: String? = null) {
        logSevere("analyticsAssert(), action=$action")
        val eventParams: MutableMap<String, String> = HashMap()
        eventParams["action"] = action
        // A null label is left out of the event parameters.
        if (label != null) {
            eventParams["label"] = label
        }
        Analytics.logEvent("assert", eventParams)
    }
}
