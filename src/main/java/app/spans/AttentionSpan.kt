/*
 * Draws a follow badge inline in text by inflating a layout that holds an avatar, measuring it,
 * rendering it to a bitmap and painting that bitmap where the span sits. Construction starts an
 * asynchronous Glide download of url, circle-cropped, and stores the result in ImageCache keyed by
 * url. Each draw inflates the layout again, so the cached avatar appears once it exists. Until
 * then the default header drawable is shown and loadFailed is set. A download that finishes after
 * such a fallback calls callback.onResult(true), so the owner can refresh the text.
 */
package app.spans

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import app.live.callback.ImageCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fengyou.books.R
import image.ImageLoader
import we.DensityUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/***
 *  描述：关注
 */
class AttentionSpan(
    private val context: Context,
    private val url: String?,
    private var callback: SpanCallback?
) : ReplacementSpan() {

    private fun renderToBitmap(view: View): Bitmap? {
        // Any exception thrown while building the bitmap is turned into null, and draw then paints
        // nothing. For example, a zero measured width makes createBitmap throw.
        return runCatching {
            // 定义宽高
            val width = view.measuredWidth
            val height = view.measuredHeight
            // 创建bitmap
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // 创建canvas
            val canvas = Canvas(bitmap)
            // 对Item的布局进行layout
            view.layout(0, 0, width, height)
            // 绘制到canvas上
            if (bitmap.isRecycled) {
                // This non-local return leaves renderToBitmap with null directly, skipping the
                // rest of the lambda.
                return null
            }
            view.draw(canvas)
            bitmap
        }.getOrNull()
    }

    /**
     * Set by inflateView whenever the cache has no bitmap for url, and read by the Glide callback
     * to decide whether to notify. It is declared above init so it is already false before
     * loadImage runs.
     */
    private var loadFailed = false

    /**
     * Initializers run in declaration order, so this runs before view, width and height exist.
     * loadImage touches only the constructor values and loadFailed.
     */
    init {
        loadImage()
    }

    /**
     * Measured once at construction. This size fixes width and height for every later getSize and
     * draw, even after the avatar arrives.
     */
    private val view = inflateView()
    private val width: Int = view.measuredWidth
    private val height: Int = view.measuredHeight

    override fun draw(
        canvas: Canvas,
        text: CharSequence, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        // A fresh view is inflated on every draw so the latest cached avatar is picked up. It is
        // scaled into the size measured at construction.
        val bitmap = renderToBitmap(inflateView())
        try {
            if (bitmap != null && !bitmap.isRecycled) {
                // The target rect is lifted 2dp above the line top. With top 40 and 2dp equal to
                // 6px, it spans 34 to 34 + height.
                canvas.drawBitmap(
                    bitmap,
                    null,
                    Rect(
                        x.toInt(),
                        top - DensityUtils.dp2px(2f),
                        x.toInt() + width,
                        top - DensityUtils.dp2px(2f) + height
                    ),
                    Paint()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun inflateView(): View {
        val view = View.inflate(context, R.layout.widget_attention_button_span, null)
        val imageView = view.findViewById<ImageView>(R.id.img)
        // url!! throws NullPointerException when the span was built with a null url.
        val bitmap = ImageCache.getInstance().getBitmap(url!!)
        if (bitmap == null) {
            loadFailed = true
            imageView.setImageResource(R.drawable.img_header_default_373443)
        } else {
            imageView.setImageBitmap(bitmap)
        }
        // Both specs 0 mean UNSPECIFIED, so the view takes its wrapped content size.
        view.measure(0, 0)
        return view
    }

    private fun loadImage() {
        // The request skips Glide's disk cache. The circle crop is applied before the bitmap
        // reaches ImageCache.
        Glide.with(context)
            .asBitmap()
            .load(ImageLoader.formatUrl(url))
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : SimpleTarget<Bitmap>() {
                // The bitmap is cached first, so the next inflateView finds it. The callback fires
                // only if an earlier inflate had already fallen back.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    ImageCache.getInstance().putBitmap(url!!, resource)
                    if (loadFailed) {
                        callback?.onResult(true)
                    }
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
        // fm is left untouched, so the line height comes from the surrounding text and only the
        // badge width is reserved.
        return width
    }
}
