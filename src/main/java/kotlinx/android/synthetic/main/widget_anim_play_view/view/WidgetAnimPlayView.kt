package kotlinx.android.synthetic.main.widget_anim_play_view.view

import android.view.View
import android.widget.ImageView
import com.fengyou.books.R
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.PagPlayView

/*
 * View accessors for layout widget_anim_play_view, used by AnimPlayView in place of the Kotlin
 * Android Extensions synthetics. Each looks up its id in this view.
 */

val View.ivAnim: ImageView
    get() = findViewById(R.id.ivAnim)

val View.mp4AlphaPlayView: Mp4AlphaPlayView
    get() = findViewById(R.id.mp4AlphaPlayView)

val View.pagAnim: PagPlayView
    get() = findViewById(R.id.pagAnim)
