package app.spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A face image in a chat text: shows [placeholder] until the image at [url] is loaded, then the
 * image at the placeholder's size, and redraws [textView].
 */
class FaceImageSpan(
    private val context: Context,
    private val textView: TextView,
    private val url: String,
    placeholder: Drawable,
) : ImageSpan(placeholder) {

    private var image: Drawable? = null

    override fun getDrawable(): Drawable = image ?: super.getDrawable()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        var transY = bottom - d.bounds.bottom
        if (verticalAlignment == ALIGN_BASELINE) transY -= paint.fontMetricsInt.descent
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }

    /** Starts loading the image. */
    fun load() {
        val bounds = super.getDrawable().bounds
        Glide.with(context).load(url).into(object : CustomTarget<Drawable>(bounds.width().coerceAtLeast(1), bounds.height().coerceAtLeast(1)) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                resource.bounds = bounds
                image = resource
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                image = null
            }
        })
    }

    /** Starts loading the image ([load]). */
    fun startLoad() = load()
}
