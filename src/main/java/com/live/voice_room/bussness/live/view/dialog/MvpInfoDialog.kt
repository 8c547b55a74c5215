/*
 * Shows a bottom popup with the contribution total and, when present, the top contributor's
 * nickname and avatar from a HeartbeatProcessInfo. onCreate registers a listener with
 * LiveVoiceMarryManager and renders the info passed to the constructor. Each MVP change callback
 * renders the new info again, and onDismiss removes the listener. A reward button, shown only in
 * some manager states, closes the dialog and opens GiftNewDialog for the current room. Each render
 * also moves tv_mvp_desc's bottom constraint according to whether a contributor exists.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import ff.ViewClickUtil
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.lxj.xpopup.core.BottomPopupView
import image.ImageLoader
import com.lxj.xpopup.XPopup
import we.DensityUtils

/**
 *
 * 最大贡献榜
 */
class MvpInfoDialog(context: Context, private val heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) : BottomPopupView(context) {

    /**
     * Set in initView during onCreate and read in onDismiss for removal.
     */
    private lateinit var mListener: LiveVoiceMarryManager.MvpChangerListener

    companion object {
        fun show(context: Context?,heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
            // A null context returns without showing anything.
            if (context == null) return
            XPopup.Builder(context)
                .asCustom(MvpInfoDialog(context,heartbeatProcessInfo))
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The listener is registered first, then the first render uses the info passed to the
        // constructor.
        initView()
        setDataInfo(heartbeatProcessInfo)
    }

    private fun initView(){
        //打赏
        findViewById<AppCompatTextView>(R.id.tv_grab_throne).let { grabThroneTv ->
            ViewClickUtil.setClickListener(grabThroneTv) {
                // Closes this dialog before opening the gift dialog, so the two are not stacked.
                dismiss()
                GiftNewDialog.show(context, LiveRoomManager.getInstance().getRoomId())
            }
        }
         //MVP改变状态通知
         mListener = object : LiveVoiceMarryManager.MvpChangerListener {
             // The render uses the callback's info, while the constructor field keeps its first
             // value.
             override fun onMvpChanged(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
                 setDataInfo(heartbeatProcessInfo)
             }
         }
        // Each instance adds its own listener, which onDismiss removes.
        LiveVoiceMarryManager.getInstance().addMarryMvpChangerListener(mListener)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_mvp_info
    }

    override fun onDismiss() {
        super.onDismiss()
        LiveVoiceMarryManager.getInstance().removeMarryMvpChangerListener(mListener)
    }

    /**
     * 设置数据
     */
    private fun setDataInfo(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?){
        //仅在状态 0、1 时显示
        val showReward = LiveVoiceMarryManager.getInstance().getCurrState() == 0 || LiveVoiceMarryManager.getInstance().getCurrState() == 1
        // The state is read again on every render, so the button follows the manager state current
        // at each MVP change.
        findViewById<AppCompatTextView>(R.id.tv_grab_throne).visibility = if (showReward) View.VISIBLE else View.GONE
        // False when either the info or its heartbeatMvpInfo is null.
        val existMaxContribution = heartbeatProcessInfo?.heartbeatMvpInfo != null
        setViewBottomMargin(existMaxContribution)
        // A null info or a null total shows "0".
        findViewById<AppCompatTextView>(R.id.tv_mvp_num).text = heartbeatProcessInfo?.mvpGiveDiaTotal?.toString()?:"0"
        if (existMaxContribution){//有最大贡献榜
            //用户昵称
            findViewById<AppCompatTextView>(R.id.tv_desc).text = heartbeatProcessInfo!!.heartbeatMvpInfo!!.nickname
            // With a contributor, the amount views are hidden and the avatar view is shown.
            findViewById<HTextView>(R.id.tvAmount).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_amount).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_coid_bean).visibility = View.VISIBLE
            ImageLoader.loadImage(context, findViewById(R.id.iv_coid_bean), heartbeatProcessInfo!!.heartbeatMvpInfo!!.headimgUrl)
        }else{
            //无用户昵称
            findViewById<AppCompatTextView>(R.id.tv_desc).text = ""
            findViewById<HTextView>(R.id.tvAmount).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_amount).visibility = View.VISIBLE
            //隐藏头像
            findViewById<AppCompatImageView>(R.id.iv_coid_bean).visibility = View.GONE
        }
    }

    private fun setViewBottomMargin(existMaxContribution: Boolean){
        // Cloning copies the container's current constraints, so only this one connection changes.
        // The margin is 102dp with a contributor and 118dp without, converted to pixels.
        val set = ConstraintSet()
        set.clone(findViewById<HConstraintLayout>(R.id.view_container))
        set.connect(R.id.tv_mvp_desc,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,if (existMaxContribution) DensityUtils.dp2px(102F) else DensityUtils.dp2px(118F))
        // Writes the changed constraints back to the container.
        set.applyTo(findViewById<HConstraintLayout>(R.id.view_container))
    }

}
