/*
 * Lists guilds page by page from "guild/list", with no extra request parameters, and lets the user
 * open a guild's detail screen. convert binds each row with a logo, name, chairman line and a
 * one-line remark that can be expanded. The apply button opens GuildDetailNewActivity with the
 * row's guildId. The page listener's onEmptyChanged switches between the list and a state view.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.ListGuild

import ff.setClickListener
import image.ImageLoader
import kotlinx.android.synthetic.main.user_activity_labour_union_list_new.*

import java.util.HashMap

class GuildListNewActivity : HActivity<HMvpPresenter<*>>() {
    override fun getLayoutId(): Int = R.layout.user_activity_labour_union_list_new

    /**
     * When data exists, the list is shown and view_state is hidden. When there is none, the list
     * is hidden and view_state is set to state 3.
     */
    fun showEmptyView(isEmpty: Boolean) {
        if (!isEmpty) {
            guild_refresh_layout.visibility = View.VISIBLE
            view_state.visibility = View.GONE
        } else {
            guild_refresh_layout.visibility = View.GONE
            view_state.setState(3)
        }
    }

    override fun initView() {
        guild_refresh_layout.setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<ListGuild.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.user_item_labour_list
            }

            override fun convert(helper: BaseViewHolder, item: ListGuild.Result) {
                ImageLoader.loadImage(
                    this@GuildListNewActivity,
                    helper.getView(R.id.hiv_head),
                    item.guildLogo
                )
                helper.setText(
                    R.id.tv_sign,
                    getString(R.string.old_member) + ": " + item.chairmanPersonInfo.nickname
                )
                helper.setText(R.id.tv_name, item.guildName)
                val infoTv = helper.getView<TextView>(R.id.tv_info)
                infoTv.text = item.guildRemark
                // Every bind resets the remark to one line, so a recycled row does not keep
                // another item's expanded state.
                infoTv.maxLines = 1
                infoTv.ellipsize = TextUtils.TruncateAt.END
                helper.getView<View>(R.id.tv_apply).setClickListener {
                    onApplyClick(
                        this@GuildListNewActivity,
                        item,
                        it
                    )
                }
                // A tap on the remark toggles between collapsed and expanded.
                infoTv.setClickListener {
                    onInfoToggleClick(
                        infoTv,
                        it
                    )
                }
            }
        })

        (guild_refresh_layout as HPageRefreshRecyclerLayout<ListGuild.Result>).initHttpInfo(
            "guild/list",
            ListGuild.Result::class.java,
            HashMap<String, String>()
        )
        (guild_refresh_layout as HPageRefreshRecyclerLayout<ListGuild.Result>).setOnPageListener(object :
            HPageRefreshRecyclerLayout.OnPageListener<ListGuild.Result> {
            // Left empty: the layout itself shows the loaded pages.
            override fun onPageLoaded(data: MutableList<ListGuild.Result>, hasNext: Boolean) {

            }

            override fun onEmptyChanged(isEmpty: Boolean) {
                showEmptyView(isEmpty)
            }
        })
        // Starts the first load after the manager, request info and listener are all set.
        guild_refresh_layout.autoRefreshLayout()

    }

    private fun onApplyClick(
        activity: GuildListNewActivity,
        item: ListGuild.Result,
        v: View
    ) {
        // The detail screen is keyed by the row's guildId.
        GuildDetailNewActivity.start(activity, item.guildId)
    }

    // Switches the remark between one line and its full text
    private fun onInfoToggleClick(infoTv: TextView, v: View) {
        // Only exactly one line counts as collapsed, so any other maxLines value collapses on the
        // next tap.
        if (infoTv.maxLines == 1) {
            infoTv.maxLines = 1000
        } else {
            infoTv.maxLines = 1
        }
    }

    companion object {
        fun start(context: Context) {
            // No extras are needed.
            context.startActivity(Intent(context, GuildListNewActivity::class.java))
        }
    }

}
