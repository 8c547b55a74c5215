/*
 * Looks up each title-bar child by id on every read, with no caching, so repeated reads repeat the
 * search; the receiver must be the inflated title view or a view containing these ids.
 */
package kotlinx.android.synthetic.main.widget_live_voice_title.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.widget.AttentionView
import com.live.voice_room.common.widget.redname.RedNameTextView

/*
 * View accessors for layout widget_live_voice_title, used by LiveVoiceTitleView in place of the
 * Kotlin Android Extensions synthetics. Each looks up its id in this view.
 */

val View.announcementTv: View
    get() = findViewById(R.id.announcementTv)

/**
 * Typed as the app's AttentionView, so the view with this id must be that class or a subclass for
 * the cast to hold.
 */
val View.attentionView: AttentionView
    get() = findViewById(R.id.attentionView)

val View.backBtn: View
    get() = findViewById(R.id.backBtn)

val View.charmLevelImg: ImageView
    get() = findViewById(R.id.charmLevelImg)

val View.closeBtn: View
    get() = findViewById(R.id.closeBtn)

val View.ll_noble: View
    get() = findViewById(R.id.ll_noble)

val View.peopleTotalTv: TextView
    get() = findViewById(R.id.peopleTotalTv)

val View.rankTv: View
    get() = findViewById(R.id.rankTv)

val View.redCostId: RedNameTextView
    get() = findViewById(R.id.redCostId)

val View.tvCharm: TextView
    get() = findViewById(R.id.tvCharm)

val View.tvLabel: TextView
    get() = findViewById(R.id.tvLabel)

/**
 * Typed as TextView so callers can set text, while the plain View getters offer only View methods.
 */
val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)
