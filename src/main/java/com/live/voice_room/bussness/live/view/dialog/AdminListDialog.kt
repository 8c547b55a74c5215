/*
 * Shows a bottom sheet that lists a room's admins, lets the user search them, page through them
 * and remove one. onCreate wires the search field, the close button and the row binding, sets the
 * list's load listener to getData, then starts the first refresh. getData asks LiveApi.controlList
 * for the current room with searchKey, a page index and a fixed page size. Its result updates the
 * title count, the rows, the empty state and whether more can be loaded. The fields totalCount,
 * page and searchKey are shared by the search listeners, getData and removeAdmin.
 */
package com.live.voice_room.bussness.live.view.dialog

import admin.AdminControl
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import kh.ApiCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.core.BottomPopupView
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import com.lxj.xpopup.XPopup
import app.spans.SpanFactory
import nk.StringUtils
import we.ToastUtils

class AdminListDialog(context: Context) : BottomPopupView(context) {

    /**
     * Last total shown in the title; removeAdmin lowers it locally without waiting for a reload.
     */
    private var totalCount = 0
    /**
     * Page size sent to the server and also the threshold that decides whether load-more stays
     * enabled.
     */
    private val size = 15
    /**
     * Next page to request on load-more; a refresh always asks for page 1 and then sets this to 2.
     */
    private var page = 1
    /**
     * Trimmed query sent with every request; set on the search action and reset when the field is
     * emptied.
     */
    private var searchKey = ""
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_admin_list
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HEditText>(ViewIds.searchEdit).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = findViewById<HEditText>(ViewIds.searchEdit).text.toString().trim()
                    // Rows are cleared first so results from the previous query are not shown
                    // while the new one loads.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setList(null)
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).autoRefreshLayout()
                    return true
                }
                return false
            }
        })

        findViewById<HEditText>(ViewIds.searchEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Runs on every edit but acts only when the field becomes empty, reloading page 1
                // by calling getData directly.
                if (s!!.length == 0) {
                    searchKey = ""
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setList(null)
                    getData(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(ViewIds.closeBtn).setOnClickListener { dismiss() }
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).apply {
            setTDataManager(object : HRefreshRecyclerLayout.TDataManager<BlackListList.BlackList>() {

                override fun getItemLayoutId(): Int = R.layout.item_live_black_list

                override fun convert(
                    baseViewHolder: BaseViewHolder,
                    item: BlackListList.BlackList
                ) {
                    baseViewHolder.setText(R.id.userNameTv, item.nickname)
                    ImageLoader.loadImage(
                        this@AdminListDialog.context,
                        baseViewHolder.getView(R.id.userHeaderImg),
                        StringUtils.formatUrl(item.headimgUrl)
                    )
                    SpanFactory.setWealthLevel(
                        baseViewHolder.getView(R.id.userLevelView),
                        this@AdminListDialog.context,
                        item.wealthLevel
                    )
                    baseViewHolder.getView<View>(R.id.userHeaderImg).setOnClickListener {
                        UserInfoNewDialog.show(this@AdminListDialog.context, item.userId, false)
                    }
                    val removeView = baseViewHolder.getView<TextView>(R.id.removeBtn)
                    removeView.text = this@AdminListDialog.context.getString(R.string.remove_control)
                    removeView.setOnClickListener {
                        // The bound item itself is passed so that on success the exact object can
                        // be removed from the adapter.
                        removeAdmin(item)
                    }
                }
            })
            setOnLoadDataListener {
                getData(it)
            }
            autoRefreshLayout()
        }
    }

    private fun removeAdmin(blackList: BlackListList.BlackList) {
        // On success the row is dropped locally at once, then the list reloads from page 1 so later
        // pages stay aligned with the server.
        AdminControl.removeAdmin(blackList.userId, object : ApiCallback<Any?> {
            override fun onError(code: Int, message: String?) {
                ToastUtils.show(message)
            }

            override fun onSuccess(o: Any?) {
                // The guard keeps the title count from going below zero.
                if (totalCount > 0) {
                    setNum(totalCount - 1)
                }
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.remove(blackList)
                showEmptyView(findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.data.size == 0)
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).autoRefreshLayout()
            }

        })
    }

    fun getData(isRefresh: Boolean) {
        // A refresh ignores page and requests page 1; load-more requests the stored page.
        val index = if (isRefresh) 1 else page
        LiveApi.getInstance()
            .controlList(LiveRoomManager.getInstance().roomId, searchKey, index, size)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<BlackListList>() {
                override fun onSuccess(result: BlackListList?) {
                    // The title takes the server's total, or 0 when the result is null.
                    setNum(result?.totalCount ?: 0)
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    if (isRefresh) {
                        showEmptyView(result?.result == null || result.result?.size == 0)
                        // Paging trace: a refresh sets page to 2, the next load-more requests 2
                        // and moves it to 3, the one after requests 3.
                        page = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).replaceData(result?.result)
                    } else {
                        page++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).addData(result?.result)
                    }
                    // Load-more stays on only when a full page came back: 15 items keeps it
                    // enabled, 9 disables it, and a null list counts as 0.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore((result?.result?.size ?: 0) >= size)
                }

                override fun onError(error: HttpErrorException?) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Code 2 zeroes the count, clears any rows and shows the empty state; code 3
                    // only turns off load-more and keeps the rows; any other code shows the error
                    // message.
                    when (error?.code) {
                        2 -> {
                            setNum(0)
                            if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter?.itemCount!! > 0) {
                                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setList(
                                    null
                                )
                            }
                            showEmptyView(true)
                        }
                        3 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(
                                false
                            )
                        }
                        else -> {
                            ToastUtils.show(error?.message)
                        }
                    }
                }
            })
    }

    private fun setNum(count: Int) {
        totalCount = count
        findViewById<TextView>(ViewIds.titleView).text =
            "${context.getString(R.string.admin)}($count)"
    }

    /**
     * True puts the ViewState into state 3; false hides the view with GONE.
     */
    private fun showEmptyView(show: Boolean) {
        if (show) {
            findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
        }
    }

    companion object {
        /**
         * Each call builds a new dialog; it is kept on dismiss, has no shadow, and taps outside it
         * do not close it.
         */
        fun show(context: Context) {
            val dialog = AdminListDialog(context)
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialog)
                .show()
        }
    }
}
