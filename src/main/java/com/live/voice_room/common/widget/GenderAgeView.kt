/*
 * Draws a gender icon as the start compound drawable of a text view, over a rounded background in
 * a gender color, and one variant also shows the age as text. setGender sizes the icon to the
 * given size less 4dp and rounds the corners by half the width. setGenderAndAge uses the icon's
 * own size and an 8dp radius. Both reuse a single GradientDrawable.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import androidx.core.content.ContextCompat
import we.DensityUtils

class GenderAgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Created once and recolored on each call, so the background object stays the same across
     * calls.
     */
    private var gradientDrawable: GradientDrawable? = null

    init {
        setIncludeFontPadding(false)
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun getGenderDrawable(
        @ColorInt fillColor: Int,
        radius: Float
    ): Drawable {
        if (gradientDrawable == null) {
            gradientDrawable = GradientDrawable()
        }
        gradientDrawable?.setColor(fillColor)
        // Eight values give an x and a y radius for each of the four corners.
        gradientDrawable?.cornerRadii = floatArrayOf(
            radius, radius, radius, radius,
            radius, radius, radius, radius
        )
        return gradientDrawable!!
    }

    fun setGender(isMale: Boolean, width: Int, height: Int) {
        val drawable =
            ContextCompat.getDrawable(context, if (isMale) R.mipmap.icon_man else R.mipmap.sq_lady)
        drawable?.setBounds(0, 0, width - DensityUtils.dp2px(4f), height - DensityUtils.dp2px(4f))
        setCompoundDrawablesRelative(drawable, null, null, null)
        background = getGenderDrawable(
            ContextCompat.getColor(context, if (isMale) R.color.sex_man_bg else R.color.sex_woman_bg),
            width / 2.0f
        )
    }

    fun setGenderAndAge(isMale: Boolean, age: Int) {
        text = "$age"
        val drawable =
            ContextCompat.getDrawable(context, if (isMale) R.mipmap.icon_man else R.mipmap.sq_lady)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        setCompoundDrawablesRelative(drawable, null, null, null)
        background = getGenderDrawable(
            ContextCompat.getColor(context, if (isMale) R.color.sex_man_bg else R.color.sex_woman_bg),
            DensityUtils.dp2px(8f).toFloat(),
        )
    }

}
