/*
 * Hands its XML attributes to ShapeHelper once the AppCompat constructor has applied the style. A
 * shape background then replaces the style's background.
 */
package com.hray.library.widget.shape.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.hray.library.widget.shape.ShapeHelper

/** A button whose background comes from the shape attributes (see [ShapeHelper]). */
open class HButton : AppCompatButton {

    /**
     * Built from code, it has no attributes, so the default button background stays.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ShapeHelper.apply(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ShapeHelper.apply(this, attrs)
    }
}
