/*
 * Wall-clock time and HH:mm:ss formatting; a new formatter is made per call, so none is shared
 * between threads.
 */
package time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * "HH:mm:ss" in the local time zone.
     */
    fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date(millis))
}
