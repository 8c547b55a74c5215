package com.live.voice_room.bussness.live.presenter.control

import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import mvpview.ShangMaiListView

/** The mic queue list of a voice room. */
interface ILiveVoiceShangMaiListControl {

    /** Loads the queue and acts on it: the list's buttons call the actions, which call the steps. */
    abstract class ILiveVoiceShangMaiListPresenter : HMvpPresenter<ShangMaiListView>() {
        /** Loads the first page ([isRefresh]) or the next one. */
        abstract fun requestData(isRefresh: Boolean)

        /** Takes [item] out of the queue. */
        abstract fun removeSort(item: LiveMicroSortList.LiveMicroSort)

        /** The user leaves the queue. */
        abstract fun clearSort()

        /** Takes [item] from the queue onto a seat. */
        abstract fun upLinker(item: LiveMicroSortList.LiveMicroSort)

        /** The user joins the queue. */
        abstract fun startSort()

        /** The user leaves their seat. */
        abstract fun downLinker()

        /** Asks, then empties the queue. */
        abstract fun clearSortClick()

        fun loadData(isRefresh: Boolean) = requestData(isRefresh)

        /** The anchor or a manager accepts [item]. */
        fun agreeLianmai(item: LiveMicroSortList.LiveMicroSort) = upLinker(item)

        /** The anchor or a manager dismisses [item]. */
        fun dismissLianmai(item: LiveMicroSortList.LiveMicroSort) = removeSort(item)

        /** The bottom button of the anchor or a manager. */
        fun openLianmai() = clearSortClick()

        fun applyLianmai() = startSort()

        fun cancelApplyLianmai() = clearSort()

        fun finishLianmai() = downLinker()
    }
}
