package image.picker

/** Told when ImageCamPicker has imported a list of images; the paths are file Uris, in order. */
interface PathListCallback {
    fun onPathListReady(paths: ArrayList<String>)
}
