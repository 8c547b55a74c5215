package ff

import android.annotation.SuppressLint
import android.content.res.AssetManager
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Clicks closer together than this on one view count as one. */
private const val CLICK_INTERVAL = 500L

/** The number font the app's digits and codes are drawn in, under the app's assets. */
private const val NUMBER_FONT = "fonts/number.ttf"

/**
 * View helpers: debounced clicks, press-scale feedback, the number font from the assets, text spans
 * and compound drawables. Each is here once; the top-level extensions below are the same helpers
 * in receiver form (`view.setClickListener { }`, `spannable.setSpan(what, start, end)`).
 */
object ViewClickUtil {

    private var numberTypeface: Typeface? = null

    /** Sets [click] on [view]; a click within [CLICK_INTERVAL] ms of the last accepted one is dropped. */
    @JvmStatic
    fun setClickListener(view: View?, click: View.OnClickListener?) {
        view ?: return
        if (click == null) {
            view.setOnClickListener(null)
            return
        }
        var lastClick = 0L
        view.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= CLICK_INTERVAL) {
                lastClick = now
                click.onClick(v)
            }
        }
    }

    /** Shrinks [view] to [scale] while it is pressed, animating over [duration] ms; clicks still pass. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    @JvmOverloads
    fun scalePress(view: View?, scale: Float = 0.84f, duration: Number = 200L) {
        view ?: return
        val ms = duration.toLong()
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(ms).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(ms).start()
            }
            false
        }
    }

    /** Draws [view]'s text in the number font from [assets]; without the font file it keeps its own. */
    @JvmStatic
    fun applyFont(view: TextView?, assets: AssetManager?) {
        if (view == null || assets == null) return
        val typeface = numberTypeface ?: try {
            Typeface.createFromAsset(assets, NUMBER_FONT).also { numberTypeface = it }
        } catch (e: RuntimeException) {
            return
        }
        view.typeface = typeface
    }

    /** Applies [what] to [start, end) of [spannable]; an empty or out-of-range range is ignored. */
    @JvmStatic
    fun setSpan(spannable: Spannable, what: Any, start: Int, end: Int) {
        if (start < 0 || end > spannable.length || start >= end) return
        spannable.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Colours [start, end) of [spannable] with [color]. */
    @JvmStatic
    fun setSpanColor(spannable: Spannable, @ColorInt color: Int, start: Int, end: Int) {
        setSpan(spannable, ForegroundColorSpan(color), start, end)
    }

    /** Puts drawable [resId], sized [width] x [height] px, left of [view]'s text. */
    @JvmStatic
    fun setDrawableLeft(view: TextView?, @DrawableRes resId: Int, width: Int, height: Int) {
        view ?: return
        val d = ContextCompat.getDrawable(view.context, resId)?.apply { setBounds(0, 0, width, height) }
        view.setCompoundDrawablesRelative(d, null, null, null)
    }

    /** Puts drawable [resId], sized [width] x [height] px, above [view]'s text. */
    @JvmStatic
    fun setDrawableTop(view: TextView?, @DrawableRes resId: Int, width: Int, height: Int) {
        view ?: return
        val d = ContextCompat.getDrawable(view.context, resId)?.apply { setBounds(0, 0, width, height) }
        view.setCompoundDrawablesRelative(null, d, null, null)
    }

    /** Shows [text] in at most [maxLines] lines, ending in an ellipsis when it is longer. */
    @JvmStatic
    fun setEllipsizeText(view: TextView?, text: CharSequence?, maxLines: Int) {
        view ?: return
        view.maxLines = maxLines
        view.ellipsize = TextUtils.TruncateAt.END
        view.text = text
    }

    /** A tab title of the pager indicators: one centred line. */
    @JvmStatic
    fun setupTitleView(view: TextView?) {
        view ?: return
        view.setSingleLine()
        view.gravity = Gravity.CENTER
    }
}

/** [ViewClickUtil.setClickListener] on this view. */
fun View.setClickListener(click: View.OnClickListener?) = ViewClickUtil.setClickListener(this, click)

/** [ViewClickUtil.setSpan] on this text; a missing bound sets nothing. */
fun Spannable.setSpan(what: Any, start: Int?, end: Int?) {
    if (start != null && end != null) ViewClickUtil.setSpan(this, what, start, end)
}

/** [ViewClickUtil.setSpanColor] on this text; a missing bound sets nothing. */
fun Spannable.setSpanColor(@ColorInt color: Int, start: Int?, end: Int?) {
    if (start != null && end != null) ViewClickUtil.setSpanColor(this, color, start, end)
}

/** [ViewClickUtil.applyFont] on this view. */
fun TextView.applyFont(assets: AssetManager?) = ViewClickUtil.applyFont(this, assets)
