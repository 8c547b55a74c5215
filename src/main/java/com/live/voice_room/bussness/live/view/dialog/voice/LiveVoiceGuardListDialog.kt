/*
 * Shows a bottom popup listing the current room's guards under a header count, paging through the
 * LiveApi listGuard call. onCreate binds each ListGuard.Result row, routes the list's refresh and
 * load-more requests into getData, then starts an automatic refresh. getData and its observer
 * share the page and totalCount fields: a refresh asks for page 1 and resets page to 2, while each
 * successful load-more advances page by one. Error codes 2 and 3 are handled without a toast;
 * other failures show one.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.HRefreshRecyclerLayout.TDataManager
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.lxj.xpopup.core.BottomPopupView
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import app.spans.SpanFactory
import nk.StringUtils
import we.ToastUtils
import com.lxj.xpopup.XPopup

class LiveVoiceGuardListDialog(context: Context) : BottomPopupView(context) {
    /**
     * Last count shown in the header; written only by setNum.
     */
    private var totalCount = 0
    /**
     * Page size sent to the server and also the load-more threshold: a page with fewer rows than
     * this ends paging.
     */
    private val size = 15
    /**
     * Next page a load-more will request; it is left unchanged on failure, so a retry asks for the
     * same page again.
     */
    private var page = 1

    private fun setNum(num: Int) {
        totalCount = num
        findViewById<TextView>(R.id.guard_num_tv)
            .setText(context.getString(R.string.guard_people, num))
    }

    /**
     * True puts the ViewState into state 3; false hides the view entirely rather than switching
     * its state.
     */
    private fun showEmptyView(isShow: Boolean) {
        if (isShow) {
            findViewById<ViewState>(R.id.listViewState).setState(3)
        } else {
            findViewById<ViewState>(R.id.listViewState).visibility = GONE
        }
    }

    /**
     * isRefresh comes from the list's load listener: true restarts from page 1, false continues
     * from page. Example: a refresh fetches page 1 and sets page to 2; the next load-more fetches
     * page 2 and leaves page at 3.
     */
    fun getData(isRefresh: Boolean) {
        val pageNum = if (isRefresh) 1 else page
        LiveApi.instance
            .listGuard(LiveRoomManager.instance().roomId, pageNum, size)
            ?.`as`(RxLifecycleUtils.bindLifecycle<ListGuard?>())
            ?.subscribe(object : HttpObserver<ListGuard?>() {
                override fun onSuccess(ListGuardData: ListGuard?) {
                    setNum(ListGuardData?.totalCount ?: 0)
                    // The refresh indicator is stopped first, whether or not rows came back.
                    findViewById<HRefreshRecyclerLayout>(R.id.list).finishRefreshLayout()
                    if (isRefresh) {
                        showEmptyView(ListGuardData?.result.isNullOrEmpty())
                        page = 2
                        findViewById<HRefreshRecyclerLayout>(R.id.list)
                            .replaceData(ListGuardData?.result)
                    } else {
                        page++
                        findViewById<HRefreshRecyclerLayout>(R.id.list).addData(ListGuardData?.result)
                    }
                    // With size 15, a page of 15 rows keeps load-more on, while 9 rows or a null
                    // result turns it off.
                    findViewById<HRefreshRecyclerLayout>(R.id.list)
                        .enableLoadMore((ListGuardData?.result?.size ?: 0) >= size)
                }

                override fun onError(errorException: HttpErrorException?) {
                    findViewById<HRefreshRecyclerLayout>(R.id.list).finishRefreshLayout()
                    val errorCode = errorException?.code
                    // code 2 clears the list and shows the empty state, code 3 stops loading more
                    if (errorCode != null) {
                        if (errorCode == 2) {
                            setNum(0)
                            // The adapter is cleared only when it holds rows, so an already empty
                            // list is left alone.
                            if (findViewById<HRefreshRecyclerLayout>(R.id.list).getAdapter()
                                    .getItemCount() > 0
                            ) {
                                findViewById<HRefreshRecyclerLayout>(R.id.list).getAdapter()
                                    .setList(null)
                            }
                            showEmptyView(true)
                            return
                        } else if (errorCode == 3) {
                            findViewById<HRefreshRecyclerLayout>(R.id.list).enableLoadMore(false)
                            return
                        }
                    }
                    // Reached for any other code or for a null exception.
                    ToastUtils.show(errorException?.message)
                }
            })
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_guard_list
    }

    public override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_img).setOnClickListener({ v: View? -> dismiss() })
        //初始化
        findViewById<HRefreshRecyclerLayout>(R.id.list).setTDataManager(object :
            TDataManager<ListGuard.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_voice_item_guard_list
            }

            // Binds one guard row; headimgUrl passes through StringUtils.formatUrl before loading,
            // and tapping the row opens UserInfoNewDialog for that userId with false.
            override fun convert(helper: BaseViewHolder, item: ListGuard.Result) {
                SpanFactory
                    .setWealthLevel(
                        helper.getView<TextView>(R.id.levelTv),
                        context,
                        item.wealthLevel
                    )
                ImageLoader.loadImage(
                    context,
                    helper.getView<ImageView>(R.id.headImg),
                    StringUtils.formatUrl(item.headimgUrl)
                )
                helper.getView<TextView>(R.id.nameTv).setText(item.nickname)
                helper.getView<View>(R.id.rootView).setOnClickListener({ v: View ->
                    UserInfoNewDialog.show(
                        context,
                        item.userId,
                        false
                    )
                })
            }
        })
        // Every refresh or load-more from the list goes through getData with its isRefresh flag.
        findViewById<HRefreshRecyclerLayout>(R.id.list)
            .setOnLoadDataListener { isRefresh -> getData(isRefresh) }
        //拉取列表数据
        findViewById<HRefreshRecyclerLayout>(R.id.list).autoRefreshLayout()
    }

    companion object {
        fun show(context: Context) {
            val dialog = LiveVoiceGuardListDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }
}
