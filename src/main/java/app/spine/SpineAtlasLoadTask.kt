/*
 * Loads the ".atlas" and ".skel" files for one base path in parallel, then builds a
 * SpineSkeletonDisplay from both and exposes it through skeleton. A queue runs the file loads
 * first and then a pending step, which is marked done only after the skeleton exists. Every
 * instance is kept in a shared companion list from construction until it is disposed.
 */
package app.spine

import app.support.NativeLibProvider
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.file.FileLoadTasks
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.PendingTask

class SpineAtlasLoadTask(val renderer: MpPixiRenderer, val path: String) : CompositeTask() {
    var skeleton: SpineSkeletonDisplay? = null
    private val completion: PendingTask = PendingTask()
    /**
     * The counter starts at -1 and is pre-incremented, so the first instance gets id 0, the next
     * 1.
     */
    private val id = ++instanceCounter

    init {
        instances.add(this)
    }

    override fun doDispose() {
        instances.remove(this)
        super.doDispose()
    }

    override fun doInit() {
        val loads = CompositeTask()
        loads.add(FileLoadTasks.createBinaryLoadTask(path + ".atlas"))
        loads.add(FileLoadTasks.createBinaryLoadTask(path + ".skel"))
        loads.onFinishSignal.add {
            // On cancel or any failed load, the whole task cancels, skeleton stays null and
            // completion is never marked done.
            if (isCancelled() || !loads.isSuccess()) {
                cancel()
                return@add
            }
            // Children keep their add order: index 0 is the atlas load, index 1 the skeleton load.
            val fileAtlas = loads.getChildren()[0] as BinaryFileLoadTask
            val fileSkel = loads.getChildren()[1] as BinaryFileLoadTask
            skeleton = SpineSkeletonDisplay(id, renderer, path, fileAtlas, fileSkel, NativeLibProvider.get())
            completion.done()
        }
        val queue = CompositeTask()
        queue.add(loads)
        // completion stays pending until the skeleton is built, so the queue finishes only then.
        queue.add(completion)
        add(queue)
        // Both the loads and the queue are started here inside doInit.
        loads.start()
        queue.start()
    }

    companion object {
        private var instances: MutableList<SpineAtlasLoadTask> = ArrayList()
        private var instanceCounter = -1
    }
}
