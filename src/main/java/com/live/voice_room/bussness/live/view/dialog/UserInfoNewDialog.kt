/*
 * Shows another user's profile card as a bottom popup in a live voice room and offers follow,
 * friend, report, copy-ID, home-page and gift actions from it. The companion show builds the popup
 * with userId already set. onCreate then runs initView, which decides from the room host and the
 * link list whether the gift button appears. It then runs getUserInfo, whose result is stored in
 * userInfo and drawn by showUserInfo. Clicks and the follow/friend requests read that stored
 * userInfo and the shared userId, and follow requests change userInfo.isAttention locally before
 * redrawing the follow button.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.spans.SpanFactory

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.AddFriendVerifyDialog
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.event.AttentionBus
import com.lxj.xpopup.core.BottomPopupView

import org.greenrobot.eventbus.EventBus

import nk.StringUtils
import nk.UserSession

import com.lxj.xpopup.XPopup

import we.DensityUtils
import we.KeyboardUtils
import we.ToastUtils

import image.ImageLoader

import ff.ViewClickUtil
import api.ApiHolder
import androidx.core.content.ContextCompat
import com.hray.library.util.http.HttpObserver

class UserInfoNewDialog(context: Context) : BottomPopupView(context),
    View.OnClickListener {

    /**
     * Stays 0 until the companion show assigns it inside apply, which happens before the popup is
     * shown, so onCreate already sees the real id.
     */
    private var userId: Long = 0
    /**
     * Null until the profile request succeeds; the click branches and helpers that need it return
     * early while it is null.
     */
    private var userInfo: UserInfo? = null
    /**
     * Set in initView and read later by the profile callback, so initView must run before
     * getUserInfo.
     */
    private var isShowGiftView = false
    private var isShowGift = false

    private fun getUserInfo() {
        UserApi.getInstance().getUserInfo(userId, true, 1,1)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<UserInfo>() {
                override fun onSuccess(userInfo: UserInfo) {
                    // Stored before showUserInfo runs because showMedalTv and showAttentionUI read
                    // this field and return at once while it is null.
                    this@UserInfoNewDialog.userInfo = userInfo
                    showUserInfo(userInfo)
                    // For a user where isThisAppUser is false, a card with the gift button keeps
                    // only that button by hiding the three action views; without the gift button
                    // the whole bottom row is made invisible, so it still takes up its space.
                    if (!userInfo.isThisAppUser) {
                        if (isShowGiftView) {
                            findViewById<View>(R.id.attentionTv).visibility = View.GONE
                            findViewById<View>(R.id.friendTv).visibility = View.GONE
                            findViewById<View>(R.id.mainPagerTv).visibility = View.GONE
                        } else findViewById<View>(R.id.llBottom).visibility = View.INVISIBLE
                    }
                }

                override fun onError(e: HttpErrorException) {
                    when (e.code) {
                        // 7: the user has been banned
                        7 -> {
                            ToastUtils.show(R.string.str_other_user_banned2)
                            // The safe call skips the delayed dismiss if the name view is not
                            // found; otherwise the dialog closes one second after the toast, so
                            // the message is seen first.
                            findViewById<RedNameTextView>(R.id.userNameTv)?.postDelayed({
                                this@UserInfoNewDialog.dismiss()
                            }, 1000)
                        }
                    }
                }
            })
    }

    private fun initView() {
        ViewClickUtil.setClickListener(findViewById(R.id.userIdView), this)
        ViewClickUtil.setClickListener(findViewById(R.id.mainPagerTv), this)
        ViewClickUtil.setClickListener(findViewById(R.id.attentionTv), this)
        ViewClickUtil.setClickListener(findViewById(R.id.friendTv), this)
        ViewClickUtil.setClickListener(findViewById(R.id.tv_report2), this)
        ViewClickUtil.setClickListener(findViewById(R.id.iv_gift), this)


        // The gift button is shown when the viewed user is the room's live host or appears
        // anywhere in the voice link list.
        val roomInfo = LiveRoomManager.getInstance().roomInfo
        if (roomInfo != null && roomInfo.liveUserInfo != null && roomInfo.liveUserInfo!!.userId == userId) {
            isShowGiftView = true
        } else {
            val linkerList = LiveVoiceLinkerManager.getInstance().linerList
            for (info in linkerList) {
                if (info.userId == userId) {
                    isShowGiftView = true
                }
            }
        }
        // Viewing oneself turns the gift button off even when one is host or linked.
        if (isShowGiftView && userId == UserSession.getUserId()){
            isShowGiftView = false
        }

        findViewById<View>(R.id.iv_gift).visibility = if (isShowGiftView) View.VISIBLE else View.GONE
        if (isShowGiftView){
            // The gift image is loaded only when the button is visible.
            ImageLoader.loadImage(context,findViewById<HImageView>(R.id.iv_gift),R.mipmap.gift_btn2)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.userIdView -> {
                val userInfo = this.userInfo ?: return
                // Both branches give numId: with id 5 and numId 8 it copies 8, and with both equal
                // to 5 it copies 5.
                val id = if (userInfo.id != userInfo.numId) userInfo.numId else userInfo.id
                KeyboardUtils.copyToClipboard(context, "$id")
                ToastUtils.show(context.getString(R.string.copy_suc))
            }

            R.id.mainPagerTv -> {
                UserMainActivity.startWithId(context, userId)
                dismiss()
            }

            R.id.attentionTv -> {
                val userInfo = this.userInfo ?: return
                // Following oneself is ignored; attention() itself chooses between follow and
                // unfollow.
                if (UserSession.getUserId() != userInfo.id)
                    attention()
            }

            R.id.friendTv -> {
                val userInfo = this.userInfo ?: return
                // When isBuddy is 1 the chat opens and the card is dismissed below. Otherwise the
                // verify dialog is shown and the early return keeps this card open; addFriend runs
                // only once the user confirms a message.
                if (userInfo.isBuddy == 1) {
                    ChatDialog.startChat(context, userId.toString(), userInfo.nickname.orEmpty())
                } else {
                    val context = this.context
                    AddFriendVerifyDialog.show(context,
                        object : AddFriendVerifyDialog.OnVerifySendListener {
                            override fun onVerifyConfirmed(msg: String) {
                                addFriend(msg)
                            }
                        })
                    return
                }
                dismiss()

            }

            R.id.tv_report2 -> {  // 使用用户id举报
                val context = context
                ItemDialog.show(context,
                    ItemDialog.Presets.getReportOptions(),
                    object : ItemDialog.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // Report types on the server side start at 1, so the first option at
                            // position 0 is sent as 1.
                            UserApi.getInstance().userReport(userId, position + 1)
                                .`as`(RxLifecycleUtils.bindLifecycle())
                                .subscribe(
                                    ReportCallback(this@UserInfoNewDialog,
                                        HttpObserver.ApiObserverOptions().setShowError(false)))
                        }
                    })
            }

            R.id.iv_gift -> {
                val userInfo = this.userInfo ?: return
                // The card is dismissed first so the gift dialog for the current room opens on its
                // own, addressed to the viewed user's id.
                dismiss()
                LiveRoomManager.getInstance().roomId.let {
                    GiftNewDialog.showGiftDialogForUser(context, it,
                        userInfo.headimgUrl.orEmpty(),
                        userInfo.nickname.orEmpty(),
                        userInfo.id
                    )
                }


            }
        }
    }


    /**
     * Returning the screen width lets the bottom popup stretch across the whole screen.
     */
    override fun getMaxWidth(): Int {
        return DensityUtils.screenWidth()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_info
    }

    /**
     * Order matters: initView sets isShowGiftView, which the profile response handler reads.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        getUserInfo()
    }

    private fun showUserInfo(userInfo: UserInfo) {
        // An empty nickname or one equal to the visitor string shows the visitor label and an
        // unselected ID view. Otherwise the ID view is selected, and the name is marked, whenever
        // id differs from numId.
        if (TextUtils.isEmpty(userInfo.nickname) || userInfo.nickname == context.getString(R.string.visitor)) {
            findViewById<RedNameTextView>(R.id.userNameTv).setRedName(context.getString(R.string.visitor),
                false)
            findViewById<RedNameTextView>(R.id.id_tv).setRedId(
                userInfo.id,
                ""
            )
            findViewById<View>(R.id.userIdView).isSelected = false
        } else {
            findViewById<View>(R.id.userIdView).isSelected = userInfo.id != userInfo.numId
            findViewById<RedNameTextView>(R.id.userNameTv).setRedName(
                userInfo.nickname,
                userInfo.id != userInfo.numId
            )
            findViewById<RedNameTextView>(R.id.id_tv).setRedId(
                "ID:${userInfo.numId}",
                userInfo.liangTypeIcon
            )
        }

        val userSex = findViewById<HTextView>(R.id.tv_sex)
        userSex.text = userInfo.age.toString()
        // Only sex values 1 and 2 get a drawable, set to its intrinsic size so
        // setCompoundDrawablesRelative can draw it; the enabled state differs between the two. Any
        // other value leaves the drawable and enabled state as they were.
        if (userInfo.sex == 1) {
            val drawable: Drawable = ContextCompat.getDrawable(context, R.mipmap.icon_man)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            userSex.setCompoundDrawablesRelative(drawable, null, null, null)
            userSex.isEnabled = true
        } else if (userInfo.sex == 2) {
            val drawable: Drawable = ContextCompat.getDrawable(context, R.mipmap.sq_lady)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            userSex.setCompoundDrawablesRelative(drawable, null, null, null)
            userSex.isEnabled = false
        }
        findViewById<TextView>(R.id.tv_signature).text =
            if (userInfo.personalSign != null && userInfo.personalSign.trim() != "") userInfo.personalSign else context.getString(
                R.string.default_sign)

        showMedalTv()

        showAttentionUI()

        findViewById<HImageView>(R.id.friendTv).setImageResource(if (userInfo.isBuddy == 1) R.mipmap.ic_user_chat else R.mipmap.ic_user_add_friend)

        // The noble layout is used only when nobleLevel is above 0 and the card status is 1. Types
        // 2 to 5 each set their own title and background and return, which skips the default
        // background at the end. For example, type 3 sets the hj pair and returns, while another
        // type falls through to the default background.
        if (StringUtils.nobleLevel(userInfo.nobleType) > 0 && userInfo.nobleConfig.cardStatus == 1) {
            findViewById<HTextView>(R.id.time).visibility = View.GONE
            findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(null,
                 userInfo.singleHeadUrl)

            findViewById<ImageView>(R.id.by_title).visibility = View.VISIBLE
            when (userInfo.nobleType) {
                2 -> {
                    findViewById<ImageView>(R.id.by_title).setImageResource(R.mipmap.ic_user_card_by_title)
                    findViewById<ImageView>(R.id.iv_by_bg).setImageResource(R.mipmap.ic_user_card_by_bg)
                    return
                }
                3 -> {
                    findViewById<ImageView>(R.id.by_title).setImageResource(R.mipmap.ic_user_card_hj_title)
                    findViewById<ImageView>(R.id.iv_by_bg).setImageResource(R.mipmap.ic_user_card_hj_bg)
                    return
                }
                4 -> {
                    findViewById<ImageView>(R.id.by_title).setImageResource(R.mipmap.ic_user_card_bj_title)
                    findViewById<ImageView>(R.id.iv_by_bg).setImageResource(R.mipmap.ic_user_card_bj_bg)
                    return
                }
                5 -> {
                    findViewById<ImageView>(R.id.by_title).setImageResource(R.mipmap.ic_user_card_zs_title)
                    findViewById<ImageView>(R.id.iv_by_bg).setImageResource(R.mipmap.ic_user_card_zs_bg)
                    return
                }
                else -> {}
            }
        } else {
            // The time view is hidden only while the headimgInfo expiry time is not yet past;
            // otherwise it keeps its layout visibility.
            if (userInfo.headimgInfo != null && userInfo.headimgInfo!!.expiredTime >= System.currentTimeMillis()) {
                findViewById<HTextView>(R.id.time).visibility = View.GONE
            }
            findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(userInfo.headimgInfo,
                 userInfo.singleHeadUrl)
        }

        // Reached by the non-noble branch and by noble types outside 2 to 5.
        findViewById<ImageView>(R.id.iv_by_bg).setImageResource(R.mipmap.ic_user_card_def_bg)

    }

    private fun showAttentionUI() {
        if (userInfo == null)
            return
        // One's own profile, or one already followed (isAttention 1), shows the follow image
        // unselected; all other cases show the unfollow image selected.
        if (UserSession.getUserId() == userInfo?.id || userInfo?.isAttention ==1){
            findViewById<HImageView>(R.id.attentionTv).setImageResource(R.mipmap.ic_user_follow)
            findViewById<HImageView>(R.id.attentionTv).setSelected(false)
        }
        else{
            findViewById<HImageView>(R.id.attentionTv).setImageResource(R.mipmap.ic_user_unfollow)
            findViewById<HImageView>(R.id.attentionTv).setSelected(true)
        }
    }

    private fun showMedalTv() {
        if (userInfo == null)
            return
        // one "*" placeholder per span is inserted before this space
        val fakeSpace = StringBuffer(" ")
        // The list starts with the medal and wealth-level spans, then gains a charm span only when
        // charmLevel is above 0, and a platform-level span in every case.
        val spans: MutableList<ReplacementSpan> = SpanFactory.createLevelSpans(context,
            userInfo?.userMedal,
            userInfo?.wealthLevel!!,
            0,
            isSmallStyle = false,
            isNewUser = true,
            hasRightMargin = false)
        if ((userInfo?.charmLevel ?: 0) > 0) {
            val span = SpanFactory.getCharmLevelSpan(context, userInfo?.charmLevel!!, true)!!
            spans.add(span)
        }
        val span = SpanFactory.getPlatformLevelSpan(context, userInfo?.platformLevel!!, true)!!
        spans.add(span)
        // One "*" is prepended per span, so three spans give "*** ". Each span then replaces the
        // single character at its index, and the trailing space is left unspanned.
        for (i in spans) {
            fakeSpace.insert(0, "*")
        }
        val spannableString = SpannableString(fakeSpace)
        for ((i, span1) in spans.withIndex()) {
            spannableString.setSpan(span1, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_medal).text = spannableString
    }

    private fun attention() {
        val userInfo = this.userInfo ?: return
        val api = UserApi.getInstance()
        // isAttention 1 sends an unfollow and anything else a follow, so repeated taps toggle once
        // each reply has updated the local flag.
        if (userInfo?.isAttention == 1) {
            api.cancelAttention(userId)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object :
                    HttpObserver<Any>(HttpObserver.ApiObserverOptions().setShowLoading(false)) {
                    override fun onSuccess(data: Any) {
                        // The local flag is changed before redrawing, because showAttentionUI
                        // decides the image from it; the bus event carries the user id and the new
                        // state.
                        this@UserInfoNewDialog.userInfo?.isAttention = 0
                        showAttentionUI()
                        EventBus.getDefault().post(AttentionBus(userId, false))
                        ToastUtils.show(R.string.attention_cancel_suc)
                    }

                    // A failed unfollow leaves the flag and button as they were.
                    override fun onError(e: HttpErrorException) {
                    }
                })
        } else {
            // The follow request also carries the current room id.
            api.addAttention(userId, LiveRoomManager.getInstance().roomId)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object :
                    HttpObserver<Any>(HttpObserver.ApiObserverOptions().setShowLoading(false)) {
                    override fun onSuccess(data: Any) {
                        this@UserInfoNewDialog.userInfo?.isAttention = 1
                        showAttentionUI()
                        EventBus.getDefault().post(AttentionBus(userId, true))
                        ToastUtils.show(R.string.attention_success)
                    }

                    // A failed follow leaves the flag and button unchanged.
                    override fun onError(e: HttpErrorException) {
                    }
                })
        }
    }

    private fun addFriend(msg: String) {
        ApiHolder.getInstance().addFriend(userId, msg)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(data: Any) {
                    // Only success gives feedback; the friendship state and button image are not
                    // changed here.
                    ToastUtils.show(context.getString(R.string.request_friend))
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

    companion object {

        /**
         * Nothing is shown for one's own id, for a null or non-Activity context, or for a
         * destroyed Activity. isShowGift is stored on the dialog, and isDestroyOnDismiss(true)
         * lets each dismiss release the popup, so each call builds a fresh one.
         */
        fun show(context: Context?, userId: Long, isShowGift: Boolean) {
            if (userId == UserSession.getUserId())
                return
            if (context !is Activity) {
                return
            }
            if (context.isDestroyed)
                return
            val dialog = UserInfoNewDialog(context).apply {
                this.userId = userId
                this.isShowGift = isShowGift
            }
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(dialog)
                .show()
        }
    }
}
