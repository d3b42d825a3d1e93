/*
 * Factory that builds an unstarted BinaryFileLoadTask for an asset path.
 */
package rs.lib.mp.file

object FileLoadTasks {
    fun createBinaryLoadTask(path: String): BinaryFileLoadTask = BinaryFileLoadTask(path)
}
