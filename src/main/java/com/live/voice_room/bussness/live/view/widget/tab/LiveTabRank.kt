/*
 * Shows a paged guild ranking list inside a live room, and builds it only when the room is a guild
 * room. The init block inflates the layout and calls initView. initView reads the guild id from
 * LiveRoomManager, sets up row binding and sends each refresh or load-more request from the
 * refresh layout to getData. getData fetches a page from CenterApi for the stored guild id and
 * type. On refresh it replaces the list; on load-more it appends the rows left after mergeRepeat.
 * The fields guildId, type and pageNo carry state between these calls.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import helper.LoginManager
import nk.StringUtils
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader

/**
 * 直播间-openTab-排行榜view
 */

class LiveTabRank @JvmOverloads constructor(
    context: Context, attrs:
    AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var guildId = 0
    private var type = 0
    private var pageNo = 0
    private fun initView() {
        val infoEntity = LiveRoomManager.getInstance().roomInfo
        // The double-bang throws NullPointerException if the room info, guild info or guild id is
        // null; init only calls this method in guild rooms.
        guildId = infoEntity?.guildInfo?.guildId!!.toInt()

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).recyclerView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).setIntercept(true)
        // Binding runs again for every recycled view holder, so each branch below sets visibility,
        // image, text and click listener explicitly instead of relying on what the layout starts
        // with.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).setTDataManager(object : HRefreshRecyclerLayout.TDataManager<GuildRank.Rank>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_tab_guild_rank
            }

            override fun convert(helper: BaseViewHolder, item: GuildRank.Rank) {
                // Ranks 1 to 3 show a medal image and hide the text; any other rank hides the
                // image and shows the number, so rankNum 7 shows the text 7.
                when (item.rankNum) {
                    1 -> {
                        helper.getView<View>(R.id.iv_rank).setVisibility(View.VISIBLE)
                        (helper.getView<View>(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_1)
                        helper.getView<View>(R.id.tv_rank).setVisibility(View.GONE)
                    }
                    2 -> {
                        helper.getView<View>(R.id.iv_rank).setVisibility(View.VISIBLE)
                        (helper.getView<View>(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_2)
                        helper.getView<View>(R.id.tv_rank).setVisibility(View.GONE)
                    }
                    3 -> {
                        helper.getView<View>(R.id.iv_rank).setVisibility(View.VISIBLE)
                        (helper.getView<View>(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_3)
                        helper.getView<View>(R.id.tv_rank).setVisibility(View.GONE)
                    }
                    else -> {
                        helper.getView<View>(R.id.iv_rank).setVisibility(View.GONE)
                        helper.getView<View>(R.id.tv_rank).setVisibility(View.VISIBLE)
                        helper.setText(R.id.tv_rank, item.rankNum.toString())
                    }
                }
                //神秘人不可点击
                if (item.mysteryFlag == 2) {
                    helper.setImageResource(R.id.iv_head, R.mipmap.ic_mystery_man_avatar)
                    helper.setText(R.id.tv_name, R.string.str_hide_person)
                    // Clearing the listener matters because a recycled holder may still carry the
                    // click handler set for an earlier non-mystery row.
                    helper.getView<View>(R.id.iv_head).setOnClickListener(null)
                } else {
                    ImageLoader.loadImage(context, helper.getView<ImageView>(R.id.iv_head), item.headimgUrl)
                    helper.getView<View>(R.id.iv_head).setOnClickListener(OnClickListener {
                        // A tap does nothing when LoginManager does not allow opening a profile.
                        if (!LoginManager.canOpenUserInfo()) {
                            return@OnClickListener
                        }
                        // 显示用户档案
                        UserInfoNewDialog
                            .show(context, item.userId, false)
                    })
                    helper.setText(R.id.tv_name, item.nickname)
                }
                helper.setText(R.id.tv_cost, StringUtils.formatNumber(item.diamondNum))
            }
        })
        // Passes the last stored type, so pull-to-refresh and load-more keep querying the type
        // getData was last called with.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).setOnLoadDataListener { isRefresh ->
            getData(isRefresh, type)
        }
    }

    /**
     * Removes incoming rows whose id matches a row in the list from the adapter's data, so
     * load-more adds no entry twice. This edits data.result in place, and each page costs old ×
     * new id checks.
     */
    private fun mergeRepeat(data: GuildRank): List<GuildRank.Rank> {
        val rank: MutableList<GuildRank.Rank> = data.result
        val rankLDataChecker: MutableList<GuildRank.Rank> =
            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).adapter.data as MutableList<GuildRank.Rank>
        val iterator: MutableIterator<GuildRank.Rank> = rank.iterator()
        while (iterator.hasNext()) {
            val rankLine = iterator.next()
            for (rankL in rankLDataChecker) {
                if (rankLine.id == rankL.id) {
                    iterator.remove()
                }
            }
        }
        return rank
    }

    /**
     * 显示空数据
     */
    private fun showEmpty(show: Boolean) {
        if (show) {
            val viewState = findViewById<ViewState>(ViewIds.viewState)
            viewState.setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).visibility = GONE
        }
    }

    /**
     * A refresh always asks for page 1; a load-more asks for pageNo, which onSuccess advances.
     */
    fun getData(isRefresh: Boolean, type: Int) {
        this.type = type
        val page = if (isRefresh) 1 else pageNo
        CenterApi.getInstance()
            .guild_rank(guildId, null, type, page)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<GuildRank>() {
                // The refresh animation is stopped before the error code is checked; codes other
                // than 2 and 3 change nothing else.
                override fun onError(e: HttpErrorException) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).finishRefreshLayout()
                    if (e.code == 2) {
                        //没有数据时显示空
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).adapter.setList(null)
                        showEmpty(true)
                    } else if (e.code == 3) {
                        //禁用上拉加载
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).enableLoadMore(false)
                    }
                }

                override fun onSuccess(_data: GuildRank) {
                    //隐藏空数据
                    showEmpty(false)
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).finishRefreshLayout()
                    // Load-more stays enabled only while the returned page is below totalPage:
                    // page 2 of 3 enables it, and page 3 of 3 disables it.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).enableLoadMore(_data.pageNo < _data.totalPage)
                    if (isRefresh) {
                        // After a refresh, page 1 is loaded, so the next load-more requests page
                        // 2, and each later load-more requests 3, 4 and so on.
                        pageNo = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).replaceData(_data.result)
                    } else {
                        // pageNo advances even when mergeRepeat removes every row of the page.
                        pageNo++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshRecyclerLayout).addData(mergeRepeat(_data))
                    }
                }
            })
    }

    /**
     * Property initializers and init blocks run in declaration order. This block comes after the
     * field defaults, so guildId = 0 cannot overwrite the id that initView sets. Outside guild
     * rooms nothing is inflated.
     */
    init {
        if (LiveRoomManager.getInstance().isGuildRoom) {
            inflate(context, R.layout.widget_live_tab_rank, this)
            initView()
        }
    }
}
