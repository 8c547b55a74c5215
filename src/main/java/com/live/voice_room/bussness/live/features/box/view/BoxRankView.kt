/*
 * Shows a ranking of KoiRank entries from ActivityKoiApi.record for a period picked by three tab
 * buttons and for a scene set through showView. Each tab handler restyles the buttons, sets
 * queryType and refetches. getData clears the list, then either fills it or shows the empty image.
 * A request sequence number lets only the newest response touch the UI. Rows are styled by their
 * index in the adapter data, and the first three get medal icons and their own colours.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.KoiRank
import com.hray.library.util.http.HttpObserver
import kotlinx.android.synthetic.main.live_box_view_rank.view.*
import nk.StringUtils
import we.DensityUtils
import we.ToastUtils
import androidx.core.content.ContextCompat

class BoxRankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the tab handlers: 1 for today, 2 for yesterday, 3 for the week.
     */
    private var queryType = 1
    /**
     * Sent with every request; showView sets it before fetching.
     */
    var scene = 1
    /**
     * Incremented once per request; each callback compares it with the value it captured.
     */
    private var requestSeq = 0

    init {
        init()
    }

    private fun getData() {
        // Clearing first keeps the previous period's rows from showing while the new request is
        // pending.
        refreshLayout.adapter.setList(null)
        // Example: tapping today and then week quickly sends requests 1 and 2; if request 1
        // answers last, 1 != 2 and its result is dropped.
        val seq = ++requestSeq
        ActivityKoiApi.instance.record(queryType, scene)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<List<KoiRank>>() {
                override fun onError(e: HttpErrorException) {
                    if (seq != requestSeq) return
                    if (refreshLayout == null) return
                    refreshLayout.finishRefreshLayout()
                    // Code 2 shows the empty state, code 3 only turns off load-more, and any other
                    // code shows the error message as a toast.
                    when (e.code) {
                        2 -> isShowEmpty(true)
                        3 -> refreshLayout.enableLoadMore(false)
                        else -> ToastUtils.show(e.message)
                    }
                }

                override fun onSuccess(t: List<KoiRank>) {
                    if (seq != requestSeq) return
                    // An empty result is shown the same way as error code 2, with the empty image.
                    if (refreshLayout == null || t.isEmpty()) {
                        isShowEmpty(true)
                        return
                    }
                    isShowEmpty(false)
                    refreshLayout.finishRefreshLayout()
                    refreshLayout.replaceData(t)
                }
            })
    }

    private fun hideView() {
        visibility = View.GONE
        (parent as View).findViewById<ConstraintLayout>(R.id.mainRootView).visibility = View.VISIBLE
    }

    /**
     * Runs from the init block, so a first fetch with queryType 1 and scene 1 happens at
     * construction; showView fetches again.
     */
    private fun init() {
        inflate(context, R.layout.live_box_view_rank, this)
        closeIv.setOnClickListener { hideView() }
        todayIb.setOnClickListener { setToday() }
        yesdayIb.setOnClickListener { setYesterday() }
        weekIb.setOnClickListener { setWeek() }
        refreshLayout.run {
            // Refresh and load-more are both off, because each fetch replaces the whole list in
            // one step.
            enableRefresh(false)
            enableLoadMore(false)
            setTDataManager(object : HRefreshRecyclerLayout.TDataManager<KoiRank>() {
                override fun getItemLayoutId() = R.layout.live_box_view_rank_item
                override fun convert(baseViewHolder: BaseViewHolder, t: KoiRank) {
                    // indexOf compares with equals, so entries that are equal under KoiRank's
                    // equals all get the first one's rank number.
                    val index = this@BoxRankView.refreshLayout.adapter.data.indexOf(t)
                    baseViewHolder.run {
                        getView<TextView>(R.id.tv_index)
                            .text = (index + 1).toString()
                        getView<TextView>(R.id.tv_name)
                            .text = t.nickname
                        // 处理钻石数字图标
                        getView<TextView>(R.id.diamondTv).run {
                            // The drawable needs explicit bounds, because
                            // setCompoundDrawablesRelative draws it at the bounds it is given;
                            // here that is a 12 dp square. The !! throws if the resource cannot be
                            // loaded.
                            val diamondIcon = ContextCompat.getDrawable(this@BoxRankView.context, R.mipmap.diamond)!!
                            diamondIcon.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
                            setCompoundDrawablesRelative(diamondIcon, null, null, null)
                            text = StringUtils.formatNumber(t.winDiamondTotal)
                        }


                        // Indexes 0, 1 and 2 swap the number for a medal image on a special
                        // background. Other rows undo every such change, since ViewHolders are
                        // recycled between rows.
                        if (index < 3) {
                            this.getView<View>(R.id.rootView)
                                .setBackgroundResource(R.mipmap.ic_live_box_rank_item_bg_three)
                            this.getView<TextView>(R.id.tv_index).visibility = View.GONE
                            this.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                            this.getView<TextView>(R.id.tv_index)
                                .setTextColor(Color.parseColor("#FFEF85"))
                            when (index) {
                                0 -> {
                                    this.getView<ImageView>(R.id.iv_rank)
                                        .setImageResource(R.mipmap.ic_live_box_rank_1)
                                    this.getView<TextView>(R.id.tv_name)
                                        .setTextColor(Color.parseColor("#EEBA53"))
                                }

                                1 -> {
                                    this.getView<ImageView>(R.id.iv_rank)
                                        .setImageResource(R.mipmap.ic_live_box_rank_2)
                                    this.getView<TextView>(R.id.tv_name)
                                        .setTextColor(Color.parseColor("#74E4FF"))
                                }

                                else -> {
                                    this.getView<ImageView>(R.id.iv_rank)
                                        .setImageResource(R.mipmap.ic_live_box_rank_3)
                                    this.getView<TextView>(R.id.tv_name)
                                        .setTextColor(Color.parseColor("#BC7D5E"))

                                }
                            }
                        } else {
                            this.getView<View>(R.id.rootView)
                                .setBackgroundResource(R.mipmap.ic_live_box_rank_item_bg)
                            this.getView<TextView>(R.id.tv_index).visibility = View.VISIBLE
                            this.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                            this.getView<TextView>(R.id.tv_name)
                                .setTextColor(Color.parseColor("#ffffff"))
                        }
                        // Copies the name's colour, so it must run after the branch above sets it;
                        // for example, index 1 gives #74E4FF to both texts.
                        getView<TextView>(R.id.diamondTv)
                            .setTextColor(getView<TextView>(R.id.tv_name).textColors)
                    }
                }
            })
            autoRefreshLayout()
        }
        getData()
    }

    private fun isShowEmpty(v: Boolean) {
        // The empty image and the list are shown one at a time, never together.
        emptyIv.visibility = if (v) View.VISIBLE else View.GONE
        contentRl.visibility = if (v) View.GONE else View.VISIBLE
    }

    /**
     * The selected tab gets the highlight background and its "_s" image; the other two lose their
     * background and show their plain image.
     */
    private fun setToday() {
        todayIb.setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)
        yesdayIb.setBackgroundResource(0)
        weekIb.setBackgroundResource(0)
        todayIb.setImageResource(R.mipmap.ic_live_box_today_s)
        yesdayIb.setImageResource(R.mipmap.ic_live_box_yesday)
        weekIb.setImageResource(R.mipmap.ic_live_box_week)
        queryType = 1
        getData()
    }

    private fun setWeek() {
        todayIb.setBackgroundResource(0)
        yesdayIb.setBackgroundResource(0)
        weekIb.setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)
        todayIb.setImageResource(R.mipmap.ic_live_box_today)
        yesdayIb.setImageResource(R.mipmap.ic_live_box_yesday)
        weekIb.setImageResource(R.mipmap.ic_live_box_week_s)
        queryType = 3
        getData()
    }

    private fun setYesterday() {
        todayIb.setBackgroundResource(0)
        yesdayIb.setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)
        weekIb.setBackgroundResource(0)
        todayIb.setImageResource(R.mipmap.ic_live_box_today)
        yesdayIb.setImageResource(R.mipmap.ic_live_box_yesday_s)
        weekIb.setImageResource(R.mipmap.ic_live_box_week)
        queryType = 2
        getData()
    }

    /**
     * scene is assigned before getData so the request uses it; the parent cast requires a parent
     * that holds a mainRootView sibling.
     */
    fun showView(scene: Int) {
        this.scene = scene
        visibility = View.VISIBLE
        getData()
        (parent as View).findViewById<ConstraintLayout>(R.id.mainRootView).visibility = View.GONE
    }

}
