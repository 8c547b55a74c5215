/*
 * A paged, searchable list of users blocked in the current room, each row with a button that
 * removes that user from the list. loadData requests a page from LiveApi for the room id and
 * current keyword. A refresh asks for page 1 and replaces the rows, while load-more asks for
 * pageIndex and appends. Every total the server returns, and every decrement after a removal, goes
 * through notifyTotalCountChanged, which stores the number and passes it to the listener set with
 * setOnResultListener.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import blacklist.BlackListApi
import callback.BlackListCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.data.bean.BlackListList.BlackList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import image.ImageLoader
import kotlinx.android.synthetic.main.fragment_black_shut_up_list.*
import com.hray.library.util.http.HttpObserver
import app.spans.SpanFactory
import nk.StringUtils
import we.ToastUtils

/**
 * 黑名单列表fragment
 */
class LiveBlackListFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * The last total reported; removal subtracts one from it and never goes below zero.
     */
    private var totalCount: Int = 0
    /**
     * The page that load-more asks for next; a refresh sets it to 2 and each load-more adds one.
     */
    private var pageIndex = 1
    /**
     * Rows per request; it also decides load-more, since a full page means more rows may follow.
     */
    private val pageSize = 15
    /**
     * Sent with every request; it starts empty and is replaced on a search action or cleared when
     * the field is emptied.
     */
    private var keyword = ""

    /**
     * A no-op default, so notifyTotalCountChanged can run before any listener is set.
     */
    private var onResultListener: ((totalCount: Int) -> Unit) = {

    }

    override fun getLayoutId(): Int = R.layout.fragment_black_shut_up_list

    override fun initView(view: View) {

        // A search action trims the text into keyword, clears the rows and starts the layout's
        // refresh; any other action returns false so the editor handles it.
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchEt.text.toString().trim()
                refreshLayout.adapter.setList(null)
                refreshLayout.autoRefreshLayout()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field resets the keyword and reloads page 1 directly, showing the
                // full list again.
                if (s!!.isEmpty()) {
                    keyword = ""
                    refreshLayout.adapter.setList(null)
                    loadData(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        refreshLayout.setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<BlackList>() {
            override fun getItemLayoutId() = R.layout.item_live_black_list

            // Binds one row: name, avatar, wealth level, an avatar tap that opens the user's info
            // dialog, and removeBtn labelled with str_open_shut_up that removes this user.
            override fun convert(helper: BaseViewHolder, data: BlackList) {
                helper.setText(R.id.userNameTv, data.nickname)
                ImageLoader.loadImage(context, helper.getView<ImageView>(R.id.userHeaderImg), StringUtils.formatUrl(data.headimgUrl))
                SpanFactory.setWealthLevel(
                    helper.getView<AppCompatTextView>(R.id.userLevelView),
                    context,
                    data.wealthLevel
                ) //黑名单列表使用财富等级

                helper.getView<View>(R.id.userHeaderImg).setOnClickListener {
                    UserInfoNewDialog.show(context, data.userId, false)
                }

                helper.setText(R.id.removeBtn, R.string.str_open_shut_up)
                helper.getView<View>(R.id.removeBtn).setOnClickListener {
                    removeFromBlackList(data)
                }
            }

        })
        // The layout asks for data with a refresh flag; it is forwarded to loadData unchanged.
        refreshLayout.setOnLoadDataListener { refresh ->
            loadData(refresh)
        }
        loadData(true)
    }

    override fun initData() {

    }

    /**
     * 显示空
     */
    private fun showEmptyView(show: Boolean) {
        emptyViewState.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    private fun loadData(refresh: Boolean) {
        // After a refresh pageIndex is 2, so the next load-more asks for page 2 and then moves
        // pageIndex to 3.
        val page = if (refresh) 1 else pageIndex
        LiveApi.getInstance()
            .blackListList(LiveRoomManager.getInstance().roomId, keyword, page, pageSize)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<BlackListList?>() {
                override fun onError(e: HttpErrorException?) {
                    refreshLayout.finishRefreshLayout()
                    // Code 3 only stops load-more. Code 2 resets the total to zero, clears any
                    // rows and shows the empty view. Any other code shows the error message as a
                    // toast.
                    when (e?.code) {
                        3 -> {
                            refreshLayout.enableLoadMore(false)
                        }
                        2 -> {
                            notifyTotalCountChanged(0)
                            // Rows are cleared only when the adapter already holds some.
                            if ((refreshLayout.adapter?.itemCount ?: 0) > 0) {
                                refreshLayout.adapter.setList(null)
                            }
                            showEmptyView(true)
                        }
                        else -> {
                            ToastUtils
                                .show(e?.message)
                        }
                    }
                }

                override fun onSuccess(result: BlackListList?) {
                    // The total is reported on every successful response, including load-more
                    // pages, and a missing result counts as zero.
                    notifyTotalCountChanged(result?.totalCount ?: 0)
                    refreshLayout.finishRefreshLayout()
                    if (refresh) {
                        showEmptyView((result?.result?.size ?: 0) == 0)
                        pageIndex = 2
                        refreshLayout.replaceData(result?.result)
                    } else {
                        pageIndex++
                        refreshLayout.addData(result?.result)
                    }
                    // Fifteen rows returned keeps load-more on; seven turns it off.
                    refreshLayout.enableLoadMore((result?.result?.size ?: 0) >= pageSize)
                }
            })
    }

    /**
     * 移出黑名单
     */
    private fun removeFromBlackList(result: BlackList) {
        // On success the total drops by one if it is above zero, the row is removed from the
        // adapter, and the empty view appears once no rows remain.
        BlackListApi.removeBlack(result.userId, object : BlackListCallback() {
            override fun onError(errCode: Int, msg: String?) {
                ToastUtils.show(msg)
            }

            override fun onSuccess(obj: Any?) {
                if (totalCount > 0) notifyTotalCountChanged(totalCount - 1)
                refreshLayout.adapter.remove(result)
                showEmptyView(refreshLayout.adapter.data.size == 0)
            }
        })
    }

    /**
     * The given function receives every total reported after this call and replaces any earlier
     * listener.
     */
    fun setOnResultListener(onResult: (Int) -> Unit) {
        this.onResultListener = onResult
    }

    /**
     * The value is stored before the listener runs, so later removals subtract from the total just
     * reported.
     */
    private fun notifyTotalCountChanged(totalCount: Int) {
        this.totalCount = totalCount
        onResultListener.invoke(totalCount)
    }

}
