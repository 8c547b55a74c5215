package com.hray.library.widget.shape.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.hray.library.widget.shape.ShapeHelper

/** An image view whose background comes from the shape attributes (see [ShapeHelper]). */
open class HImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Rounded corners clip the image too.
        clipToOutline = ShapeHelper.apply(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Rounded corners clip the image too.
        clipToOutline = ShapeHelper.apply(this, attrs)
    }
}
