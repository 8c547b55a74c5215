package picture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.entity.LocalMedia
import media.MediaPicker
import java.io.File
import java.io.FileOutputStream

/**
 * Picks an image from the album for the app's pickers and hands it back as a [LocalMedia]; with a
 * crop size the picked image is cut to that shape (centre) and scaled to that size.
 */
object PictureSelectorHelper {

    /**
     * Lets the user pick one image; [callback] gets whether one was picked and it. [cropWidth] by
     * [cropHeight] (px, 0 none) is the shape it is cut to; [previewSize] is the size the picker
     * previews it in.
     */
    @JvmStatic
    @JvmOverloads
    fun pickImage(
        activity: Activity?,
        callback: (Boolean, List<LocalMedia>?) -> Unit,
        cropWidth: Int = 0,
        cropHeight: Int = 0,
        previewSize: Int = 0,
    ) {
        val host = activity as? FragmentActivity ?: return callback(false, null)
        MediaPicker.openAlbum(host) { path ->
            if (path == null) return@openAlbum callback(false, null)
            val media = LocalMedia()
            media.path = path
            media.realPath = path
            media.mimeType = "image/jpeg"
            if (cropWidth > 0 && cropHeight > 0) {
                crop(host, path, cropWidth, cropHeight)?.let {
                    media.cutPath = it
                    media.isCut = true
                    media.width = cropWidth
                    media.height = cropHeight
                }
            }
            callback(true, listOf(media))
        }
    }

    /** The local file of [media]: the cut image if there is one, else the compressed one, else the picked one. */
    @JvmStatic
    fun getPath(media: LocalMedia): String = when {
        media.isCut && !media.cutPath.isNullOrEmpty() -> media.cutPath
        media.isCompressed && !media.compressPath.isNullOrEmpty() -> media.compressPath
        !media.realPath.isNullOrEmpty() -> media.realPath
        else -> media.path ?: ""
    }

    /** [path] cut (centre) to the shape [width]:[height] and scaled to that size, in the cache; null if unreadable. */
    private fun crop(activity: Activity, path: String, width: Int, height: Int): String? {
        val source = BitmapFactory.decodeFile(path) ?: return null
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val cutWidth = minOf(source.width, (width / scale).toInt().coerceAtLeast(1))
        val cutHeight = minOf(source.height, (height / scale).toInt().coerceAtLeast(1))
        val cut = Bitmap.createBitmap(source, (source.width - cutWidth) / 2, (source.height - cutHeight) / 2, cutWidth, cutHeight)
        val scaled = Bitmap.createScaledBitmap(cut, width, height, true)
        val file = File(activity.cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
