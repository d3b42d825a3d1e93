package app.util

object MemoryUtil {
    /**
     * Bytes the heap can still grow by.
     */
    fun getAvailableMemory(): Long {
        val runtime = Runtime.getRuntime()
        // Example: 256 MB max, 100 MB total and 20 MB free leave 256 − 80 = 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }
}
