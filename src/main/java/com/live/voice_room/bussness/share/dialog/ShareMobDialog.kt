/*
 * A bottom sheet for sharing the current live room. It reads the room name, cover and anchor id
 * from LiveRoomManager, requests the share URL from ShareApi, and lists platform entries in a
 * horizontal RecyclerView backed by ShareItemAdapter. A tapped entry is routed by its
 * sharePlatformType string to a clipboard copy, the in-app friend picker, or a UMeng share through
 * ShareHelper. Because the URL arrives asynchronously after the dialog opens, the copy and
 * platform paths first pass checkShareReady. The dialog is also the UMShareListener, preparing and
 * releasing CacheManager around platform shares, and it closes itself on a successful ShareEven
 * from EventBus.
 */
package com.live.voice_room.bussness.share.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cache.CacheManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.share.api.ShareApi
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.hray.library.util.http.HttpObserver
import java.io.File
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.dialog_share.rvShare
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sharing.ShareHelper
import stack.ActivityStack
import util.ClickGuard
import we.KeyboardUtils
import we.ToastUtils

class ShareMobDialog : BaseDialogFragment(), UMShareListener {

    private var roomName: String? = null
    private var coverUrl: String? = null
    private var anchorId: Long? = null
    private var shareUrl: String? = null
    private var shareDescription: String? = null
    /**
     * Replaced as a whole by loadShareInfo, which must run before setupRecyclerView hands this
     * list to the adapter.
     */
    private var shareItems: MutableList<SharePlatformItem> = mutableListOf()

    /**
     * Read by shareToPlatform: an existing file is shared as an image, while null or a missing
     * file falls back to shareWeb.
     */
    private var shareImageFile: File? = null
    /**
     * True from the start of the URL request until onError or onSuccess. It only decides which
     * toast checkShareReady shows.
     */
    private var isUrlLoading: Boolean = false
    /**
     * Message from the last failed URL request. If it is null, checkShareReady falls back to the
     * loading text.
     */
    private var shareUrlError: String? = null

    companion object {
        /**
         * Uses the class simple name as the fragment tag.
         */
        fun show(context: Context) {
            ShareMobDialog().showDialog(context, ShareMobDialog::class.java.simpleName)
        }
    }

    override fun isFullWidth(): Boolean = true

    /**
     * Full screen width, with height wrapping the share row.
     */
    override fun initWindow() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun getLayoutId(): Int = R.layout.dialog_share

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        // Paired with the unregister in onDestroy; without it, onDismiss never receives ShareEven.
        EventBus.getDefault().register(this)

        // Order matters: loadShareInfo fills shareItems before setupRecyclerView reads them.
        // fetchShareUrl only starts the request, and shareUrl stays null until it answers.
        loadShareInfo()
        fetchShareUrl()

        setupRecyclerView()
    }

    @SuppressLint("AutoDispose")
    private fun prepareShare() {


    }


    private fun loadShareInfo() {
        val anchorInfo = LiveRoomManager.getInstance().currAnchorInfo
        roomName = anchorInfo?.roomName
        coverUrl = anchorInfo?.coverImg
        anchorId = anchorInfo?.id
        shareDescription = getString(R.string.share_to_app_description)

        val copyLink = getString(R.string.share_cope_link)
        val shareFriend = getString(R.string.share_friend)


        shareItems = mutableListOf(
            SharePlatformItem(
                itemText = copyLink,
                itemImg = R.mipmap.icon_share_link,
                sharePlatformType = "SHARE_COPE",
                shareType = 4
            ),
            SharePlatformItem(
                itemText = shareFriend,
                itemImg = R.mipmap.icon_share_friend,
                sharePlatformType = "SHARE_FRIEND",
                shareType = 4
            )
        )
    }

    /**
     * 获取分享链接
     */
    private fun fetchShareUrl() {
        // The flag is cleared on both outcomes. After a failure, checkShareReady therefore
        // switches from the loading text to shareUrlError.
        isUrlLoading = true
        ShareApi.getInstance().getShareURL(LiveRoomManager.getInstance().roomId.toString())
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                override fun onError(e: HttpErrorException?) {
                    isUrlLoading = false
                    shareUrlError = e?.message
                }

                override fun onSuccess(json: String?) {
                    isUrlLoading = false
                    // The response is a JSON object whose shareURL field becomes shareUrl. If that
                    // field is absent, shareUrl stays null and checkShareReady keeps blocking the
                    // copy and platform shares.
                    val resultJSON = JSON.parseObject(json)
                    shareUrl = resultJSON.getString("shareURL")
                }
            })
    }


    private fun setupRecyclerView() {
        rvShare.apply {
            isHorizontalFadingEdgeEnabled = true
            // A 120 px fade at the horizontal edges hints that the row can scroll.
            setFadingEdgeLength(120)
            layoutManager = LinearLayoutManager(
                this@ShareMobDialog.context,
                RecyclerView.HORIZONTAL,
                false
            )
        }

        val adapter = ShareItemAdapter().apply {

            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                    // A tap is dropped when ClickGuard reports a fast click for the 1000 window.
                    if (ClickGuard.isFastClick(1000)) return
                    // Entries that are not a SharePlatformItem are ignored.
                    val item =(adapter.getItem(position) as? SharePlatformItem ?: return)
                    handleShareClick(item.sharePlatformType, item.shareType)
                }
            })
            setList(shareItems)
        }

        rvShare.adapter = adapter
    }

    /**
     * 处理点击事件
     */
    private fun handleShareClick(sharePlatformType: String, shareType: Int) {
        // Matching uses SHARE_MEDIA enum names, so an item reaches shareToPlatform only if its
        // sharePlatformType equals a name such as WEIXIN or QQ; platform is reassigned in each of
        // those branches.
        var platform = SHARE_MEDIA.WEIXIN
        when (sharePlatformType) {
            SHARE_MEDIA.WEIXIN.name -> {
                platform = SHARE_MEDIA.WEIXIN
                shareToPlatform(platform)
            }

            SHARE_MEDIA.WEIXIN_CIRCLE.name -> {
                platform = SHARE_MEDIA.WEIXIN_CIRCLE
                shareToPlatform(platform)
            }

            SHARE_MEDIA.QQ.name -> {
                platform = SHARE_MEDIA.QQ
                shareToPlatform(platform)
            }

            SHARE_MEDIA.QZONE.name -> {
                platform = SHARE_MEDIA.QZONE
                shareToPlatform(platform)
            }

            "SHARE_COPE" -> {
                // checkShareReady returns true when the URL is still missing, after showing a
                // toast. In that case nothing is copied and the dialog stays open.
                if (checkShareReady()) return
                // Only shareType 4 copies text, with shareUrl formatted into the link description
                // string; the copied toast and dismiss follow either way.
                if (shareType == 4) {
                    KeyboardUtils.copyToClipboard(
                        context,
                        getString(R.string.share_to_app_link_description, shareUrl)
                    )
                }
                prepareShare()
                ToastUtils.show(getString(R.string.copied))
                dismiss()
            }

            "SHARE_FRIEND" -> {
                // The friend path does not wait for shareUrl; it opens SharePersonListDialog and
                // closes this dialog.
                prepareShare()
                //站内分享
                SharePersonListDialog.show(requireContext())
                dismiss()
            }
        }
    }

    private fun shareToPlatform(platform: SHARE_MEDIA) {
        // Stops with a toast when the target app is not installed, before the URL is checked.
        if (!UMShareAPI.get(context)
                .isInstall(activity, platform)
        ) {
            ToastUtils.show(getString(R.string.share_not_install_app))
            return
        }

        if (checkShareReady()) {
            return
        }

        prepareShare()

        // 使用已生成的分享图片
        val shareHelper = ShareHelper
        // The current activity from ActivityStack is handed to ShareHelper; the !! throws if the
        // stack has none.
        val activity = ActivityStack.getInstance().currentActivity()!!

        // An existing image file takes priority: shareImage sends it with the URL plus a trailing
        // question mark, so a link ending in /room/5 is sent as /room/5?, and the method returns.
        // Otherwise shareWeb sends the cover URL instead of the image.
        shareImageFile?.let {
            if (it.exists()) {
                // 使用生成的图片分享
                shareHelper.shareImage(
                    activity,
                    roomName,
                    shareDescription!!,
                    shareImageFile!!,
                    shareUrl!! + "?",
                    platform,
                    this
                )

                return
            }
        }

        // 如果图片未生成完成，使用原来的方式
        shareHelper.shareWeb(
            activity,
            roomName,
            shareDescription!!,
            coverUrl, shareUrl!! + "?",
            platform,
            this
        )
    }

    /**
     * CacheManager is prepared only for platforms other than WEIXIN and WEIXIN_CIRCLE.
     */
    override fun onStart(share_media: SHARE_MEDIA) {
        if (share_media != SHARE_MEDIA.WEIXIN && share_media != SHARE_MEDIA.WEIXIN_CIRCLE) {
            CacheManager.getInstance().prepare()
        }
    }

    /**
     * Result, error and cancel all release the cache, but only a result closes the dialog. After
     * an error or cancel, the user can pick a platform again.
     */
    override fun onResult(share_media: SHARE_MEDIA) {
        CacheManager.getInstance().release()
        dismiss()
    }

    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        CacheManager.getInstance().release()
    }

    override fun onCancel(share_media: SHARE_MEDIA) {
        CacheManager.getInstance().release()
    }

    /**
     * Returns true, meaning the caller must stop, when shareUrl is null or empty. While the
     * request runs the toast shows the loading text; otherwise it shows the stored error, or the
     * loading text when there is no error message.
     */
    private fun checkShareReady(): Boolean {
        if (shareUrl.isNullOrEmpty()) {
            ToastUtils.show(
                if (isUrlLoading) getString(R.string.share_url_running)
                else shareUrlError ?: getString(R.string.share_url_running)
            )
            return true
        }
        return false
    }


    /**
     * Called on the main thread. A ShareEven with isShareSuccess false is ignored and the dialog
     * stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(shareEven: ShareEven) {
        if (shareEven.isShareSuccess) {
            ToastUtils.show(getString(R.string.share_success))
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // 分享平台项数据类
    data class SharePlatformItem(
        val itemText: String,
        val itemImg: Int,
        val sharePlatformType: String,
        val shareType: Int,
    )

    // 分享事件类
    data class ShareEven(var isShareSuccess: Boolean)
}
