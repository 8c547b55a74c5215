package com.live.voice_room.bussness.user.anchorCenter.activity

import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import router.ScreenLinks
import com.live.voice_room.main.data.bean.AnchorList

import nk.StringUtils
import ff.setClickListener
import image.ImageLoader
import kotlinx.android.synthetic.main.user_activity_labour_union_anchor_list.*

import java.util.HashMap

/**
 * Pages through the anchors of one guild from "guild/anchor/list", filtered by the guildId extra.
 */
class GuildAnchorListActivity : HActivity<HMvpPresenter<*>>() {
    override fun getLayoutId(): Int = R.layout.user_activity_labour_union_anchor_list

    override fun initView() {
        anchor_refresh_layout.setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<AnchorList.Anchor>() {
            override fun getItemLayoutId(): Int {
                return R.layout.user_item_live_center
            }

            override fun convert(
                helper: BaseViewHolder,
                item: AnchorList.Anchor
            ) {
                ImageLoader.loadImage(
                    this@GuildAnchorListActivity,
                    helper.getView(R.id.iv_head),
                    StringUtils.formatUrl(item.headimgUrl)
                )
                helper.setText(R.id.tv_name, item.nickname)
                helper.setText(R.id.tv_sex_age, "${item.age}")
                // Only sex 1 gets the man icon; any other value gets the female icon. Both
                // branches set the enabled flag and icon so a recycled row keeps nothing from its
                // previous item.
                if (item.sex == 1) {
                    helper.getView<View>(R.id.tv_sex_age).isEnabled = true
                    (helper.getView<View>(R.id.tv_sex_age) as HTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this@GuildAnchorListActivity,
                            R.mipmap.icon_man
                        ), null, null, null
                    )
                } else {
                    helper.getView<View>(R.id.tv_sex_age).isEnabled = false
                    (helper.getView<View>(R.id.tv_sex_age) as HTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this@GuildAnchorListActivity,
                            R.mipmap.icon_female
                        ), null, null, null
                    )
                }
                // Listeners are rebound on every convert so a recycled holder always acts on its
                // current item.
                helper.getView<View>(R.id.fl_in_living).setClickListener {
                    onItemLiveClick(
                        this@GuildAnchorListActivity,
                        item,
                        it
                    )
                }
                val status = item.status
                // Only status 1 shows the live badge; for other values it is hidden, so its click
                // cannot fire.
                if (status == 1) {
                    helper.getView<View>(R.id.fl_in_living).visibility = View.VISIBLE
                    ImageLoader.loadImage(
                        this@GuildAnchorListActivity,
                        helper.getView(R.id.liveImg),
                        R.mipmap.live_online
                    )
                } else {
                    helper.getView<View>(R.id.fl_in_living).visibility = View.GONE
                }
                // Tapping the row opens the anchor's own page rather than the live room.
                helper.getView<View>(R.id.fl_main).setClickListener { onItemMainClick(this@GuildAnchorListActivity ,item,it) }
            }
        })
        val params = HashMap<String, String>()
        // A missing extra is sent as guildId "0".
        params["guildId"] = intent.getIntExtra("guildId",0).toString()
        (anchor_refresh_layout as HPageRefreshRecyclerLayout<AnchorList.Anchor>).initHttpInfo(
            "guild/anchor/list",
            AnchorList.Anchor::class.java,
            params
        )
        // Runs after initHttpInfo so the first request already has the path and guildId.
        anchor_refresh_layout.autoRefreshLayout()
    }

    private fun onItemLiveClick(
        activity: GuildAnchorListActivity,
        item: AnchorList.Anchor,
        v: View
    ) {
        val roomId = item.roomId
        // Enters the live room by the anchor's roomId.
        ScreenLinks.enterLiveRoom(activity, LiveStartConfigBuilder().apply { setRoomId(roomId) })
    }
    private fun onItemMainClick(
        activity: GuildAnchorListActivity,
        item: AnchorList.Anchor,
        v: View
    ) {
        // Despite the local name, this holds the anchor's userId, which UserMainActivity receives.
        val roomId = item.userId
    UserMainActivity.start(activity, roomId)
    }

    companion object {
        fun start(context: Context, guildId: Int) {
            // guildId travels as an Int extra and is read back with getIntExtra.
            context.startActivity(Intent(context, GuildAnchorListActivity::class.java).putExtra("guildId",guildId))
        }
    }

}
