package yo.lib.mp.model.landscape

/**
 * One view of a landscape; a null id is the default view, whose files have no prefix.
 */
class LandscapeViewInfo(val landscapeInfo: LandscapeInfo, val id: String?) {
    /**
     * Each view gets its own manifest with defaults: NaN radius, scale 1, no outline blur.
     */
    val manifest = LandscapeViewManifest()

    companion object {
        const val ID_NIGHT = "night"
    }
}

class LandscapeViewManifest {
    /**
     * NaN unless set.
     */
    var maskBlurRadius = Float.NaN
    var maskBlurScale = 1f
    var isOutlineBlurRequired = false
}
