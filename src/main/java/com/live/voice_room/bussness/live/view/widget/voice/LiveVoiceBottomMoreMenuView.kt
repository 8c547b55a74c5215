package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.fengyou.books.R.id as IdResources
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MenuItem
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
// (live II issue) import com.live.voice_room.bussness.live.view.dialog.AdminListDialog
// (live II issue) import com.live.voice_room.bussness.live.view.dialog.BlackShutupDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAutoLinkerUpdateDialog
// (live I emoji issue) import com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceTitleEditDialog
import com.live.voice_room.bussness.live.view.dialog.RoomPasswordDialog
import com.live.voice_room.bussness.live.view.dialog.WelcomeEditDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.LiveVideoOpenRoomTypeDialog
import gh.LiveRoomSwitchGate
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import app.live.dialog.LiveTipsDialogs
import engine.AudioEngine
import com.hray.library.util.http.HttpObserver
import we.DensityUtils
import we.ToastUtils

class LiveVoiceBottomMoreMenuView : RecyclerView {

    private lateinit var itemList: MutableList<MenuItem>
    private lateinit var adapter: BaseQuickAdapter<MenuItem, BaseViewHolder>
    /**
     * This must be assigned before any item calls hideThis, or the lateinit access throws.
     */
    lateinit var listener: OnHideListener

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so initView runs exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        setPaddingRelative(0, DensityUtils.dp2px(30f), 0, 0)
        // Five items per row, under a 30dp top padding.
        setLayoutManager(GridLayoutManager(context, 5))
        adapter = MenuAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                onClickItem(adapter.data[position] as MenuItem)
            }
        }
        // The list reflects the roles at construction time. showMenuItemList rebuilds it to pick
        // up later role or setting changes.
        itemList = getMenuItemList()
        setAdapter(adapter)
    }

    private fun cleanRoomHeart() {
        // The view must sit in an AppCompatActivity context, or this cast throws.
        LiveTipsDialogs.showCountZero((context as AppCompatActivity).supportFragmentManager) { checked ->
            if (checked == 1) {
                LiveApi.getInstance().cleanLiveHeart(LiveRoomManager.get().roomId)
                    ?.`as`(RxLifecycleUtils.bindLifecycle())
                    ?.subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                        override fun onSuccess(data: Any?) {
                            ToastUtils.show(context.getString(R.string.count_zero_success))
                        }

                        override fun onError(t: HttpErrorException) {
                            // Failures are ignored here
                        }
                    })
            }
        }
    }

    private fun roomPasswordClick() {
        // isPassword is read from LiveSettingManager on every call. With no password, one can be
        // set unless a PK is running. With a password, confirming sends the same request with an
        // empty password.
        if (!isPassword) {
            if (LiveAnchorPkManager.get().isPkState) {
                ToastUtils.show(context.getString(R.string.pk_not_password))
                return
            }
            RoomPasswordDialog.show(context, 0, object : RoomPasswordDialog.OnPasswordListener {
                override fun onPasswordConfirmed(password: String, `val`: Int) {
                    // The dialog was opened with 0, and only that value leads to a request.
                    if (`val` == 0) {
                        anchorRoomPassword(password)
                    }
                }
            })
        } else {
            val builder = TipsDialog.Builder()
                .setContent(context.getString(R.string.unlock_password_info))
                .addButton(context.getString(R.string.cancel))
                .addButton(context.getString(R.string.determine))
            // Buttons were added as cancel, then determine, so index 1 is determine.
            builder.show((context as AppCompatActivity).supportFragmentManager)
                .setOnBtnClickListener { checked ->
                    if (checked == 1) {
                        anchorRoomPassword("")
                    }
                }
        }
    }

    private fun anchorRoomPassword(password: String) {
        LiveApi.getInstance().roomPassword(LiveRoomManager.get().roomId, password)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(AnchorPasswordObserver(password, this))
    }

    /**
     * The listener is always told when the menu is hidden this way, which lets its host react.
     */
    fun hideThis() {
        visibility = GONE
        listener.onHide()
    }

    private fun onClickItem(item: MenuItem) {
        // Ids here match those built in getMenuItemList. Ids 0, 2, 5 and 12 leave the menu open.
        // The others hide it first, which needs listener to be set.
        when (item.id) {
            0 -> {  //房间密码
                roomPasswordClick()
            }
            1 -> {  //标题
                hideThis()
                LiveVoiceTitleEditDialog.show(context)
            }
            2 -> {   //音效
                // hasVoice is true while remote audio is not muted, so this click mutes it. For
                // example, videoAudienceLocalMute false gives muteRemoteAudio(true), the flag
                // becomes true, and the "has close sound" toast shows.
                val hasVoice = !LiveSettingManager.get().videoAudienceLocalMute
                AudioEngine.muteRemoteAudio(hasVoice)
                LiveSettingManager.get().videoAudienceLocalMute = hasVoice
                // The list is rebuilt so that item 2 picks up the new mute flag as its select
                // state, and the view stays visible.
                showMenuItemList()
                ToastUtils.show(if (hasVoice) R.string.str_has_close_sound else R.string.str_has_open_sound)
            }
            3 -> {   //管理员
                hideThis()
                // (live II issue) AdminListDialog.show(context)
            }
            5 -> {   // 清零
                cleanRoomHeart()
            }
            6 -> {
                hideThis()
            }
            9 -> {
                hideThis()
                ShareMobDialog.show(context)
            }
            10 -> {
                hideThis()
                WelcomeEditDialog.show(context)
            }
            4 -> {
                hideThis()
                // (live II issue) BlackShutupDialog.show(context)
            }
            11 -> {
                hideThis()
                // (live I emoji issue) LiveVoiceEmojiNewDialog.show(context)
            }
            12 -> {
                LiveVoiceAutoLinkerUpdateDialog.show13(context)
            }
            13 -> {
                hideThis()
                LiveVideoOpenRoomTypeDialog.show(context, true, LiveRoomSwitchGate.instance.getRoomInfo())
            }
        }
    }

    private fun getMenuItemList(): MutableList<MenuItem> {
        val list: MutableList<MenuItem>
        // The manager check comes before the anchor check, so the manager menu wins when both
        // flags are set.
        if (LiveRoomManager.get().isManager) {
            // A manager who is also a linker gets the voice and emoji items as well.
            if (LiveVoiceLinkerManager.get().isLinker) {
                list = mutableListOf(
                    MenuItem(5, context.getString(R.string.count_zero), R.mipmap.live_icon_count_zero, false),
                    MenuItem(2, context.getString(R.string.voice), context.getString(R.string.voice), R.mipmap.live_liveroom_ic_yl_on, R.mipmap.live_liveroom_ic_yl_off, LiveSettingManager.get().videoAudienceLocalMute),
                    MenuItem(11, context.getString(R.string.emoji), R.mipmap.live_emoji, false))
            } else {
                list = mutableListOf(
                    MenuItem(5, context.getString(R.string.count_zero), R.mipmap.live_icon_count_zero, false)
                )
            }
        } else if (LiveRoomManager.get().isAnchor) {
            list = mutableListOf(
                MenuItem(0, context.getString(R.string.room_set_password), context.getString(R.string.room_unlock_password), R.mipmap.spf_yss_fjss_ic, R.mipmap.spf_wss_fjss_ic, isPassword), // password first.
                MenuItem(1, context.getString(R.string.title), R.mipmap.ylf_gd_biaoti_icon, false),
                MenuItem(2, context.getString(R.string.voice), context.getString(R.string.voice), R.mipmap.live_liveroom_ic_yl_on, R.mipmap.live_liveroom_ic_yl_off, LiveSettingManager.get().videoAudienceLocalMute),
                MenuItem(3, context.getString(R.string.admin), R.mipmap.live_icon_video_control, false),
                MenuItem(5, context.getString(R.string.count_zero), R.mipmap.live_icon_count_zero, false),
                MenuItem(4, context.getString(R.string.str_shut_up_or_black), R.mipmap.live_icon_video_black_list, false),
                MenuItem(10, context.getString(R.string.str_welcome), R.mipmap.ic_anchor_hi, false),
                MenuItem(11, context.getString(R.string.emoji), R.mipmap.live_emoji, false)
            )
            // The linker setting item is offered only outside voice marry rooms.
            if (!LiveRoomManager.get().isVoiceMarryRoom) {
                list.add(
                    MenuItem(12, context.getString(R.string.room_linker_setting), R.mipmap.live_hold_connect_linker, false)
                )
            }
            // The room's entry type (open or password, free or paid, price).
            list.add(MenuItem(13, context.getString(R.string.str_room_type_setting), R.mipmap.spf_wss_fjss_ic, false))
        } else {
            list = mutableListOf(
                MenuItem(2, context.getString(R.string.voice), context.getString(R.string.voice), R.mipmap.live_liveroom_ic_yl_on, R.mipmap.live_liveroom_ic_yl_off, LiveSettingManager.get().videoAudienceLocalMute),
                MenuItem(11, context.getString(R.string.emoji), R.mipmap.live_emoji, false)
            )
        }

        // In a voice marry room the count-zero item (id 5) is dropped. The method returns straight
        // after the remove, so the forEach never goes on over the list it just changed. Only the
        // first id 5 is removed, and each branch adds at most one.
        if (LiveRoomManager.get().isVoiceMarryRoom) {
            list.forEach {
                if (it.id == 5) {
                    list.remove(it)
                    return list
                }
            }
        }
        return list

    }

    private val isPassword: Boolean
        get() = LiveSettingManager.get().isRoomPassword


    fun showMenuItemList() {
        visibility = VISIBLE
        itemList = getMenuItemList()
        adapter.setList(itemList)
    }

    private class MenuAdapter : BaseQuickAdapter<MenuItem, BaseViewHolder>(R.layout.item_live_menu) {

        override fun convert(helper: BaseViewHolder, item: MenuItem) {
            // When select is true, the "Pre" title and image are shown; otherwise the plain ones
            // are.
            if (item.select) {
                helper.setText(IdResources.menuTv, item.titlePre)
                helper.getView<ImageView>(IdResources.menuImg).setImageResource((item.imgResourcePre))
            } else {
                helper.setText(IdResources.menuTv, item.title)
                helper.getView<ImageView>(IdResources.menuImg).setImageResource((item.imgResource))
            }
        }
    }

    interface OnHideListener {
        fun onHide()
    }
}
