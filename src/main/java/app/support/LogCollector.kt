/*
 * Thread-safe bounded log buffer; add and getLines lock the same deque, and getLines returns a
 * copy.
 */
package app.support

/**
 * Keeps the most recent log lines.
 */
object LogCollector {
    private const val MAX_LINES = 500
    private val lines = ArrayDeque<String>()

    @JvmStatic
    fun add(line: String) = synchronized(lines) {
        // Once full, the oldest line is dropped first.
        if (lines.size == MAX_LINES) lines.removeFirst()
        lines.addLast(line)
    }

    @JvmStatic
    fun getLines(): List<String> = synchronized(lines) { lines.toList() }
}
