package image.picker

import android.net.Uri

/** Told when ImageCamPicker has imported one image; the Uri is the imported file. */
interface ImagePickListener {
    fun onImagePicked(uri: Uri)
}
