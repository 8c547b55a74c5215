package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of the room's tabs (LiveTabMain's rank tabs): its tabs side by side. */
class LiveTabLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }
}
