package com.live.voice_room.bussness.user.anchorCenter.activity

import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import nk.StringUtils
import util.ClickGuard
import image.ImageLoader

/**
 * Binds one rank row. The activity supplies strings and image loading, and is the context for
 * opening a user's profile.
 */
class RankItemDataManager(
    private val layout: HPageRefreshRecyclerLayout<GuildRank.Rank>,
    private val activity: GuildRankNewActivity
) : HRefreshRecyclerLayout.TDataManager<GuildRank.Rank>() {

    override fun getItemLayoutId(): Int = R.layout.user_item_guild_rank

    override fun convert(holder: BaseViewHolder, item: GuildRank.Rank) {

        // Ranks 1 to 3 show a medal image and hide the number text; other ranks do the reverse.
        // Every branch sets both visibilities because rows are reused.
        when (item.rankNum) {
            1 -> {
                holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_1)
                holder.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                holder.getView<View>(R.id.tv_rank).visibility = View.GONE
            }

            2 -> {
                holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_2)
                holder.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                holder.getView<View>(R.id.tv_rank).visibility = View.GONE
            }

            3 -> {
                holder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.icon_rank_3)
                holder.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                holder.getView<View>(R.id.tv_rank).visibility = View.GONE
            }

            else -> {
                holder.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                holder.getView<View>(R.id.tv_rank).visibility = View.VISIBLE
                holder.setText(R.id.tv_rank, item.rankNum.toString())
            }
        }

        holder.setText(R.id.tv_cost, StringUtils.formatNumber(item.diamondNum))

        // mysteryFlag 2 hides the user: a placeholder avatar and name are shown, and the click
        // listener is cleared so a reused row cannot open a previous user's profile.
        if (item.mysteryFlag == 2) {
            ImageLoader.loadImage(
                layout.context,
                holder.getView<ImageView>(R.id.iv_head),
                R.mipmap.ic_mystery_man_avatar
            )
            holder.setText(R.id.tv_name, activity.getString(R.string.str_hide_person))
            holder.getView<ImageView>(R.id.iv_head).setOnClickListener(null)
        } else {
            ImageLoader.loadImage(
                activity,
                holder.getView<ImageView>(R.id.iv_head),
                item.headimgUrl
            )
            holder.setText(R.id.tv_name, item.nickname)
            holder.getView<ImageView>(R.id.iv_head)
                .setOnClickListener { v -> onAvatarClick(activity, item, v) }
        }

    }

    companion object {

        private fun onAvatarClick(
            activity: GuildRankNewActivity,
            item: GuildRank.Rank,
            view: View?
        ) {
            // Rapid repeat taps are ignored so the profile is not opened twice.
            if (ClickGuard.isFastClick()) {
                return
            }
            UserMainActivity.start(activity, item.userId)
        }
    }
}
