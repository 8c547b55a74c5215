package com.hray.library.widget.titlebar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.widget.ImageViewCompat
import com.fengyou.books.R

/**
 * The bar at the top of a screen: a back image on the left, the title in the middle and a row of
 * image buttons on the right, each reporting its position to [OnClickRightListener].
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Receives taps on the back image; [isDoubleClick] is true for a second tap within 300 ms. */
    fun interface OnClickLeftListener {
        fun onClickLeft(v: View, isDoubleClick: Boolean)
    }

    /** Receives taps on a right image: [position] is its index, in the order they were added. */
    fun interface OnClickRightListener {
        fun onClickRight(v: View, position: Int)
    }

    private val density = context.resources.displayMetrics.density
    private val leftImg = ImageView(context)
    private val rightContainer = LinearLayout(context)
    private var lastLeftClick = 0L
    private var leftListener: OnClickLeftListener? = null
    private var rightListener: OnClickRightListener? = null

    /** The title text view. */
    val titleView: TextView = TextView(context)

    init {
        minimumHeight = dp(48f)
        setBackgroundColor(Color.WHITE)
        val padding = dp(12f)
        leftImg.setImageResource(R.drawable.base_ic_back)
        leftImg.setPadding(padding, 0, padding, 0)
        addView(leftImg, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setTextColor(Color.parseColor("#212122"))
        titleView.setSingleLine()
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        rightContainer.id = R.id.rightLinearLayout
        rightContainer.orientation = LinearLayout.HORIZONTAL
        rightContainer.gravity = Gravity.CENTER_VERTICAL
        addView(rightContainer, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
        leftImg.setOnClickListener { v ->
            val now = System.currentTimeMillis()
            val double = now - lastLeftClick < 300
            lastLeftClick = now
            leftListener?.onClickLeft(v, double)
        }
    }

    private fun dp(value: Float) = (value * density + 0.5f).toInt()

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** Sets the title and its text colour. */
    fun setTitle(title: CharSequence?, color: Int) {
        titleView.text = title
        titleView.setTextColor(color)
    }

    /** Moves the title to the left edge. */
    fun setTitleShowLeft() {
        titleView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL).apply {
            marginStart = dp(16f)
        }
    }

    /** Shows or hides the back image. */
    fun enableLeftImg(enable: Boolean) {
        leftImg.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setLeftImgColor(@ColorInt color: Int) {
        ImageViewCompat.setImageTintList(leftImg, ColorStateList.valueOf(color))
    }

    /** Tints every right image. */
    fun setRightImgColor(@ColorInt color: Int) {
        for (i in 0 until rightContainer.childCount) {
            (rightContainer.getChildAt(i) as? ImageView)?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(color))
            }
        }
    }

    /**
     * Adds an image button on the right: [sizeDp] is its width and height (-1 for the image's own
     * size), followed by its margins in dp.
     */
    fun addRightSrc(@DrawableRes resId: Int, sizeDp: Int, left: Float, right: Float, top: Float, bottom: Float) {
        val image = ImageView(context)
        image.setImageResource(resId)
        val size = if (sizeDp < 0) ViewGroup.LayoutParams.WRAP_CONTENT else dp(sizeDp.toFloat())
        val lp = LinearLayout.LayoutParams(size, size)
        lp.setMargins(dp(left), dp(top), dp(right), dp(bottom))
        val position = rightContainer.childCount
        image.setOnClickListener { v -> rightListener?.onClickRight(v, position) }
        rightContainer.addView(image, lp)
    }

    fun removeAllRightView() {
        rightContainer.removeAllViews()
    }

    fun setOnClickLeftListener(listener: OnClickLeftListener?) {
        leftListener = listener
    }

    fun setOnClickRightListener(listener: OnClickRightListener?) {
        rightListener = listener
    }

    /** Whether the bar pads itself below the status bar. */
    fun setTitleBarFitsSystemWindows(fits: Boolean) {
        fitsSystemWindows = fits
        requestApplyInsets()
    }
}
