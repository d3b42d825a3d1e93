package app.support

import android.os.Looper
import rs.lib.mp.thread.ThreadController

/**
 * One ThreadController per Looper, made on first use.
 */
object ThreadSupport {
    /**
     * Keyed by Looper, so all callers on one thread share one controller. All access is locked
     * through controllerOf.
     */
    private val controllers = HashMap<Looper, ThreadController>()

    /**
     * Null on a thread without a Looper.
     */
    @JvmStatic
    fun getCurrentThreadController(): ThreadController? = Looper.myLooper()?.let { controllerOf(it) }

    @JvmStatic
    fun getDefaultThreadController(): ThreadController = controllerOf(Looper.getMainLooper())

    /**
     * getOrPut runs under the lock, so two threads can't create two controllers for one Looper.
     */
    private fun controllerOf(looper: Looper): ThreadController = synchronized(controllers) {
        controllers.getOrPut(looper) { ThreadController(looper) }
    }
}
