package we

import com.live.voice_room.app.App
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/** Files under the app's own storage. */
object FileUtils {

    /** The app's storage root: its external files directory, else its internal one. */
    @JvmStatic
    fun getRootPath(): String = (App.getContext().getExternalFilesDir(null) ?: App.getContext().filesDir).absolutePath

    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Deletes a file or a whole folder; true when nothing is left. */
    @JvmStatic
    fun delete(file: File): Boolean {
        file.listFiles()?.forEach { delete(it) }
        return !file.exists() || file.delete()
    }

    @JvmStatic
    fun delete(path: String): Boolean = delete(File(path))

    /** Unpacks [zip] into the folder [dir]; false when it fails. */
    @JvmStatic
    fun unzip(zip: File, dir: String): Boolean = try {
        val target = File(dir).canonicalFile
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val out = File(target, entry.name).canonicalFile
                if (out != target && !out.path.startsWith(target.path + File.separator)) return false
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
        true
    } catch (e: Exception) {
        false
    }

    /** The size of a file or folder as text (B, KB, MB, GB). */
    @JvmStatic
    fun getFormatSize(path: String): String = nk.StringUtils.formatSize(sizeOf(File(path)))

    private fun sizeOf(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()
}
