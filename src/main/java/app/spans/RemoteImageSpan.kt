/*
 * Draws a fixed-size image inline in text, from either a local resource or a URL. The secondary
 * constructors set resId or imgUrl, the size and an optional spacing, then call loadBitmap. A
 * resource is decoded at once. A URL is first looked up in ImageCache (unless caching is off) and
 * also fetched by Glide at the requested size, and that result replaces bitmap and is cached.
 * getSize reports width plus spacing, and draw scales bitmap into a width by height rect, using a
 * face image while no usable bitmap exists.
 */
package app.spans

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import app.live.callback.ImageCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fengyou.books.R
import com.live.voice_room.app.App
import image.ImageLoader
import we.DensityUtils

class RemoteImageSpan(private val context: Context) :
    ReplacementSpan() {

    /**
     * Defaults are a 20dp square image followed by 12 raw pixels of spacing.
     */
    companion object {
        private const val DEFAULT_WIDTH = 20f
        private const val DEFAULT_HEIGHT = 20f
        private const val DEFAULT_SPACING = 12
    }

    private var cacheEnabled = true
    private var resId = 0

    /**
     * Delegating to the primary constructor runs all property initializers first, so the values
     * assigned here are not reset by the declarations below.
     */
    constructor(
        context: Context,
        resId: Int,
        width: Int,
        height: Int
    ) : this(context) {
        this.resId = resId
        this.width = width
        this.height = height
        loadBitmap()
    }

    constructor(
        context: Context,
        resId: Int,
        width: Int,
        height: Int,
        spacing: Int
    ) : this(context) {
        this.resId = resId
        this.width = width
        this.height = height
        this.spacing = spacing
        loadBitmap()
    }

    constructor(
        context: Context,
        imgUrl: String,
        width: Int,
        height: Int
    ) : this(context) {
        this.imgUrl = imgUrl
        this.width = width
        this.height = height
        loadBitmap()
    }

    /**
     * With cacheEnabled false the initial lookup is skipped, but a finished download is still
     * written to ImageCache.
     */
    constructor(context: Context, imgUrl: String, cacheEnabled: Boolean) : this(context) {
        this.cacheEnabled = cacheEnabled
        this.imgUrl = imgUrl
        width = DensityUtils.dp2px(DEFAULT_WIDTH)
        height = DensityUtils.dp2px(DEFAULT_HEIGHT)
        loadBitmap()
    }

    /**
     * Resource image at the default 20dp square size with default spacing.
     */
    constructor(
        context: Context,
        resId: Int
    ) : this(
        context,
        resId,
        DensityUtils.dp2px(DEFAULT_WIDTH),
        DensityUtils.dp2px(DEFAULT_HEIGHT)
    )

    /**
     * An empty imgUrl is what routes loadBitmap to the resource path.
     */
    private var imgUrl = ""
    private var width = 0
    private var height = 0
    private var spacing = DEFAULT_SPACING

    //bitmap实际代表的需要渲染的对象
    private var bitmap: Bitmap? = null


    /**
     * Glide delivers its result asynchronously, so draw uses whatever bitmap holds at the time it
     * runs.
     */
    private fun loadBitmap() {
        if (imgUrl.isEmpty()) {
            // The resource is decoded at its own size, and draw later scales it to width by
            // height.
            bitmap = BitmapFactory.decodeResource(App.getContext().resources, resId)
            return
        }
        if (cacheEnabled) {
            // Gives draw an immediate image when the same URL was loaded before. Glide still
            // fetches afresh afterwards.
            bitmap = ImageCache.getInstance().getBitmap(imgUrl)
        }

        if (context is Activity) {
            // Glide.with rejects a destroyed Activity, so no request is made and any cached bitmap
            // is kept.
            if (context.isDestroyed) {
                return
            }
        }
        // override asks Glide to decode at the span's pixel size. The disk cache is not used for
        // this request.
        Glide.with(context)
            .asBitmap()
            .load(ImageLoader.formatUrl(imgUrl)).override(width, height).dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    bitmap = resource
                    ImageCache.getInstance().putBitmap(imgUrl, bitmap)
                }

                // When Glide clears the request, the cache entry for the URL is removed and bitmap
                // is dropped, so draw falls back to the face image.
                override fun onLoadCleared(drawable: Drawable?) {
                    if (bitmap != null) {
                        ImageCache.getInstance().remove(imgUrl)
                        bitmap = null
                    }
                    super.onLoadCleared(drawable)
                }
            })
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // The spacing is reserved after the image but not painted.
        return width + spacing
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // bitmap counts as usable only when it is non-null and not recycled. Otherwise the face
        // drawable is decoded on every draw.
        var photo: Bitmap? = null
        try {
            if (bitmap != null && bitmap?.isRecycled == false) {
                photo = bitmap
            } else {
                photo = BitmapFactory.decodeResource(context.resources, R.mipmap.ghql_icon_face)
            }

            val rect = Rect(
                x.toInt(),
                top,
                x.toInt() + width,
                top + height
            )
            // Any exception here is caught and ignored, so nothing is drawn for that pass.
            canvas.drawBitmap(photo!!, null, rect, Paint())
        } catch (e: Exception) {
        }
    }
}
