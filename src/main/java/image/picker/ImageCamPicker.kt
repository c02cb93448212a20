/*
 * Turns picked image paths or URIs into compressed local JPEG files and hands their file URIs to a
 * listener. Each request runs in a coroutine on the main thread, reads the EXIF rotation, then
 * awaits compressImageFile, which works on the IO dispatcher. The matching callback must be set
 * before a request, because a missing one throws inside the coroutine. Any exception there is
 * printed and shown as a short toast instead of reaching the caller.
 */
package image.picker

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import com.bramerel.sharekit.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

class ImageCamPicker(private val context: Context, private val activity: Activity) {

    private var callback: ImagePickListener? = null
    private var multipleCallback: PathListCallback? = null

    /**
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees. Every other value gives 0, as
     * do a missing tag (read as 1) and an unreadable stream.
     */
    fun getExifRotation(uri: Uri): Int {
        var exifInterface: ExifInterface? = null
        var rotation = 0
        try {
            val applicationContext = context.applicationContext
            val openInputStream = applicationContext.contentResolver.openInputStream(uri)
            openInputStream?.use { exifInterface = ExifInterface(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (exifInterface != null) {
            when (exifInterface.getAttributeInt(
                "Orientation",
                1
            )) {
                3 -> rotation = 180
                6 -> rotation = 90
                8 -> rotation = 270
                else -> {
                }
            }
        }
        return rotation
    }

    fun handleImageRequest(url: String?) {
        GlobalScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, error ->
                error.printStackTrace()
                Toast.makeText(
                    context,
                    error.localizedMessage ?: context.getString(R.string.some_err),
                    Toast.LENGTH_SHORT
                ).show()
            }
        ) {
            val compressedPath = if (url != null) {
                val sourceUri = if (url.startsWith("/")) Uri.fromFile(File(url)) else Uri.parse(url)
                val path = sourceUri.path
                val rotation = getExifRotation(sourceUri)
                // With copy false, the result is the new file in the Images folder, and path is
                // not used as a destination.
                compressImageFile(activity, path!!, false, sourceUri, rotation)
            } else null

            // A null url gives a null path here. The resulting exception goes to the handler above,
            // which shows a toast.
            val imageUri = Uri.fromFile(File(compressedPath!!))
            // This runs on the main dispatcher, so the listener is called on the main thread.
            callback!!.onImagePicked(imageUri)
        }
    }

    fun handleImageRequestsMultiple(urls: ArrayList<String>) {
        GlobalScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, error ->
                error.printStackTrace()
                Toast.makeText(
                    context,
                    error.localizedMessage ?: context.getString(R.string.some_err),
                    Toast.LENGTH_SHORT
                ).show()
            }
        ) {
            // Each request collects into its own list, so two requests at once do not mix.
            val imageUrls = arrayListOf<String>()

            // Indices run from 1 to size, so urls[it - 1] covers every entry; an empty list gives
            // an empty result.
            val w = 1..urls.size
            for (it in w) {
                val u = Uri.parse(urls[it - 1])
                // A URI without a path throws here, which ends the whole batch before the listener
                // is called.
                val path = u.path!!

                val rotation = getExifRotation(u)

                // Images are compressed one after another, in the order of urls.
                val compressedPath = compressImageFile(activity, path, false, u, rotation)

                val compressed = Uri.fromFile(File(compressedPath))

                imageUrls.add(compressed.toString())

            }

            // The listener receives this request's imageUrls list, which is cleared right after, so
            // a listener that keeps the list must copy it.
            multipleCallback!!.onPathListReady(imageUrls)

            imageUrls.clear()

        }
    }

    fun setMultipleCallback(callback: PathListCallback) {
        multipleCallback = callback
    }

    fun setCallback(callback: ImagePickListener) {
        this.callback = callback
    }

}
