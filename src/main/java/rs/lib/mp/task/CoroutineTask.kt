package rs.lib.mp.task

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import rs.lib.mp.RsError

/**
 * Runs doRun() in the given context, then finishes on its own thread unless it has finished
 * meanwhile; an exception from doRun finishes it with an error.
 */
abstract class CoroutineTask(private val context: CoroutineContext) : Task() {
    abstract fun doRun()

    override fun doStart() {
        // cancel() doesn't stop doRun; its result is only dropped afterwards.
        CoroutineScope(context).launch {
            try {
                doRun()
                // The result is posted to the task's thread. The isFinished check skips done if
                // the task was cancelled or finished while doRun ran.
                threadController.post { if (!isFinished) done() }
            } catch (e: Exception) {
                // Only Exception is caught. errorFinish is ignored if the task has already
                // finished.
                threadController.post { errorFinish(RsError("error", e.message ?: e.toString())) }
            }
        }
    }
}
