/*
 * Calls ShapeHelper after the frame layout has read its own attributes. A shape background, when
 * any is set, sits behind all stacked children.
 */
package com.hray.library.widget.shape.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.hray.library.widget.shape.ShapeHelper

/** A frame layout whose background comes from the shape attributes (see [ShapeHelper]). */
open class HFrameLayout : FrameLayout {

    /**
     * Built from code, it has no attributes, so no shape is applied.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ShapeHelper.apply(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ShapeHelper.apply(this, attrs)
    }
}
