package image.picker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import java.io.File
import java.io.InputStream

/** Longest side, in pixels, that an imported image keeps. */
const val MAX_IMAGE_SIDE = 800

enum class ResizeMode { FIT }

private fun Context.openImage(uri: Uri): InputStream? =
    if (uri.scheme == null) File(uri.path!!).inputStream() else contentResolver.openInputStream(uri)

/** The size of the image at a content Uri, file Uri or plain path, as (height, width). */
fun getImageSize(context: Context, uri: Uri): Pair<Int, Int> {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.openImage(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    return Pair(options.outHeight, options.outWidth)
}

/**
 * Decodes the image of the given size, subsampled by a power of two while its longest side stays
 * above MAX_IMAGE_SIDE (so that scaleBitmap still scales and turns a large image).
 */
fun decodeScaled(context: Context, uri: Uri, width: Int, height: Int, mode: ResizeMode): Bitmap? {
    var sample = 1
    while (maxOf(width, height) / (sample * 2) > MAX_IMAGE_SIDE) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    return context.openImage(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}

/**
 * Scales the bitmap so that an image of the given size fits in MAX_IMAGE_SIDE on both sides, and
 * turns it clockwise by rotation degrees.
 */
fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int, mode: ResizeMode, rotation: Int): Bitmap {
    val target = minOf(MAX_IMAGE_SIDE.toFloat() / width, MAX_IMAGE_SIDE.toFloat() / height)
    val scale = target * width / bitmap.width
    val matrix = Matrix()
    matrix.postScale(scale, scale)
    matrix.postRotate(rotation.toFloat())
    val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    if (scaled != bitmap) bitmap.recycle()
    return scaled
}

/** The compression quality for a file: lossless for PNG, 90 for JPEG. */
fun compressQuality(file: File): Int = if (file.extension.equals("png", true)) 100 else 90
