/*
 * Shows a bottom popup listing people fetched page by page from LiveApi for the current room, lets
 * the user search them by keyword, and hands the tapped person to an OnPersonSelectListener.
 * show() stores the listener and the exclusion list before XPopup displays the view, and onCreate
 * then wires the search field, the clear and cancel icons and the refresh layout. The refresh
 * layout's load callback drives getData, which requests page 1 on refresh and the stored page
 * otherwise, strips the current user and excluded users, and replaces or appends rows. searchKey
 * and page are the state shared between the input handlers and getData.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import nk.StringUtils
import nk.UserSession
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import util.ClickGuard
import we.ToastUtils

class PersonListDialog(context: Context) : BottomPopupView(context) {
    /**
     * Rows requested per page, passed to getLivePersonList as the page size.
     */
    private val size = 15
    /**
     * Next page to request on load-more; set to 2 after each successful refresh and incremented
     * after each successful load-more.
     */
    private var page = 1
    private var searchKey = ""
    private var listener: OnPersonSelectListener? = null
    /**
     * Users to hide from the list; filterMe dereferences it with !!, so it must be set before any
     * result arrives, which show() does.
     */
    private var filterUserList: List<LivePersonList.LivePerson>? = null

    companion object {
        fun show(
            context: Context, listener: OnPersonSelectListener, filterUserList: List<LivePersonList.LivePerson>
        ) {
            PersonListDialog(context).apply {
                this.listener = listener
                this.filterUserList = filterUserList
            }.let {
                // Displayed without a shadow background and without drag-to-dismiss, with the soft
                // keyboard opened automatically.
                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .enableDrag(false)
                    .autoOpenSoftInput(true)
                    .asCustom(it).show()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_person_list
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<HEditText>(ViewIds.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                    view: TextView?,
                    actionId: Int,
                    event: KeyEvent?
            ): Boolean {
                // Only the IME search action starts a search: the trimmed text becomes searchKey,
                // old rows are cleared at once, and the layout is asked to refresh.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = findViewById<HEditText>(ViewIds.et_search).text.toString().trim()
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter.data.clear()
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter.notifyDataSetChanged()
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).autoRefreshLayout()
                    return true
                }
                return false
            }
        })
        findViewById<HEditText>(ViewIds.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // An empty field, whether typed away or cleared by the iv_clear icon, resets
                // searchKey and reloads page 1 directly through getData(true); non-empty text only
                // shows the clear icon and does not search until the search action.
                if (charSequence!!.isEmpty()) {
                    findViewById<ImageView>(ViewIds.iv_clear).visibility =
                            View.GONE
                    searchKey = ""
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter.data.clear()
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter.notifyDataSetChanged()
                    getData(true)
                } else {
                    findViewById<ImageView>(ViewIds.iv_clear).visibility =
                            View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        findViewById<ImageView>(ViewIds.iv_clear).setOnClickListener {
            findViewById<HEditText>(ViewIds.et_search).setText("")
        }
        findViewById<ImageView>(ViewIds.iv_cancel).setOnClickListener { dismiss() }

        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).setTDataManager(object :
                HRefreshRecyclerLayout.TDataManager<LivePersonList.LivePerson>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_person_list
            }

            override fun convert(helper: BaseViewHolder, item: LivePersonList.LivePerson) {
                helper.setText(R.id.userNameTv, item.nickname)
                ImageLoader.loadImage(
                        context, helper.getView(R.id.userHeaderImg),
                        StringUtils.formatUrl(item.headimgUrl)
                )
                val view = helper.getView<View>(R.id.rootView)
                view.setOnClickListener {
                    // Taps for which ClickGuard.isFastClick returns true are ignored, so a rapid
                    // double tap does not report the person twice.
                    if (ClickGuard.isFastClick()) {
                        return@setOnClickListener
                    }
                    // The popup is dismissed before the listener is told, so the listener runs
                    // with the list already closing.
                    dismiss()

                    listener?.onPersonSelected(item)
                }
            }
        })
        // The layout's flag is passed straight through as isRefresh, so pull-to-refresh and
        // load-more share getData.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).setOnLoadDataListener { getData(it) }
        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).autoRefreshLayout()
    }

    // 去掉自己以及 filterUserList 中已有的用户
    private fun filterMe(list: MutableList<LivePersonList.LivePerson>) {
        val userId = UserSession.getUserId()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Removing through the iterator lets entries be dropped while walking the list without
            // a ConcurrentModificationException.
            if (next.userId == userId || filterUserList!!.any { it.userId == next.userId }) {
                iterator.remove()
            }
        }
    }

    /**
     * Picks the empty message by whether a search is active, then either shows the state view or
     * hides it entirely.
     */
    private fun showEmptyView(show: Boolean, isSearch: Boolean) {
        findViewById<ViewState>(ViewIds.view_state).setEmptyInfo(
                context.getString(
                        if (isSearch) R.string.online_person_empty
                        else R.string.current_online_person_empty
                )
        )
        if (show) {
            findViewById<ViewState>(ViewIds.view_state).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.view_state).visibility = View.GONE
        }
    }

    fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1 whatever page holds; load-more asks for page, with
        // searchKey and the room id from LiveRoomManager as filters.
        LiveApi.getInstance()
                .getLivePersonList(
                        searchKey, LiveRoomManager.getInstance().roomId,
                        0, if (isRefresh) 1 else page, size
                ).`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<LivePersonList>() {
                    override fun onSuccess(t: LivePersonList) {
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).finishRefreshLayout()
                        // Load-more stays on only while the page just requested is below
                        // totalPage: with totalPage 3, a refresh (page 1) or the load of page 2
                        // enables it, and loading page 3 turns it off.
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).enableLoadMore(
                                (if (isRefresh) 1 else page) < t.totalPage
                        )
                        if (isRefresh) {
                            page = 2
                            filterMe(t.result!!)
                            // Computed after filterMe, so a page whose only entry is the current
                            // user still shows the empty view.
                            showEmptyView(
                                    (t.result?.isEmpty()) != false,
                                    searchKey.isNotEmpty()
                            )
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).replaceData(t.result)
                        } else {
                            // page is advanced before the rows are added, so the next load-more
                            // asks for the following page.
                            page++
                            filterMe(t.result!!)
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).addData(t.result)
                        }
                    }

                    // The refresh spinner is finished on every error; code 2 empties any shown
                    // rows and shows the empty view, code 3 only stops load-more, and any other
                    // code shows the error message as a toast.
                    override fun onError(ex: HttpErrorException?) {
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).finishRefreshLayout()
                        when (ex?.code) {
                            2 -> {
                                if (findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout)?.adapter!!.itemCount > 0) {
                                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter?.data
                                        ?.clear()
                                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).adapter?.notifyDataSetChanged()
                                }
                                showEmptyView(true, searchKey.isNotEmpty())
                            }
                            3 -> {
                                findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).enableLoadMore(
                                        false
                                )
                            }
                            else -> {
                                ToastUtils.show(ex?.message)
                            }
                        }
                    }
                })
    }

    /**
     * Receives the tapped person after the popup has been dismissed.
     */
    interface OnPersonSelectListener {
        fun onPersonSelected(person: LivePersonList.LivePerson)
    }
}
