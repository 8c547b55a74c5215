package mvpview

import android.widget.TextView
import com.hray.library.ui.base.mvp.HMvpView
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList

/** The mic queue list that its presenter fills: a title with the count, and a refreshable list. */
interface ShangMaiListView : HMvpView {
    /** Shows the number of users waiting. */
    val titleTv: TextView

    val refreshView: HRefreshRecyclerLayout

    /** Shows a page of the queue: the first one in place of the list, a later one after it. */
    fun setData(isRefresh: Boolean, data: LiveMicroSortList)

    fun showEmptyView(isShow: Boolean)

    /** Closes the list. */
    fun onDismissDialog()
}
