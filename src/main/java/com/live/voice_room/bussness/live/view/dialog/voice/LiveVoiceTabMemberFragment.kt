/*
 * Shows a paged list of the people in the current live room in a pull-to-refresh recycler.
 * initView sets up how each row is drawn, routes load requests to requestMemberList and starts the
 * first refresh. Each response replaces or appends rows, moves pageIndex, sets whether more can
 * load and reports the server's total through onResult. Views are found through getCachedView,
 * which keeps findViewById results until onDestroyView clears them. The response callbacks return
 * early when the refresh layout can no longer be found.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.TextView

import app.spans.SpanFactory

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserHeaderClickDialog
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.common.widget.redname.RedNameTextView

import nk.StringUtils
import nk.UserSession

import com.fengyou.books.R.id as ViewIds

import we.ToastUtils

import com.hray.library.util.http.HttpObserver

class LiveVoiceTabMemberFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Next page for load-more to request; a refresh always asks for page 1 and then sets this to
     * 2.
     */
    private var pageIndex = 1
    private val pageSize = 15
    /**
     * Maps a view id to its found view; misses are not stored, so a failed lookup is retried next
     * time.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Called with totalCount after each successful load; the default does nothing.
     */
    var onResult: (Int) -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice_tab_member
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun initView(view: View) {
        (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<LivePersonList.LivePerson>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_voice_room_member_item
            }

            override fun convert(
                baseViewHolder: BaseViewHolder, t: LivePersonList.LivePerson
            ) {
                // Second argument is true only when numId is nonzero and differs from userId, e.g.
                // userId 500 and numId 888 give true, numId 0 gives false.
                baseViewHolder.getView<RedNameTextView>(R.id.userNameTv).setRedName(
                    t.nickname, t.userId != t.numId && t.numId != 0L
                )
                baseViewHolder.getView<NobleHeaderImageView>(R.id.nobleHeaderImg)
                    .setNobleType(t.headimgInfo, StringUtils.formatUrl(t.headimgUrl))
                baseViewHolder.getView<View>(R.id.rootView).setOnClickListener {
                    // A click from a viewer who is not logged in opens nothing.
                    if (!UserSession.checkLogin()) {
                        return@setOnClickListener
                    }
                    // An anchor or manager clicking a row whose anchor is 0 gets the header-click
                    // dialog, unless a manager clicks a row with role 1, who gets the info dialog;
                    // every other click gets the info dialog.
                    if (LiveRoomManager.getInstance().isAnchorOrManager() && t.anchor == 0) {
                        if (LiveRoomManager.getInstance().isManager() && t.role == 1) {
                            // Context is cast to Activity and the dialog is skipped if it is
                            // destroyed.
                            if (!StringUtils.isActivityDestroyed(context as Activity?)) {
                                UserInfoNewDialog.show(context, t.userId, false)
                            }
                            return@setOnClickListener
                        }
                        UserHeaderClickDialog.show(getHostContext(), t.userId, null)
                    } else {
                        UserInfoNewDialog.show(context, t.userId, false)
                    }
                }

                //勋章、财富等级标签
                val levelSb = StringBuffer(" ")
                // One span per medal or level badge, built from the row's medal and wealth level.
                val spans: List<ReplacementSpan> = SpanFactory.createLevelSpans(
                    getHostContext(), t.userMedal, t.wealthLevel, 0, true, true, true
                )
                //每个标签占用一个占位字符
                for (span in spans) {
                    // Each span needs one placeholder character; prepending "*" keeps the leading
                    // space last, e.g. 3 spans give "*** ", 4 characters long.
                    levelSb.insert(0, "*")
                }
                val levelSpanStr = SpannableString(levelSb)
                for (i in spans.indices) {
                    // Span i replaces character i, so spans cover 0..n-1 and the final space stays
                    // plain; with no spans the text is just " ".
                    levelSpanStr.setSpan(spans[i], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }


                baseViewHolder.getView<TextView>(R.id.levelTv).text = levelSpanStr
            }
        })

        //请求数据
        (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).setOnLoadDataListener { refresh ->
            requestMemberList(refresh)
        }

        (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
    }

    override fun initData() {
    }

    fun requestMemberList(refresh: Boolean) {
        val page: Int = if (refresh) 1 else pageIndex
        LiveApi.getInstance()
            .livePresonList(LiveRoomManager.getInstance().roomId, 0, null, page, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<LivePersonList>() {
                override fun onError(e: HttpErrorException) {
                    // Nothing is found once the view is gone, so the response is dropped.
                    if (getCachedView(ViewIds.memberRefreshLayout) == null) {
                        return
                    }
                    (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                    // Code 2 clears the list and shows the empty view, code 3 only stops
                    // load-more, any other code shows the message as a toast.
                    when (e.code) {
                        2 -> {
                            (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).adapter.setList(null)
                            setEmptyViewVisible(true)
                        }

                        3 -> {
                            (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).enableLoadMore(false)
                        }

                        else -> {
                            ToastUtils.show(e.message)
                        }
                    }
                }

                override fun onSuccess(t: LivePersonList) {
                    if (getCachedView(ViewIds.memberRefreshLayout) == null) {
                        return
                    }
                    // Reports the total before the list changes.
                    onResult(t.totalCount)
                    setEmptyViewVisible(false)
                    (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                    // Trace: refresh loads page 1 and sets pageIndex to 2; each load-more asks for
                    // pageIndex and then adds one, 2 then 3. Afterwards load-more stays on only
                    // for a full page: 15 rows keep it on, 14 or a null result turn it off.
                    if (refresh) {
                        pageIndex = 2
                        (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).replaceData(t.result)
                    } else {
                        pageIndex++
                        (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout).addData(t.result)
                    }
                    (getCachedView(ViewIds.memberRefreshLayout) as HRefreshRecyclerLayout)
                        .enableLoadMore((t.result?.size ?: 0) >= pageSize)
                }

            })
    }

    fun setEmptyViewVisible(visible: Boolean) {
        (getCachedView(ViewIds.emptyTv) as TextView).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache so views from the destroyed layout are not returned after the view is
        // created again.
        clearViewCache()
    }

    /**
     * 获取缓存中的view
     */
    fun getCachedView(key: Int): View? {
//        根据key从缓存中查找view
        var v = viewCache[key]
        // On a miss the fragment's root view is searched; the result is null when that view does
        // not exist.
        if (null == v) {
            val contentView = view
//            如果缓存中没有，从根布局中查找
            v = contentView?.findViewById(key)
//            如果查找到了，缓存起来
            if (null != v) {
                viewCache[key] = v
            }
        }
        return v
    }
}
