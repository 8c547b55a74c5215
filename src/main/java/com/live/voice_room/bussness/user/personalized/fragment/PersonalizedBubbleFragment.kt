/*
 * Lets the user pick, preview, wear and take off a chat bubble of personalization type 4. When the
 * owned list loads, the first worn bubble is selected, a freshly built default entry is put in
 * front of the list, and the header and action button show the worn bubble or else the default.
 * Selecting an item moves the isSelect flag and previews it in the header. The action button then
 * calls wearBubble or removeBubble, which post to PersonalizedApi.save and change local flags only
 * after a successful reply.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import util.ClickGuard

/**
 * 气泡 Fragment
 */
class PersonalizedBubbleFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    override fun onViewCreated(view: View) {
        // Assigned before super.onViewCreated; the same value goes into every save request sent
        // from this fragment.
        type = 4
        super.onViewCreated(view)
    }

    override fun onHaveListLoaded(mData: MutableList<PersonalizedBean>) {
        // 查找当前佩戴的气泡
        var wearing: PersonalizedBean? = null
        // Stops at the first worn bubble, so at most one loaded item is selected here.
        for (bean in mData) {
            if (bean.isWear) {
                bean.isSelect = true
                wearing = bean
                break
            }
        }
        
        // 添加默认气泡
        val defaultBean = PersonalizedBean().apply {
            this.type = 4
            // The default is worn and selected only when no loaded bubble is worn; with one worn
            // bubble it gets wearMark 0 and isSelect false.
            this.wearMark = if (wearing == null) 1 else 0
            this.isSelect = (wearing == null)
            this.lableType = 0
            this.name = getString(R.string.defaults)
        }
        // The default entry goes in at index 0 because removeBubble falls back to the first
        // element of ownedAdapter.data.
        mData.add(0, defaultBean)
        
        requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).run {
            wearing?.let {
                setBubble(it)
                updateActionButton(it)
            } ?: run {
                setBubble(defaultBean)
                updateActionButton(defaultBean)
            }
        }
    }

    override fun onItemSelected(item: PersonalizedBean, isWearing: Boolean) {
        // With isWearing true, tapping an already selected item changes nothing; otherwise
        // selection moves to the item and the button is rebuilt for it.
        if (isWearing) {
            if (!item.isSelect) {
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setBubble(item)
                updateActionButton(item)
            }
        } else {
            // Otherwise the item is only previewed and the action button is hidden, so it cannot
            // be worn from here.
            if (!item.isSelect) {
                requireView().findViewById<HTextView>(ViewIds.tv_action).visibility = View.GONE
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setBubble(item)
            }
        }
    }

    fun wearBubble(item: PersonalizedBean) {
        // Mode 1 asks to wear; an id of 0 is sent as null rather than "0".
        PersonalizedApi.getInstance().save(type, if (item.id == 0L) null else item.id.toString(), 1)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any) {
                    // Wear marks are cleared before this item gets wearMark 1, so the clearing
                    // cannot undo the new mark.
                    clearWearMarks()
                    item.wearMark = 1
                    item.isSelect = true
                    notifyAdapters()
                    updateActionButton(item)
                }

                // A failed request is ignored, so flags, header and button keep their previous
                // state.
                override fun onError(e: HttpErrorException) {
                }
            })
    }

    fun removeBubble(item: PersonalizedBean) {
        // Mode 2 asks to take the bubble off; here the id is sent as text even when it is 0.
        PersonalizedApi.getInstance().save(type, item.id.toString(), 2)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any) {
                    clearSelection()
                    clearWearMarks()
                    requireView().findViewById<HTextView>(ViewIds.tv_action).visibility = View.GONE
                    // The first owned entry becomes worn, selected and previewed;
                    // ownedAdapter.data must be non-empty, or get(0) throws.
                    val first = ownedAdapter.data.get(0)
                    first.wearMark = 1
                    first.isSelect = true
                    requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setBubble(first)
                    notifyAdapters()
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

    /**
     * Not worn gives the selected-style use button, which wears the item. Worn with id 0 hides the
     * button, so that entry cannot be removed. Any other worn item gets the remove button.
     * ClickGuard drops rapid repeat taps before a request is sent.
     */
    fun updateActionButton(item: PersonalizedBean) {
        if (!item.isWear) {
            requireView().findViewById<HTextView>(ViewIds.tv_action).run {
                visibility = View.VISIBLE
                isSelected = true
                text = requireContext().getString(R.string.commit_used)
                setOnClickListener { if (!ClickGuard.isFastClick()) wearBubble(item) }
            }
        } else if (item.id == 0L) {
            requireView().findViewById<HTextView>(ViewIds.tv_action).visibility = View.GONE
        } else {
            requireView().findViewById<HTextView>(ViewIds.tv_action).run {
                visibility = View.VISIBLE
                isSelected = false
                text = requireContext().getString(R.string.remove2)
                setOnClickListener { if (!ClickGuard.isFastClick()) removeBubble(item) }
            }
        }
    }
}
