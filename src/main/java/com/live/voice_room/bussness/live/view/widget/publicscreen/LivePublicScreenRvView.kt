package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The list of the public screen's rows. */
class LivePublicScreenRvView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle)
