package com.hray.library.widget.magic_indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** A pager indicator that draws an image in place of the line, sized to the line's bounds. */
class ImagePagerIndicator(context: Context, @DrawableRes imageRes: Int) : LinePagerIndicatorEx(context) {

    private val image: Drawable? = ContextCompat.getDrawable(context, imageRes)

    override fun onDraw(canvas: Canvas) {
        val drawable = image ?: return super.onDraw(canvas)
        drawable.setBounds(mLineRect.left.toInt(), mLineRect.top.toInt(), mLineRect.right.toInt(), mLineRect.bottom.toInt())
        drawable.draw(canvas)
    }
}
