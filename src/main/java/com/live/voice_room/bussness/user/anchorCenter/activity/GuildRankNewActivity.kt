/*
 * Shows a paged guild ranking for one guild and ranking type, filtered by a single day picked in
 * an overlay date picker. initView reads the intent extras, sets the header for the type, and
 * hands the endpoint and request map to the refresh layout, whose rows RankItemDataManager binds.
 * day is the day the list is queried for, while pendingDay holds the picker's selection until
 * confirmDayChange copies it into day and the request map and reloads. The companion's private
 * helpers are the click handlers, and each takes the activity as an explicit argument.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.util.DataPickView
import nk.StringUtils
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import java.util.Date
import android.view.View

class GuildRankNewActivity : HActivity<HMvpPresenter<*>>() {

    private var day: String = StringUtils.today()
    /**
     * Unconfirmed picker selection, overwritten by onDateChanged on every change; showDatePicker
     * resets it to day, so a selection dismissed by cancel, back or a tap on the overlay is
     * dropped.
     */
    private var pendingDay: String = day

    private val requestParams: HashMap<String, String> = HashMap()
    private var guildId: Int = 0
    private var type = 0

    override fun useEventBus(): Boolean = false
    override fun getLayoutId() = R.layout.user_activity_guild_rank_new

    /**
     * While the date picker overlay is visible, back only hides it and does not close the
     * activity.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun initView() {
        guildId = intent.getIntExtra("guildId", 0)
        // A missing type extra means 1; type 1 gets the first banner and the diamonds title, and
        // any other value gets the second banner and the user title.
        type = intent.getIntExtra("type", 1)

        /**日历*/

        val tvDay = findViewById<TextView>(ViewIds.dayText)
        tvDay.text = day

        findViewById<FrameLayout>(ViewIds.datePickerLayout).setOnClickListener {
            closeDatePicker(this, it)
        }
        tvDay.setOnClickListener {
            showDatePicker(this, it)
        }
        if (type == 1) {
            findViewById<ImageView>(ViewIds.rankBanner).setImageResource(R.mipmap.guild_rank_1)
            findViewById<TextView>(ViewIds.diamondTitle).text =
                getString(R.string.income_diamonds)
        } else {
            findViewById<ImageView>(ViewIds.rankBanner).setImageResource(R.mipmap.guild_rank_2)
            findViewById<TextView>(ViewIds.userTitle).text = getString(R.string.user)
        }
        findViewById<TextView>(ViewIds.cancelButton).setOnClickListener {
            cancelDatePicker(this, it)
        }
        findViewById<TextView>(ViewIds.confirmButton).setOnClickListener {
            confirmDayChange(this, it)
        }
        findViewById<DataPickView>(ViewIds.dataPickView).setGuildUI()
        findViewById<DataPickView>(ViewIds.dataPickView).onDateChangeListener = (object : DataPickView.OnDateChangeListener {
            override fun onDateChanged(date: Date) {
                pendingDay = StringUtils.formatDay(date.time)
            }
        })


        /**数据*/

        requestParams["guildId"] = guildId.toString()
        requestParams["type"] = type.toString()
        if (!day.isNullOrEmpty()) {
            requestParams["day"] = day.toString()
        }
        val pageLayout = findViewById<HPageRefreshRecyclerLayout<GuildRank.Rank>>(ViewIds.refreshLayout)
        pageLayout.initHttpInfo("guild/guildRank/list", GuildRank.Rank::class.java, requestParams)
        pageLayout.setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<GuildRank.Rank> {
            override fun onPageLoaded(data: MutableList<GuildRank.Rank>?, hasMore: Boolean) {
                // Only a non-empty final page (hasMore false) is filtered, in place, against ranks
                // already in the adapter; for example, adapter ids 5 and 7 and a page of 7 and 9
                // leave only 9 in the page.
                if (!hasMore && !data.isNullOrEmpty()) {
                    removeExistingRanks(data)
                }
            }

            override fun onEmptyChanged(isEmpty: Boolean) {
                // Empty results hide the column header and set the ViewState to state 3; otherwise
                // the header is shown and the ViewState is hidden.
                findViewById<ConstraintLayout>(ViewIds.rankHeader).visibility = if (isEmpty) View.GONE else View.VISIBLE
                if (isEmpty) {
                    findViewById<ViewState>(ViewIds.viewState).setState(3)
                } else
                    findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
            }
        })
        pageLayout.setTDataManager(RankItemDataManager(pageLayout, this))
        findViewById<HPageRefreshRecyclerLayout<GuildRank.Rank>>(ViewIds.refreshLayout).autoRefreshLayout()

    }

    /**
     * Matches ids by checking each incoming rank against every adapter item, casting adapter items
     * to GuildRank.Rank, and removes matches through the iterator so that the caller's list itself
     * shrinks.
     */
    private fun removeExistingRanks(ranks: MutableList<GuildRank.Rank>): List<GuildRank.Rank> {
        val existingRanks = findViewById<HPageRefreshRecyclerLayout<GuildRank.Rank>>(ViewIds.refreshLayout).adapter.data
        val iterator = ranks.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            for (existingItem in existingRanks) {
                if (item.id == (existingItem as GuildRank.Rank).id) {
                    iterator.remove()
                }
            }
        }
        return ranks
    }

    companion object {

        fun start(context: Context, guildId: Int, type: Int) {
            val intent = Intent(context, GuildRankNewActivity::class.java)
            intent.putExtra("guildId", guildId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        /**
         * A pending day after today is rejected with a toast and the picker stays open; if the
         * comparison throws, the error is printed and the change goes ahead. Otherwise the overlay
         * closes, day, its label and the request map's day entry are updated, and the list
         * reloads.
         */
        private fun confirmDayChange(activity: GuildRankNewActivity, v: View) {
            try {
                val currentDateStr = StringUtils.today()
                // 比较时间
                if (StringUtils.isBefore(currentDateStr, activity.pendingDay)) {
                    ToastUtils.show(activity.getString(R.string.time_invalid))
                    return
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            activity.findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility = View.GONE
            activity.day = activity.pendingDay
            activity.findViewById<TextView>(ViewIds.dayText).text = activity.day
            activity.requestParams["day"] = activity.day.toString()

            activity.findViewById<HPageRefreshRecyclerLayout<GuildRank.Rank>>(ViewIds.refreshLayout).autoRefreshLayout()
        }

        private fun cancelDatePicker(activity: GuildRankNewActivity, v: View) {
            activity.findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility = View.GONE
        }

        /**
         * Opens the picker at the current day and restarts pendingDay from it, so confirming
         * without moving the picker keeps the same day.
         */
        private fun showDatePicker(activity: GuildRankNewActivity, v: View) {
            activity.findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility = View.VISIBLE
            activity.findViewById<DataPickView>(ViewIds.dataPickView).setCheckTime(activity.day)
            activity.pendingDay = activity.day
        }

        private fun closeDatePicker(activity: GuildRankNewActivity, v: View) {
            activity.findViewById<FrameLayout>(ViewIds.datePickerLayout).visibility = View.GONE
        }
    }
}
