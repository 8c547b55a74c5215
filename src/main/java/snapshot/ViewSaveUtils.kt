package snapshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Saves what a view shows as a picture. */
object ViewSaveUtils {

    /** The view drawn into a bitmap of its size (1x1 when it has not been laid out). */
    @JvmStatic
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Writes [bitmap] as a PNG into the pictures folder under [dir]; the file's path, or "" on failure. */
    @JvmStatic
    fun saveToGallery(context: Context, bitmap: Bitmap, dir: String): String {
        return try {
            val base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
            val folder = File(base, dir.trim('/')).apply { mkdirs() }
            val file = File(folder, "IMG_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            util.Logger.log(e.message)
            ""
        }
    }
}
