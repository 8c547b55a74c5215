/*
 * Manages medals of personalization type 3, several of which can be worn at once and shown in the
 * header. The header's medalData is the worn set. saveMedals copies its ids, adds or drops one,
 * and sends the whole comma-separated list with mode 1; after success the header and adapters are
 * updated for that one item. Tapping a medal in the header takes it off, and tapping one in the
 * list toggles it, refused once three are worn.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView
import io.reactivex.disposables.Disposable
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils

/**
 * 勋章 Fragment
 */
class PersonalizedMedalFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    /**
     * Latest save request; a new save disposes it, so only the newest reply updates the header.
     */
    var subscription: Disposable? = null

    override fun onViewCreated(view: View) {
        type = 3
        super.onViewCreated(view)
        
        requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).listener = object : PersonalizedHeaderView.MedalClickListener {
            override fun onMedalClick(medal: PersonalizedBean) {
                saveMedals(medal, false)
            }
        }
    }

    override fun onHaveListLoaded(mData: MutableList<PersonalizedBean>) {
        if (mData.isEmpty()) {
            requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setMedalData(mData)
            hideHaveViews()
        } else {
            // Only worn medals go to the header, so its medalData starts as the worn set.
            val wearingMedals = mData.filter { it.isWear }
            requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setMedalData(wearingMedals.toMutableList())
        }
    }

    override fun onItemSelected(item: PersonalizedBean, isWearing: Boolean) {
        // Nothing happens when isWearing is false.
        if (isWearing) {
            val wear: Boolean
            if (item.isWear) {
                wear = false
            } else {
                // Adding is refused when the header's three slots are full.
                if (requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).medalData.size >= 3) {
                    ToastUtils.show(requireContext().getString(R.string.max_personalized_num))
                    return
                }
                wear = true
            }
            saveMedals(item, wear)
        }
    }

    fun saveMedals(item: PersonalizedBean, isWear: Boolean) {
        val currentDatas = requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).medalData
        val idList = ArrayList<Long?>()
        for (bean in currentDatas) {
            idList.add(bean.id)
        }
        
        val id = item.id
        if (isWear) {
            idList.add(id)
        } else {
            // remove drops the first matching id; if the item is not in the header, the list is
            // unchanged.
            idList.remove(id)
        }
        
        // 以逗号分隔的勋章 id
        val ids = if (idList.size > 0) {
            // For example, [12, 34] prints as "[12, 34]"; the brackets are cut and the spaces
            // dropped, giving "12,34". An empty list gives "".
            val str = idList.toString()
            val substring = str.substring(1, str.length - 1)
            substring.replace(" ", "")
        } else {
            ""
        }
        
        subscription?.dispose()
        PersonalizedApi.getInstance().save(type, ids, 1)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                // Keeps the disposable so the next saveMedals call can cancel this request.
                override fun onSubscribe(d: Disposable) {
                    subscription = d
                }

                override fun onSuccess(data: Any) {
                    // The header and list change only after success; a failed save leaves them as
                    // they were.
                    item.wearMark = if (isWear) 1 else 0
                    requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setMedalData(item, isWear)
                    notifyAdapters()
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }
}
