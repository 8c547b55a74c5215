/*
 * A closable panel that lists gifts horizontally through GiftAdapter. show makes the panel
 * visible, copies the given list and puts a header entry first. That entry has the gift label as
 * its name and a negative chanceRate, so GiftAdapter renders it as the column title. A fresh
 * adapter is installed on every call. The close button hides the panel and notifies listener.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift

class WishingPlayDetailView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context!!, attrs, defStyleAttr) {

    var listener: LoveNewMainDialog.PanelCloseListener? = null

    init {
        inflate(context, R.layout.view_wishing_widget_play, this)
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            visibility = View.GONE
            listener?.onPanelClosed()
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = manager
    }

    private fun setData(data: MutableList<LoveGift>) {
        // A new adapter replaces any previous one on each call rather than updating it.
        val giftAdapter = GiftAdapter()
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = giftAdapter
        giftAdapter.setList(data)
    }

    fun show(data: MutableList<LoveGift>) {
        visibility = View.VISIBLE
        // Copying leaves the caller's list unchanged when the header entry is inserted.
        val temp: MutableList<LoveGift> = arrayListOf()
        temp.addAll(data)
        // For an empty list the title and list are hidden, though the adapter still receives the
        // lone header entry.
        if (data.isEmpty()) {
            findViewById<TextView>(ViewIds.listTitleTv).visibility = GONE
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = GONE
        } else {
            findViewById<TextView>(ViewIds.listTitleTv).visibility = VISIBLE
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = VISIBLE
        }
        val const = LoveGift().apply {
            giftName = context.getString(R.string.gift)
            // Any negative rate selects GiftAdapter's label branch; -0.1 serves as that marker.
            chanceRate = -0.1
        }
        temp.add(0, const)
        setData(temp)
    }

}
