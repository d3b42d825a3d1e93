/*
 * Closes when non-null and swallows IOException; other exceptions still propagate.
 */
package app.util

import java.io.Closeable
import java.io.IOException

object IoUtil {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
