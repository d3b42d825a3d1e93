/*
 * Keeps an in-memory text log that AppLog appends to while bufferEnabled is set, and can return
 * its most recent end.
 */
package app.support

object LogBuffer {
    @JvmField
    var bufferEnabled = false
    @JvmField
    var buffer = ""

    val recentLog: String
        get() = getTail(10000)

    fun getTail(size: Int): String {
        val buffer = buffer
        if (buffer.length > size) {
            // With 12000 characters and size 10000, index is 2000, and the "[cut]" prefix makes
            // the result 10005 characters long.
            var index = buffer.length - size
            if (index < 0) index = 0
            return "[cut]" + buffer.substring(index, index + size)
        }
        return buffer
    }
}
