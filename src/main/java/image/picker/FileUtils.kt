/*
 * Decodes images from content URIs and writes them as JPEG files in the app's private Images
 * folder. compressImageFile reads the source size, decodes a scaled bitmap, compresses it to a
 * uniquely named file and can then copy that file to a given path. It runs on the IO dispatcher
 * and reports failure as an empty string instead of throwing.
 */
package image.picker

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID

/**
 * Opens the URI read-only and decodes it, passing options through when given; the descriptor is
 * closed only after decoding has finished with it.
 */
fun Context.getBitmapFromUri(
    uri: Uri,
    options: BitmapFactory.Options? = null
): Bitmap? {
    val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
    val fileDescriptor = parcelFileDescriptor?.fileDescriptor
    val bitmap = if (options != null) {
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
    } else {
        BitmapFactory.decodeFileDescriptor(fileDescriptor)
    }
    parcelFileDescriptor?.close()
    return bitmap
}

suspend fun compressImageFile(
    activity: Activity,
    path: String,
    copy: Boolean,
    uri: Uri,
    rotation: Int
) = withContext(Dispatchers.IO) {
    // The result is path whenever copy is true; otherwise it is the temp file's path if that file
    // was written, or empty if not. Any throwable yields an empty string.
    return@withContext try {
        var bmp: Bitmap?
        var fileNameTemp = ""

        val imageSize = getImageSize(activity, uri)
        // The pair is read as height first and width second.
        val imageWidth = imageSize.second
        val imageHeight = imageSize.first

        try {
            activity.getBitmapFromUri(uri)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        bmp = decodeScaled(
            activity,
            uri,
            imageWidth,
            imageHeight, ResizeMode.FIT
        )

        // Only images larger than MAX_IMAGE_SIDE on a side are scaled (and rotated) again
        if (bmp != null && (bmp.width > MAX_IMAGE_SIDE || bmp.height > MAX_IMAGE_SIDE))
            bmp = scaleBitmap(bmp, imageWidth, imageHeight, ResizeMode.FIT, rotation)

        val folder = File("${activity.filesDir}/Images")

        if (!folder.exists()) {
            folder.mkdir()
        }


        // A random UUID name keeps concurrent calls from writing to the same file.
        val tempFile = File(folder.absolutePath, UUID.randomUUID().toString() + ".jpg")

        try {
            FileOutputStream(tempFile).use { fos ->
                bmp?.compress(
                    Bitmap.CompressFormat.JPEG,
                    compressQuality(tempFile),
                    fos
                )
                fos.flush()
            }

        } catch (e: FileNotFoundException) {

            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // A zero-length file counts as not written.
        if (tempFile.exists() && tempFile.length() > 0) {
            fileNameTemp = tempFile.absolutePath
            if (copy) {
                val file = File(path)
                tempFile.copyTo(file, true)
                Log.e("FileUtils", "copied file ${file.absolutePath}")
                // After copying, only the copy at path remains.
                val delete = tempFile.delete()
                Log.e("FileUtils", "Delete temp file $delete")
            }
        }

        // Frees the pixels once they are compressed; bmp is not used after this.
        bmp?.recycle()
        if (copy) path else fileNameTemp

    } catch (e: Throwable) {
        e.printStackTrace()
        ""
    }
}
