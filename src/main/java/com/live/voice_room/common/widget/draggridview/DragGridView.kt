package com.live.voice_room.common.widget.draggridview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * The photo grid of the profile editor. [setMinY] and [setMaxY] name the views that mark the top
 * and bottom edges a dragged item may reach.
 */
class DragGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : GridView(context, attrs) {

    private var minYView: View? = null
    private var maxYView: View? = null

    fun setMinY(view: View) {
        minYView = view
    }

    fun setMaxY(view: View) {
        maxYView = view
    }
}
