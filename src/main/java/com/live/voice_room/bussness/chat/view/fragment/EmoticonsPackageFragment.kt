/*
 * Shows a grid of emoticons from EmoticonRepository and passes taps on an emoticon or on the back
 * image to an optional listener. initView wires the back button, builds the adapter and then fills
 * it through loadEmoticons, so the adapter must exist before any load.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.shape.widget.HImageView
import emoticon.EmoticonRepository
import com.fengyou.books.R.id as ViewIds

class EmoticonsPackageFragment: HFragment<HMvpPresenter<*>>() {

    /**
     * Set only in initView, so calling loadEmoticons earlier throws an uninitialized-property
     * error.
     */
    lateinit var emoticonsAdapter: BaseQuickAdapter<EmoticonRepository.Emoticon, BaseViewHolder>

    /**
     * While null, taps on emoticons and on the back image are silently ignored.
     */
    var listener: EmoticonsPackageListener? = null

    interface EmoticonsPackageListener {
        fun onEmoticonSelected(item: EmoticonRepository.Emoticon)
        fun onBackClicked()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_chat_emoticons
    }

    override fun initData() {

    }

    override fun initView(view: View) {
        this.view!!.findViewById<HImageView>(ViewIds.backImage).setOnClickListener {
            listener?.onBackClicked()
        }

        // Eight columns per row: for example, 20 emoticons fill rows of 8, 8 and 4.
        this.view!!.findViewById<RecyclerView>(ViewIds.emoticonsRecycler).layoutManager =
            GridLayoutManager(getHostContext(), 8)
        emoticonsAdapter = object :
            BaseQuickAdapter<EmoticonRepository.Emoticon, BaseViewHolder>(R.layout.chat_item_emoticons_package) {
            override fun convert(holder: BaseViewHolder, item: EmoticonRepository.Emoticon) {
                val img = holder.getView<ImageView>(R.id.img)
                img.setImageResource(item.resourceId)
                // The listener is read when the click happens, not when the item is bound, so one
                // assigned later still receives taps.
                img.setOnClickListener {
                    listener?.onEmoticonSelected(item)
                }
            }
        }
        this.view!!.findViewById<RecyclerView>(ViewIds.emoticonsRecycler).adapter = emoticonsAdapter
        loadEmoticons()
    }

    fun loadEmoticons() {
        val list = EmoticonRepository.getEmoticons()
        emoticonsAdapter.setList(list)
    }
}
