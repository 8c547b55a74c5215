package media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.live.voice_room.app.App
import java.io.File
import java.io.FileOutputStream

/**
 * Picks images and videos through the system pickers (an Intent) and hands back local file paths.
 * The result comes through the activity result of a headless fragment added to the activity.
 */
object MediaPicker {

    private const val REQUEST_CODE = 0x4d50

    /** Lets the user pick one image from the album; [callback] gets its local path. */
    @JvmStatic
    fun openAlbum(activity: FragmentActivity, callback: (String?) -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        start(activity, intent) { ok, data ->
            val uri = data?.data
            if (ok && uri != null) callback(copyToCache(activity, uri))
        }
    }

    /** Takes one photo with the camera; [callback] gets its local path. */
    @JvmStatic
    fun openCamera(activity: FragmentActivity, callback: (String?) -> Unit) {
        start(activity, Intent(MediaStore.ACTION_IMAGE_CAPTURE)) { ok, data ->
            @Suppress("DEPRECATION")
            val bitmap = data?.extras?.get("data") as? Bitmap
            if (ok && bitmap != null) {
                val file = File(activity.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                callback(file.absolutePath)
            }
        }
    }

    /** Lets the user pick up to [maxCount] images; [callback] gets whether any were picked and them. */
    @JvmStatic
    @JvmOverloads
    fun pickImages(activity: FragmentActivity, callback: (Boolean, List<Uri>?) -> Unit, maxCount: Int = 9) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        start(activity, intent) { ok, data -> callback(ok, if (ok) uris(data).take(maxCount) else null) }
    }

    /** Lets the user pick one video; [callback] gets whether one was picked and it. */
    @JvmStatic
    fun pickVideo(activity: FragmentActivity, callback: (Boolean, List<Uri>?) -> Unit) {
        start(activity, Intent(Intent.ACTION_GET_CONTENT).setType("video/*")) { ok, data ->
            callback(ok, if (ok) uris(data).take(1) else null)
        }
    }

    /** Local file paths of picked [medias]: content is copied into the app's cache. */
    @JvmStatic
    fun paths(medias: List<Uri>?): List<String> {
        return medias.orEmpty().mapNotNull { copyToCache(App.context, it) }
    }

    private fun uris(data: Intent?): List<Uri> {
        data ?: return emptyList()
        val clip = data.clipData
        if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        return listOfNotNull(data.data)
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "media"
        val file = File(context.cacheDir, "pick_${System.currentTimeMillis()}_$name")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { i -> FileOutputStream(file).use { i.copyTo(it) } }
        return file.absolutePath
    }

    private fun start(activity: FragmentActivity, intent: Intent, onResult: (Boolean, Intent?) -> Unit) {
        val fragment = PickerFragment()
        fragment.intent = intent
        fragment.onResult = onResult
        activity.supportFragmentManager.beginTransaction().add(fragment, PickerFragment.TAG).commitNowAllowingStateLoss()
    }

    /** Starts the picker and removes itself once the result is in. */
    class PickerFragment : Fragment() {
        var intent: Intent? = null
        var onResult: ((Boolean, Intent?) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val pick = intent
            if (pick == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            startActivityForResult(pick, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            onResult?.invoke(resultCode == Activity.RESULT_OK, data)
            onResult = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        companion object {
            const val TAG = "MediaPicker"
        }
    }
}
