package image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import gk.ApiClient

/**
 * The app's image loading through Glide. A model is a URL (a relative path is resolved against the
 * backend), a drawable resource id, a file or a Uri. Placeholder and error ids of 0 mean none.
 */
object ImageLoader {

    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp")

    /** Loads [model] into [view], showing [placeholder] until it arrives. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(context: Context?, view: ImageView?, model: Any?, placeholder: Int = 0) {
        if (context == null || view == null || destroyed(context)) return
        var request = Glide.with(context).load(resolve(model))
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        request.into(view)
    }

    /** Loads [model] into [view] and reports the outcome to [listener]. */
    @JvmStatic
    fun loadImage(context: Context?, view: ImageView?, model: Any?, listener: RequestListener<Drawable>?) {
        if (context == null || view == null || destroyed(context)) return
        Glide.with(context).load(resolve(model)).listener(listener).into(view)
    }

    /** Loads [model] centre-cropped with corners of [radius] px. */
    @JvmStatic
    @JvmOverloads
    fun loadRoundImage(
        context: Context?, view: ImageView?, model: Any?, radius: Int, placeholder: Int = 0, error: Int = 0
    ) {
        if (context == null || view == null || destroyed(context)) return
        var request = Glide.with(context).load(resolve(model))
        request = if (radius > 0) request.transform(CenterCrop(), RoundedCorners(radius)) else request.centerCrop()
        if (placeholder != 0) request = request.placeholder(placeholder)
        if (error != 0) request = request.error(error)
        request.into(view)
    }

    /** Loads an avatar [model] cropped to a circle. */
    @JvmStatic
    @JvmOverloads
    fun loadAvatar(context: Context?, view: ImageView?, model: Any?, placeholder: Int = 0) {
        if (context == null || view == null || destroyed(context)) return
        var request = Glide.with(context).load(resolve(model)).circleCrop()
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        request.into(view)
    }

    /** Loads [model] as an animated GIF. */
    @JvmStatic
    fun loadGif(context: Context?, view: ImageView?, model: Any?) {
        if (context == null || view == null || destroyed(context)) return
        Glide.with(context).asGif().load(resolve(model)).into(view)
    }

    /** Loads [model] as the background of [view] (e.g. a chat bubble). */
    @JvmStatic
    @JvmOverloads
    fun loadBackground(context: Context?, view: View?, model: Any?, placeholder: Int = 0) {
        if (context == null || view == null || destroyed(context)) return
        if (placeholder != 0) view.setBackgroundResource(placeholder)
        Glide.with(context).load(resolve(model)).into(object : CustomViewTarget<View, Drawable>(view) {
            private var shown: Drawable? = null

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                shown = resource
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholderDrawable: Drawable?) {
                if (view.background === shown) view.background = placeholderDrawable
                shown = null
            }
        })
    }

    /** The full URL of an image path: absolute URLs and local files stay, relative paths go under the backend's base URL. */
    @JvmStatic
    fun formatUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) return url
        if (url.startsWith("/") && java.io.File(url).exists()) return url
        return ApiClient.baseUrl() + url.trimStart('/')
    }

    @JvmStatic
    fun isMp4AnimUrl(url: String?): Boolean = extension(url) == "mp4" || url?.substringBefore('?')?.endsWith(".mp4.zip") == true

    @JvmStatic
    fun isPagAnimUrl(url: String?): Boolean = extension(url) == "pag"

    /** True for a still or GIF image URL (png, jpg, gif, webp), as opposed to an animation file. */
    @JvmStatic
    fun isImgLinkerUrl(url: String?): Boolean = extension(url) in IMAGE_EXTENSIONS

    private fun extension(url: String?): String =
        url?.substringBefore('?')?.substringBefore('#')?.substringAfterLast('.', "")?.lowercase() ?: ""

    /** Whether [context] is an activity already destroyed (Glide refuses it), as when a late answer updates a closed room. */
    private fun destroyed(context: Context): Boolean {
        var c = context
        while (c is android.content.ContextWrapper && c !is android.app.Activity) c = c.baseContext
        return (c as? android.app.Activity)?.isDestroyed == true
    }

    private fun resolve(model: Any?): Any? = if (model is String) formatUrl(model) else model
}
