/*
 * Lets the user preview, wear and take off a vehicle of personalization type 2, playing its
 * animation file in the header. Unlike bubbles there is no default entry: an empty owned list
 * clears the header and hides the owned views, and taking a vehicle off leaves nothing worn. The
 * action button shows only for a selected item. Its click runs wearCar or removeCar, which call
 * PersonalizedApi.save and update flags, adapters and the button after a successful reply.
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
 * 座驾 Fragment
 */
class PersonalizedCarFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    override fun onViewCreated(view: View) {
        type = 2
        super.onViewCreated(view)
    }

    override fun onHaveListLoaded(mData: MutableList<PersonalizedBean>) {
        if (mData.isNotEmpty()) {
            // 查找当前佩戴的座驾
            val wearing = mData.find { it.isWear }?.apply {
                isSelect = true
            }
            
            if (wearing != null) {
                updateActionButton(wearing)
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(wearing.animationFile)
            } else {
                // mData[0] is passed without being selected, so the button appears only if its
                // isSelect was already true; the header shows no animation.
                updateActionButton(mData[0])
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(null)
            }
        } else {
            requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(null)
            hideHaveViews()
        }
    }

    override fun onItemSelected(item: PersonalizedBean, isWearing: Boolean) {
        if (isWearing) {
            if (!item.isSelect) {
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(item.animationFile)
                updateActionButton(item)
            }
        } else {
            // The button is hidden before the isSelect check, so even a repeat tap on a selected
            // item hides it.
            requireView().findViewById<HTextView>(ViewIds.tv_action).visibility = View.GONE
            if (!item.isSelect) {
                clearSelection()
                item.isSelect = true
                notifyAdapters()
                requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(item.animationFile)
            }
        }
    }

    fun wearCar(item: PersonalizedBean) {
        // Mode 1 asks to wear; id 0 is sent as "0", not mapped to null as bubbles do.
        PersonalizedApi.getInstance().save(type, item.id.toString(), 1)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any) {
                    clearWearMarks()
                    item.isSelect = true
                    item.wearMark = 1
                    notifyAdapters()
                    updateActionButton(item)
                }

                // Failures are ignored and nothing local changes.
                override fun onError(e: HttpErrorException) {
                }
            })
    }

    fun removeCar(item: PersonalizedBean) {
        PersonalizedApi.getInstance().save(type, item.id.toString(), 2)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any) {
                    // The item is reset to not worn and not selected after the shared clears, so
                    // updateActionButton takes its first branch and hides the button.
                    clearSelection()
                    clearWearMarks()
                    item.wearMark = 0
                    item.isSelect = false
                    notifyAdapters()
                    updateActionButton(item)
                    requireView().findViewById<PersonalizedHeaderView>(ViewIds.layout_header).setCarData(null)
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

    fun updateActionButton(item: PersonalizedBean) {
        // Unselected items never get a button. For selected ones, not worn offers use (isSelected
        // true) and worn offers remove (isSelected false).
        if (!item.isSelect) {
            requireView().findViewById<HTextView>(ViewIds.tv_action).visibility = View.GONE
            return
        }
        if (!item.isWear) {
            requireView().findViewById<HTextView>(ViewIds.tv_action).run {
                visibility = View.VISIBLE
                isSelected = true
                text = requireContext().getString(R.string.commit_used)
                setOnClickListener { if (!ClickGuard.isFastClick()) wearCar(item) }
            }
        } else {
            requireView().findViewById<HTextView>(ViewIds.tv_action).run {
                visibility = View.VISIBLE
                isSelected = false
                text = requireContext().getString(R.string.remove2)
                setOnClickListener { if (!ClickGuard.isFastClick()) removeCar(item) }
            }
        }
    }
}
