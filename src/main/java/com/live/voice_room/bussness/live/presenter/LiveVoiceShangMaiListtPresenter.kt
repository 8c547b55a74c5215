/*
 * Drives a paged list of LiveMicroSort entries. requestData loads pages from LiveApi into the
 * view's refresh list and keeps the server total in the title. The other methods call
 * LinkerSortApi or LinkerApi and, on success, patch or reload that list. pageIndex and totalCount
 * are shared between the server callbacks and the local edits, so a removal or a clear updates
 * both the adapter and the count before the title is redrawn.
 */
package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceShangMaiListControl
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import org.greenrobot.eventbus.EventBus
import app.live.dialog.LinkerApi
import app.live.dialog.LinkerSortApi
import app.live.dialog.LiveTipsDialogs
import kh.ApiCallback
import stack.ActivityStack
import nk.UserSession
import we.ResourceHelper
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class LiveVoiceShangMaiListtPresenter : ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListPresenter() {
    /**
     * Page size sent to the server, and also the row count a page needs for load more to stay
     * enabled.
     */
    private val pageSize = 15
    /**
     * Next page to fetch on load more; it is set back to 2 after every successful refresh.
     */
    private var pageIndex = 1
    /**
     * Server-reported list size shown in the title. It drops by one on each local removal and is
     * set to zero on a clear or on error code 2.
     */
    private var totalCount = 0
    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun requestData(isRefresh: Boolean) {
        // A refresh always asks for page 1 without touching pageIndex; only a successful response
        // moves it. Example: a refresh fetches page 1 and sets pageIndex to 2, then the next load
        // more fetches page 2 and leaves pageIndex at 3.
        val pn = if (isRefresh) 1 else pageIndex
        val appGetAudioLive = LiveApi.instance.voiceShangMaiList(
            LiveRoomManager.getInstance().roomId.toString(), pn, pageSize)
        appGetAudioLive?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(object :
            HttpObserver<LiveMicroSortList>() {
            override fun onSuccess(data: LiveMicroSortList) {
                mView?.refreshView?.finishRefreshLayout()
                totalCount=data.totalCount
                // The title uses the server's total rather than the number of rows loaded so far.
                mView?.titleTv?.text=ResourceHelper.getString(R.string.linker_sort_num, totalCount)
                if (isRefresh) {
                    mView?.showEmptyView(data.result?.isEmpty()?:true)
                    pageIndex = 2
                    mView?.refreshView?.replaceData(data.result)
                } else {
                    pageIndex++
                    mView?.refreshView?.addData(data.result)
                }
                // A full page of 15 rows keeps load more on. A shorter page, such as 9 rows, turns
                // it off. A null result counts as 0 rows.
                mView?.let { view ->
                    view.refreshView?.enableLoadMore(
                        (data.result?.size ?: 0) >= pageSize
                    )
                }
            }

            override fun onError(e: HttpErrorException) {
                mView?.refreshView?.finishRefreshLayout()
                // Only codes 2 and 3 get special handling; every other code is shown to the user
                // as a toast.
                when (e.code) {
                    // Code 2 empties the adapter, shows the empty view and sets the title to 0
                    // instead of showing an error.
                    2 -> {
                        totalCount=0
                        if (mView?.refreshView?.adapter?.itemCount!! > 0) {
                            mView?.refreshView?.adapter?.data?.clear()
                            mView?.refreshView?.adapter?.notifyDataSetChanged()
                        }
                        mView?.showEmptyView(true)
                        mView?.titleTv?.text=ResourceHelper.getString(R.string.linker_sort_num,0)
                    }
                    3 -> {
                        // Code 3 only stops further load more; the rows already shown stay in
                        // place.
                        mView?.refreshView?.enableLoadMore(false)
                    }
                    else -> {
                        ToastUtils.show(e.message)
                    }
                }
            }

        }
        )
    }


    override fun removeSort(item: LiveMicroSortList.LiveMicroSort) {
        LinkerSortApi.removeSort(item.userId.toString(), 0, object : ApiCallback<Any?> {
            override fun onError(code: Int, msg: String?) {

            }
            override fun onSuccess(data: Any?) {
                // The row is removed only after the server accepts the call; on error nothing
                // changes.
                removeSortItem(item)
            }
        })
    }



    override fun clearSort() {
        LinkerSortApi.cancelSort(UserSession.getUserId().toString(), object : ApiCallback<Any?> {
            override fun onError(code: Int, msg: String?) {
                mView?.onDismissDialog()
            }

            override fun onSuccess(data: Any?) {
                mView?.onDismissDialog()
            }
        })
    }

    override fun upLinker(item: LiveMicroSortList.LiveMicroSort) {
        // The outcome is handled by SortItemCallback, which receives both the item and this
        // presenter.
        LinkerSortApi.cancelSort(item.userId.toString(), SortItemCallback(item,this))

    }

    override fun startSort() {
        //申请排麦
        LinkerSortApi.applyLinker(UserSession.getUserId().toString(), 0, 0, object : ApiCallback<Any?> {
            override fun onError(code: Int, msg: String?) {
                // Code 4 leads to an authentication prompt, and choosing 1 there opens
                // CertificationEditorActivity from the current activity. Other error codes are
                // ignored.
                if (code == 4) {
                    //去认证
                    val fragmentActivity: FragmentActivity =
                        ActivityStack.getInstance().currentActivity() as AppCompatActivity
                    val fragmentManager: FragmentManager = fragmentActivity.supportFragmentManager
                    LiveTipsDialogs.showLiveAuthentication(fragmentManager) { result: Int ->
                        if (result == 1) {
                            CertificationEditorActivity.Launcher.start(
                                ActivityStack.getInstance().currentActivity()
                            )

                        }
                    }
                }
            }

            override fun onSuccess(data: Any?) {
                // Refresh once the apply call has succeeded, so the list includes the new entry.
                requestData(true)
            }
        })
    }

    override fun downLinker() {
        TipsDialog.Builder()
            .setTitle(ResourceHelper.getString(R.string.prompt))
            .setContent(ResourceHelper.getString(R.string.are_you_sure_down_linker))
            .addButton(ResourceHelper.getString(R.string.cancel))
            .addButton(ResourceHelper.getString(R.string.ok))
            .show((mView?.context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener { result ->
                if (result == 1) {
                    // The local linker state is reset and the dialog dismissed only after the
                    // server confirms. On error the user stays linked and the dialog stays open.
                    LinkerApi.downLinker(UserSession.getUserId().toString(), 1, object : ApiCallback<Any?> {
                        override fun onError(code: Int, msg: String?) {
                        }

                        override fun onSuccess(data: Any?) {
                            LiveAudienceLinkerManager.getInstance().downLinker()
                            LiveAudienceLinkerManager.getInstance().setLinkerState(0)
                            mView?.onDismissDialog()
                        }
                    })
                }
            }
    }

    override fun clearSortClick() {
        // An empty list returns early, so the clear confirmation is never shown when there is
        // nothing to clear.
        if (mView?.refreshView!!.adapter.data.size <= 0){
            return
        }
        LiveTipsDialogs.showClearList(
            (mView?.context as AppCompatActivity).supportFragmentManager
        ) { result: Int ->
            if (result == 1) {
                LinkerSortApi.clearSorts(object : ApiCallback<Any?> {
                    override fun onError(code: Int, msg: String?) {

                    }

                    override fun onSuccess(data: Any?) {
                        // The list is cleared locally rather than fetched again, so the adapter,
                        // empty view, count and title are each reset by hand to match.
                        mView?.refreshView!!.adapter.data.clear()
                        mView?.refreshView!!.adapter.notifyDataSetChanged()
                        mView?.showEmptyView(true)
                        totalCount = 0
                        mView?.titleTv?.text=ResourceHelper.getString(R.string.linker_sort_num, 0)
                        mView?.onDismissDialog()
                    }
                })
            }
        }
    }

    /**
     * 移除数据
     */
    private fun removeSortItem(item: LiveMicroSortList.LiveMicroSort) {
        mView?.refreshView?.adapter?.remove(item)
        // A missing adapter counts as 0 rows and shows the empty view.
        val itemCount = mView?.refreshView?.adapter?.itemCount?:0
        mView?.showEmptyView(itemCount==0)
        // The title clamps the count at zero. For example, if the count drops from 0 to -1, the
        // title still shows 0.
        totalCount--
        mView?.titleTv?.text=ResourceHelper.getString(R.string.linker_sort_num,if (totalCount > 0) totalCount else 0)
        // The list reloads from page 1 so later pages stay aligned with the server.
        mView?.refreshView?.autoRefreshLayout()
    }




}
