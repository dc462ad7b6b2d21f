/*
 * Turns image content URIs into cropped preview bitmaps and into downsampled, upright JPEG files
 * in the app's external storage. createScaledImageFile gets a bitmap from getScaledBitmap and
 * writes it into a new timestamped file from createFile. getScaledBitmap opens the URI three
 * times: once for the size, once for the sampled decode and once for the EXIF orientation. Decode
 * failures come back as null and are logged through KotlinUtils. createScaledImageFile turns a
 * null bitmap into an IOException.
 */
package online.lanvavex.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max

class ImageUtils(private val context: Context) {

    /**
     * The extension is passed as the suffix of the temp file, so it includes the leading dot.
     */
    enum class FileType(val extension: String) {
        JPEG(".jpeg"),
        PNG(".png")
    }

    /**
     * Returns null if the stream cannot be decoded or if anything throws; the exception is logged
     * rather than rethrown.
     */
    fun getPreviewImageFromUri(selectedImageUri: Uri, width: Int, height: Int): Bitmap? = try {
        context.contentResolver.openInputStream(selectedImageUri).use {
            BitmapFactory.decodeStream(it)?.let { bitmap ->
                val thumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height)
                // Only the thumbnail is returned, so the full decode is released right away, unless
                // it is the thumbnail itself (a picture already at the asked size).
                if (thumbImage !== bitmap) bitmap.recycle()
                thumbImage
            }
        }
    } catch (e: Exception) {
        KotlinUtils.logException(e)
        null
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun createFile(fileType: FileType, isCache: Boolean = false): File {
        // Second precision only; createTempFile adds its own random part, so two calls in the same
        // second still get distinct names.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName: String = "IMG_${timeStamp}_"
        // Either getter can return null when external storage is unavailable, and createTempFile
        // then falls back to the default temporary directory.
        val directory: File? = if (isCache) context.externalCacheDir else context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        return File.createTempFile(imageFileName, fileType.extension, directory).apply {
            KotlinUtils.log("creating temp file $absolutePath")
            // Only asks for deletion when the VM exits; callers cannot rely on it for cleanup
            // while the app runs.
            deleteOnExit()
        }
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun createScaledImageFile(imageUri: Uri, maxSize: Int, quality: Int, isCache: Boolean = false): File {
        val scaledBitmap = getScaledBitmap(imageUri, maxSize)
        val imageFile = createFile(FileType.JPEG, isCache)
        val fos = FileOutputStream(imageFile)
        scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, quality, fos)
                ?: throw IOException("Error while creating files from uri $imageUri")
        // A failure while closing is only logged, and the file is still returned.
        try {
            fos.close()
        } catch (e: IOException) {
            KotlinUtils.logException(e)
        }

        return imageFile
    }

    private fun getScaledBitmap(uri: Uri, maxSize: Int): Bitmap? {
        try {
            /** get max size from bitmap */
            val (width, height) = context.contentResolver.openInputStream(uri)?.use {
                val options = BitmapFactory.Options()
                // Reads only the header, filling outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, null, options)
                Pair(options.outWidth, options.outHeight)
            } ?: return null
            // Worked example: a 3000x2000 image with maxSize 1000 gives 3000/1000 = 3. The decoder
            // rounds inSampleSize down to a power of two, so it decodes at 1500x1000, and the
            // matrix below scales that by 0.667 to 1000.
            val maxImageSize = max(width, height)
            /** calculate scale factor */
            val scaleFactor = max(maxImageSize / maxSize, 1)
            /** get scaled bitmap */
            val bitmap = context.contentResolver.openInputStream(uri)?.use {
                val options = BitmapFactory.Options()
                // Downsampling at decode time keeps the full-resolution image out of memory; the
                // matrix only does the remaining fine scaling.
                options.inSampleSize = scaleFactor;
                BitmapFactory.decodeStream(it, null, options)
            } ?: return null
            /** read image orientation */
            val ei = context.contentResolver.openInputStream(uri)?.use {
                // A fresh stream is needed because the earlier ones were consumed and closed by
                // use.
                ExifInterface(it)
            } ?: return null

            val bitmapWidth: Int = bitmap.width
            val bitmapHeight: Int = bitmap.height
            /** create rotation matrix */
            val matrix = Matrix()
            /** scale */
            val scale = maxSize.toFloat() / max(bitmap.width, bitmap.height)
            // Only shrinks, so images already within maxSize keep their size.
            if (scale < 1) {
                matrix.setScale(scale, scale)
            }
            /** rotate */
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // postRotate applies the rotation after the scale. Mirrored and transposed
            // orientations fall to 0 and stay unrotated.
            matrix.postRotate(
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            )
            /** scale and rotate bitmap */
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false)
            // createBitmap may hand back the source itself when the matrix changes nothing, and
            // that bitmap must not be recycled.
            if (rotatedBitmap != bitmap) {
                bitmap.recycle()
            }

            return rotatedBitmap
        } catch (e: Exception) {
            KotlinUtils.logException(e)
            return null;
        }
    }
}
