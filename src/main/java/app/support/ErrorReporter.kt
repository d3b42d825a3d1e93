package app.support

/**
 * The crash report service is not rebuilt here: reports and values go to the app log.
 */
class ErrorReporter {
    companion object {
        @JvmStatic
        fun reportException(e: Throwable) {
            // Nothing is sent elsewhere; the throwable only reaches the app log.
            AppLog.logThrowable(e)
        }

        @JvmStatic
        fun setValue(key: String, value: Any) {
            // The value is logged through its toString and is not kept.
            AppLog.logInfo("ErrorReporter value $key=$value")
        }
    }
}
