package rs.lib.mp.file

import app.support.AppContext
import app.support.AppCoroutines
import rs.lib.mp.task.CoroutineTask

/**
 * Reads the asset at path; a missing file finishes the task with an error.
 */
class BinaryFileLoadTask(private val path: String) : CoroutineTask(AppCoroutines.backgroundContext()) {
    private var data: ByteArray? = null

    fun getData(): ByteArray? = data

    override fun doRun() {
        // use closes the stream even when reading throws. A missing asset throws here, and
        // CoroutineTask turns that into an error finish.
        data = AppContext.getContext().assets.open(path).use { it.readBytes() }
    }
}
