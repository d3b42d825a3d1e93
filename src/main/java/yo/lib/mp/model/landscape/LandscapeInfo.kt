package yo.lib.mp.model.landscape

/**
 * A landscape: its id, and where its files are. For an "assets://" id, localPath is the folder
 * inside the app's assets.
 */
class LandscapeInfo(val id: String) {
    /**
     * Null until set by the caller.
     */
    var localPath: String? = null

    companion object {
        fun isContentUrl(id: String): Boolean = id.startsWith("content://")

        fun isAssetsUrl(id: String): Boolean = id.startsWith("assets://")
    }
}
