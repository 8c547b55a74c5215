/*
 * Header for the main list that inflates a layout holding a MainRankNewView and a RecyclerView and
 * gives callers access to them. getRankData passes a mode to the rank view, getRecyclerView
 * returns the list, and setVideoUI and setVoiceUI change the rank view's vertical margins for the
 * two modes. The two UI methods change the layout params in place, so the new margins apply on the
 * next layout pass.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class MainHeaderView : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.main_view_voice_header, this)
    }

    fun getRankData(type: Int) {
        findViewById<MainRankNewView>(ViewIds.rankView).getRank(type)
    }

    fun getRecyclerView(): RecyclerView {
        return findViewById<RecyclerView>(ViewIds.rv)
    }

    fun setVideoUI() {
        val voiceRank = findViewById<MainRankNewView>(ViewIds.rankView)
        // The cast needs the rank view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        val lp = voiceRank.layoutParams as LinearLayout.LayoutParams
        val marginSize = DensityUtils.dp2px(4f)
        // Video mode uses 4dp above and below; voice mode uses 0 above and 8dp below. Start and
        // end are zeroed after setMargins so that no relative margin from the layout overrides
        // them.
        lp.setMargins(0, marginSize, 0, marginSize)
        lp.marginStart = 0
        lp.marginEnd = 0
    }

    fun setVoiceUI() {
        val voiceRank = findViewById<MainRankNewView>(ViewIds.rankView)
        val lp = voiceRank.layoutParams as LinearLayout.LayoutParams
        val marginSize = DensityUtils.dp2px(8f)
        lp.setMargins(0, 0, 0, marginSize)
        lp.marginStart = 0
        lp.marginEnd = 0
    }
}
