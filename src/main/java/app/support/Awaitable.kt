/*
 * Readiness contract: poll isDone or register a no-argument callback.
 */
package app.support

abstract class Awaitable {
    abstract fun whenReady(onReady: ReadyCallback)
    abstract fun isDone(): Boolean
}

fun interface ReadyCallback {
    fun run()
}
