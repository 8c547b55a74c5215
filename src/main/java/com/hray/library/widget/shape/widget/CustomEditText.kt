package com.hray.library.widget.shape.widget

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.hray.library.widget.shape.ShapeHelper

/**
 * An edit text with a shape background (see [ShapeHelper]) that can show its text in the app's
 * asset font.
 */
open class CustomEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ShapeHelper.apply(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ShapeHelper.apply(this, attrs)
    }

    /**
     * Shows the text in the font at [FONT_PATH] of [assets]. Without that asset the current
     * typeface stays.
     */
    fun applyFont(assets: AssetManager) {
        val fonts = assets.list(FONT_PATH.substringBeforeLast('/')) ?: return
        if (FONT_PATH.substringAfterLast('/') in fonts) {
            typeface = Typeface.createFromAsset(assets, FONT_PATH)
        }
    }

    companion object {
        /** Asset path of the font used by [applyFont]. */
        const val FONT_PATH = "fonts/number.ttf"
    }
}
