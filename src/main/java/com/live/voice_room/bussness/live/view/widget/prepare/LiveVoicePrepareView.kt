/*
 * Shows the voice-live preparation screen: the room title, a cover image that must pass review, a
 * grid of category labels, a notify-fans toggle, the live-protocol agreement and the start button.
 * The cover flow runs pickImg, then uploadCoverToServer, then updateCover, which marks the cover
 * as in review; the host later reports the review result through reviewCover. Cover state lives in
 * isUpdateCover, currUploadCover, currPassCover and coverPath, and the room data comes from
 * LiveRoomManager. onClick checks the agreement, title, cover and cover shape before startLive
 * sends the start request. showCoverGuideView starts a chain of three guide overlays that ends
 * early once a step reports a skip.
 */
package com.live.voice_room.bussness.live.view.widget.prepare

import nk.UserSession
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gk.ApiClient
import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.AnchorBanTipDialog
import com.live.voice_room.bussness.live.view.fragment.LivePrepareFragment
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.data.UserUploadPhotoApi
import com.live.voice_room.main.data.bean.Label
import com.luck.picture.lib.entity.LocalMedia
import com.vlive.module_common_business.upload.FileUploadUtil
import app.live.dialog.LiveTipsDialogs
import ui.LinkMovementHelper
import ff.ViewClickUtil
import com.bumptech.glide.request.RequestOptions
import app.ui.guide.GuideStep2
import app.ui.guide.GuideStep3
import app.ui.guide.GuideStep4
import com.hray.library.util.http.HttpObserver
import se.CacheManager
import picture.PictureSelectorHelper
import com.vlive.module_common_business.upload.UploadCallback
import we.DensityUtils
import utils.ImageLoader
import util.Logger
import we.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * The host activity must be an AppCompatActivity for the dialogs and guides, and initData should
 * run once LiveRoomManager holds the room info so the mode, title and cover match that room.
 */
class LiveVoicePrepareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * True from a successful cover upload until reviewCover handles a result; while it is set,
     * starting is refused and initData leaves the cover tip text alone.
     */
    private var isUpdateCover = false

    /**
     * Holds the labels from the server after the first entry may have been dropped; the adapter is
     * given this same list.
     */
    private var babelList = mutableListOf<Label>()

    lateinit var adapter: BaseQuickAdapter<Label, BaseViewHolder>

    var onActionListener: ActionListener? = null


    /**
     * Tracks the mode last applied by updateStartModel; true selects the square cover and the
     * et_name_square title field.
     */
    private var isIndividualModel = false
    /**
     * Set once a guide step reports true and never cleared, so for the rest of this view's life no
     * guide chains to the next step.
     */
    private var isSkipGuide = false
    /**
     * Written by loadCover from the last loaded bitmap; onClick compares it with isIndividualModel
     * to reject a cover of the wrong shape.
     */
    private var isCoverSquare = false

    /**
     * URL of the cover approved through reviewCover result 1; when set, initData stops reloading
     * the cover and a later rejection falls back to it.
     */
    private var currPassCover: String? = null
    /**
     * URL of the latest uploaded cover awaiting review; startLive uses it when the room has
     * neither a cover nor an audit cover.
     */
    private var currUploadCover: String? = null

    /**
     * Crop size passed to the image picker; updateStartModel switches it between 1000x1000 for
     * individual mode and 1000x480 otherwise, and these defaults match the non-individual mode.
     */
    private var cropWidth = 1000
    private var cropHeight = 480

    /**
     * Local path of the last uploaded image, which initData displays ahead of the server URLs
     * until reviewCover clears it.
     */
    private var coverPath = ""

    /**
     * Kept in fields so the step callbacks can dismiss their own overlay, which then triggers the
     * next step.
     */
    private var mGuideCover: Guide? = null
    private var mGuideVoiceType: Guide? = null
    private var mGuideStartLive: Guide? = null

    /**
     * Implemented by the host: onCancel leaves preparation, and onStartLive receives the room
     * returned by the start request.
     */
    interface ActionListener {
        fun onCancel()
        fun onStartLive(roomInfo: LiveRoomInfo)
    }

    /**
     * Receives the local path and remote URL after the server accepts a new cover.
     */
    var onUpdateCoverListener: LivePrepareFragment.ResultCallback? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.widget_live_voice_prepare, this)
        // Pads the top by the status bar height so the content starts below it.
        findViewById<FrameLayout>(R.id.coordview).setPaddingRelative(0, DensityUtils.getStatusBarHeight(context), 0, 0)
        val mLiveStartTv = findViewById<HTextView>(R.id.liveStartTv)
        ViewClickUtil.setClickListener(mLiveStartTv, this)
        val mCoverImg = findViewById<ImageView>(R.id.coverImg)
        ViewClickUtil.setClickListener(mCoverImg, this)
        val mBackground = findViewById<TextView>(R.id.backgroundTv)
        ViewClickUtil.setClickListener(mBackground, this)
        val mCancelImg = findViewById<ImageView>(R.id.cancelImg)
        ViewClickUtil.setClickListener(mCancelImg, this)
        val iv_notify_fans = findViewById<AppCompatImageView>(R.id.iv_notify_fans)
        ViewClickUtil.setClickListener(iv_notify_fans, this)
        val tv_notify_fans = findViewById<AppCompatTextView>(R.id.tv_notify_fans)
        ViewClickUtil.setClickListener(tv_notify_fans, this)

        // The agreement checkbox state comes from UserSession, and each tap writes it back there,
        // so the choice carries over to later visits.
        findViewById<TextView>(R.id.tv_agreement).isSelected = UserSession.isAgreeLiveProtocol()
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            findViewById<TextView>(R.id.tv_agreement).isSelected =
                !findViewById<TextView>(R.id.tv_agreement).isSelected

            UserSession.setAgreeLiveProtocol(findViewById<TextView>(R.id.tv_agreement).isSelected)
        }
        val underLintText = context.getString(R.string.live_management_protocol)
        val defaultText = context.getString(R.string.live_means)
        // The link text is appended after the lead-in, and both spans cover the first occurrence
        // of the link text in the combined string.
        val spanEndStr = defaultText + underLintText

        val oSpannableString = SpannableString(spanEndStr)
        oSpannableString.setSpan(
            AgreementSpan(context),
            spanEndStr.indexOf(underLintText),
            spanEndStr.indexOf(underLintText) + underLintText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        oSpannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#ffffff")),
            spanEndStr.indexOf(underLintText),
            spanEndStr.indexOf(underLintText) + underLintText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_agreement).text = oSpannableString
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementHelper.getInstance()

        // Three label columns on small screens, four otherwise.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = if (ImageLoader.isSmallScreen()) GridLayoutManager(context, 3) else GridLayoutManager(context, 4)
        adapter = object :
            BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_live_voice_classification) {
            override fun convert(holder: BaseViewHolder, item: Label) {
                val tabTextView = holder.getView<TextView>(R.id.tv)
                // The view's selected state is the inverse of the item flag, so the chosen label
                // is drawn with the unselected drawable state.
                tabTextView.setSelected(!item.isSelected)
                tabTextView.text = item.name

                // A tap keeps a single selection by clearing every item first, stores the label
                // value as the tag sent on start, then rebinds all rows.
                tabTextView.setOnClickListener {
                    data.forEach {
                        it.isSelected = false
                    }
                    selectTagId = item.value
                    item.isSelected = true

                    toggleBg()
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Labels arrive asynchronously; until then the grid stays empty and selectTagId stays at
        // its current value.
        getLabel()
    }

    private fun getLabel() {
        ApiClient.getInstance()
            .getLabelList()
            .`as`(RxLifecycleUtils.bindLifecycle<List<Label>>())
            .subscribe(object : HttpObserver<List<Label>?>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(response: List<Label>?) {
                    // A failed or empty request leaves the previous list in place, because onError
                    // does nothing and a null response returns early.
                    if (response == null) return

                    // when any label has value 0, the first entry is left out
                    var readLabel: Boolean = false
                    for (index in response) {
                        if (index.value == 0) {
                            readLabel = true
                            break
                        } else {
                            readLabel = false
                        }
                    }

                    babelList.clear()
                    // For example, values [0, 4, 6] give [4, 6]; the check only asks whether a 0
                    // exists, so [4, 0, 6] gives [0, 6].
                    babelList.addAll(response.subList(if (readLabel) 1 else 0, response.size))
                    handlerTabList()
                }
            })
    }

    /**
     * Label value sent as the room tag by startLive; it starts at 0 until a label is chosen.
     */
    private var selectTagId = 0

    /**
     * Chooses the label matching the room's current tag, or the first label when the room has no
     * tag yet, then hands the list to the adapter.
     */
    private fun handlerTabList() {
        var mCurrTag =
            if (LiveRoomManager.getInstance().roomInfo != null) LiveRoomManager.getInstance().roomInfo!!.roomTag else 0
        if (babelList.isNotEmpty()) {
            // A missing room or a tag of 0 or less picks the first label; with labels [3, 5] and
            // roomTag 0, label 3 is selected and selectTagId becomes 3.
            if (mCurrTag <= 0) {
                mCurrTag = babelList[0].value
                selectTagId = mCurrTag
            }
            // If the tag matches no label, for example 9 with labels [3, 5], nothing is marked
            // selected and selectTagId keeps its earlier value.
            babelList.forEach { index ->
                if (index.value == mCurrTag) {
                    index.isSelected = true
                    selectTagId = index.value
                } else {
                    index.isSelected = false
                }
            }
            adapter.setList(babelList)
        }
        toggleBg()
    }

    /**
     * Syncs the view to LiveRoomManager's room info: mode from roomAttribution, both title fields,
     * cover tip and image, then labels and the notify-fans icon.
     */
    fun initData() {
        val mRoomInfo = LiveRoomManager.getInstance().roomInfo
        if (mRoomInfo != null) {
            // roomAttribution 1 selects individual mode with a square cover; any other value
            // selects the wide cover.
            updateStartModel(mRoomInfo.roomAttribution == 1)

            findViewById<EditText>(R.id.et_name_square).setText(mRoomInfo.roomName)
            findViewById<EditText>(R.id.et_name_portrait).setText(mRoomInfo.roomName)
            if (mRoomInfo.coverImg.isNotEmpty()|| mRoomInfo.auditCoverImg.isNotEmpty()) {
                // The tip reads as in review only when there is no cover yet and auditStatus is 0;
                // a pending local upload keeps the text set by updateCover.
                if (!isUpdateCover) findViewById<HTextView>(R.id.coverImgTipsTv).text =
                    if (mRoomInfo.coverImg.isEmpty() && mRoomInfo.auditStatus == 0) context.getString(R.string.cover_in_review) else context.getString(R.string.change_cover)
                // Once a cover has been approved in this view the image is left alone; otherwise
                // the local path wins, then coverImg, then auditCoverImg.
                if (currPassCover == null) loadCover(coverPath.ifEmpty { if (mRoomInfo.coverImg.isEmpty()) mRoomInfo.auditCoverImg else mRoomInfo.coverImg })
            }
        }

        // Runs again here so the selection follows the room tag once the room info is present.
        handlerTabList()
        setNotifyFansStatus(LiveRoomManager.getInstance().isNotifyFansStatus)
    }

    private fun toggleBg(): Unit {
    }

    /**
     * Cancel, cover and notify-fans clicks are handled directly, while the start button must pass
     * every check below in order before startLive runs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.liveStartTv -> {
                // The agreement must be accepted first; its state is the selected flag toggled by
                // tapping the text.
                if (!findViewById<TextView>(R.id.tv_agreement).isSelected) {
                    ToastUtils.show(context.getString(R.string.agreement_live_protocol_label))
                    return
                }
                if (getTitle().isEmpty()) {
                    ToastUtils.show(context.getString(R.string.input_live_name))
                    return
                } else if (findViewById<ImageView>(R.id.coverImg).drawable == null) {
                    ToastUtils.show(context.getString(R.string.change_cover_label))
                    return
                } else if (isUpdateCover) {
                    ToastUtils.show(context.getString(R.string.cover_reviewing))
                    return
                } else if ((isIndividualModel && !isCoverSquare) || (!isIndividualModel && isCoverSquare)) {
                    ToastUtils.show(context.getString(R.string.load_cover_err))
                    return
                }

                val mRoomInfo = LiveRoomManager.getInstance().roomInfo
                val isPassword = mRoomInfo?.isPasswordRoom ?: false
                // A password room with fan notification on asks for confirmation; button index 1
                // starts the live, and any other choice only switches notification off without
                // starting.
                if (LiveRoomManager.getInstance().isNotifyFansStatus && isPassword) {
                    TipsDialog.Builder().setTitle(context.getString(R.string.prompt))
                        .setContent(context.getString(R.string.str_notify_fans_again_tips))
                        .addButton(context.getString(R.string.cancel)).addButton(context.getString(R.string.determine))
                        .show((context as AppCompatActivity).supportFragmentManager).setOnBtnClickListener { res ->
                            if (res == 1) {
                                startLive()
                            } else {
                                setNotifyFansStatus(false)
                            }
                        }
                } else {
                    startLive()
                }
            }
            R.id.cancelImg -> {
                onActionListener?.onCancel()
            }
            R.id.coverImg -> {
                pickImg()
            }
            R.id.iv_notify_fans, R.id.tv_notify_fans -> {
                // The hint toast appears only when switching notification on.
                if (!LiveRoomManager.getInstance().isNotifyFansStatus) {
                    ToastUtils.show(R.string.str_notify_fans_tips)
                }
                setNotifyFansStatus(!LiveRoomManager.getInstance().isNotifyFansStatus)
            }
            else -> {
            }
        }
    }

    /**
     * Ends the in-review state: start is allowed again, the local path is dropped so initData
     * reads server URLs, and the tip returns to the change-cover text.
     */
    private fun reviewUpdateParam() {
        isUpdateCover = false
        coverPath = ""
        findViewById<HTextView>(R.id.coverImgTipsTv).text = context.getString(R.string.change_cover)
    }

    /**
     * Applies a review outcome for uploadCoverImg: 1 adopts it as the approved cover, and 2 falls
     * back to the last approved cover or clears the image.
     */
    fun reviewCover(result: Int, uploadCoverImg: String, msg: String) {
        when (result) {
            1 -> {
                ToastUtils.show(context.getString(R.string.str_voice_live_cover_success))
                reviewUpdateParam()
                currPassCover = uploadCoverImg
                loadCover(currPassCover!!)
            }
            // The rejection message shows only while a cover is displayed.
            2 -> {
                if (findViewById<ImageView>(R.id.coverImg).drawable != null) {
                    ToastUtils.show(msg)
                }
                // With an approved cover on record, a rejection restores it; without one, the
                // image is cleared only when the rejected URL is the pending upload, so an older
                // result cannot wipe a newer upload.
                if (currPassCover != null) {
                    reviewUpdateParam()
                    currUploadCover = ""
                    loadCover(currPassCover!!)
                } else {
                    if (currUploadCover == uploadCoverImg) {
                        reviewUpdateParam()
                        currUploadCover = ""
                        findViewById<ImageView>(R.id.coverImg).setImageDrawable(null)
                    }
                }
            }
        }
    }

    /**
     * Reads the title from whichever field the current mode shows, trimmed, so a title of only
     * spaces counts as empty.
     */
    private fun getTitle(): String {
        return if(isIndividualModel) findViewById<EditText>(R.id.et_name_square).text.toString().trim() else findViewById<EditText>(R.id.et_name_portrait).text.toString().trim()
    }

    /**
     * Opens the picker with the mode's crop size and uploads only the first image; a cancelled or
     * empty pick does nothing.
     */
    private fun pickImg() {
        PictureSelectorHelper.pickImage(
            context as? Activity,
            { result: Boolean, it: List<LocalMedia>? ->
                if (result && !it.isNullOrEmpty()) {
                    pickImages(PictureSelectorHelper.getPath(it[0]))
                }
            },
            cropWidth = cropWidth,
            cropHeight = cropHeight,
            previewSize = DensityUtils.dp2px(180f)
        )
    }

    /**
     * Checks that a usable cover exists, then picks the cover URL and sends the start request.
     */
    private fun startLive() {
        val mRoomInfo = LiveRoomManager.getInstance().roomInfo
        // Passes when the room exists, some cover source exists, and the case of no approved cover
        // with only an audit cover whose auditStatus is 2 is excluded; isUpdateCover also passes
        // here, though onClick already refuses that state. For example, coverImg empty,
        // auditCoverImg set and auditStatus 2 shows the toast.
        if (!(mRoomInfo != null && (mRoomInfo.coverImg.isNotEmpty() || mRoomInfo.auditCoverImg.isNotEmpty() || !TextUtils.isEmpty(currUploadCover))
                    && (mRoomInfo.coverImg.isNotEmpty() || mRoomInfo.auditCoverImg.isEmpty() || mRoomInfo.auditStatus != 2)
                    || isUpdateCover)
        ) {
            ToastUtils.show(context.getString(R.string.change_cover_label))
            return
        }

        CacheManager.getInstance().showLoading()
        // Order of preference: the approved coverImg, then auditCoverImg, then the pending upload
        // URL.
        val coverIg =
            mRoomInfo!!.coverImg.ifEmpty { if (mRoomInfo.auditCoverImg.isEmpty()) currUploadCover!! else mRoomInfo.auditCoverImg }
        startLive(coverIg)
    }

    /**
     * Keeps the flag in LiveRoomManager, so it is shared beyond this view, and updates the icon.
     */
    private fun setNotifyFansStatus(isNotifyStatus: Boolean) {
        LiveRoomManager.getInstance().isNotifyFansStatus = (isNotifyStatus)
        findViewById<AppCompatImageView>(R.id.iv_notify_fans).setImageResource(if (isNotifyStatus) R.mipmap.ic_notify_fans else R.mipmap.ic_un_notify_fans)
    }

    /**
     * Sends the start request with the title, selected tag and notify flag, and hands the
     * resulting room to the host on success.
     */
    private fun startLive(imgUrl: String) {
        CacheManager.getInstance().showLoading()
        // Sent as 1 when fans are to be notified and 2 when not.
        val notifyFansStatus = if (LiveRoomManager.getInstance().isNotifyFansStatus) 1 else 2
        LiveApi.getInstance().liveVoiceStart(
            2,
            imgUrl,
            getTitle(),
            selectTagId,
            null,
            notifyFansStatus
        ).`as`(RxLifecycleUtils.bindLifecycle<LiveRoomInfo>())
            .subscribe(object : HttpObserver<LiveRoomInfo>() {
                override fun onError(e: HttpErrorException) {
                    CacheManager.getInstance().hideLoading()
                    // subCode 5 opens the verification prompt, 6 shows the anchor ban dialog, and
                    // any other code shows the server message.
                    when (e.subCode) {
                        5 -> {
                            verifiedDialog()
                        }
                        6 -> {
                            AnchorBanTipDialog.show(context)
                        }
                        else -> {
                            ToastUtils.show(e.message)
                        }
                    }
                }

                override fun onSuccess(response: LiveRoomInfo) {
                    // Disabling the button after success stops a second tap from sending another
                    // start request.
                    findViewById<HTextView>(R.id.liveStartTv).isEnabled = false
                    if (LiveRoomManager.getInstance().isAnchor) response.asyncAnchorInfo()
                    CacheManager.getInstance().hideLoading()
                    onActionListener?.onStartLive(response)
                }
            })
    }

    /**
     * Button 1 opens the certification editor; any other choice cancels preparation through the
     * host.
     */
    private fun verifiedDialog() {
        LiveTipsDialogs.showGoAuthentication((context as AppCompatActivity).supportFragmentManager) { res ->
            if (res == 1) {
                CertificationEditorActivity.start(context)
            } else {
                onActionListener?.onCancel()
            }
        }
    }

    /**
     * Public entry for a picked image path, which goes straight to upload.
     */
    fun pickImages(imgPath: String) {
        uploadCoverToServer(imgPath)
    }

    /**
     * Uploads the single file under the given storage path prefix with the current user id,
     * reporting through the callback.
     */
    private fun uploadCover(imgPath: String, callback: UploadCallback) {
        FileUploadUtil.upload(
            listOf(imgPath),
            "himg/img/live/",
            UserSession.getUserId(),
            callback
        )
    }

    /**
     * Uploads the file, then registers the resulting URL as the room's cover, and only after the
     * server accepts it marks the cover as in review.
     */
    private fun uploadCoverToServer(imgPath: String) {
        uploadCover(
            imgPath,
            object : UploadCallback {
                override fun onFailure(code: Int, message: String) {
                    // Both callbacks post to the main looper so toasts and the follow-up request
                    // run on the main thread whatever thread the upload reports on.
                    Handler(Looper.getMainLooper()).post {
                        ToastUtils.show(message)
                        CacheManager.getInstance().hideLoading()
                    }
                }

                override fun onSuccess(imgList: List<String>) {
                    // An empty result list turns into an empty URL, which is still sent to the
                    // server.
                    val imgUrl = imgList.firstOrNull() ?: ""
                    Handler(Looper.getMainLooper()).post {
                        // Requires the room info to be present, since its roomAttribution is read
                        // with a non-null assertion.
                        UserUploadPhotoApi.getInstance().uploadCoverToServer(imgUrl, 2, LiveRoomManager.getInstance().roomInfo!!.roomAttribution)
                            ?.`as`(RxLifecycleUtils.bindLifecycle<Any>())?.subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                                override fun onError(e: HttpErrorException) {
                                    ToastUtils.show(e.message)
                                    CacheManager.getInstance().hideLoading()
                                    if(e.subCode == 3){
                                        verifiedDialog()
                                    }
                                }

                                override fun onSuccess(response: Any?) {
                                    // Local state is updated before the host is told, so the host
                                    // sees the view already in review.
                                    updateCover(imgPath, imgUrl)
                                    onUpdateCoverListener?.onResult(imgPath, imgUrl)
                                }
                            })
                    }
                }
            }
        )
    }

    /**
     * Enters the in-review state for a new cover: stores the URL and local path, sets the tip and
     * shows the local image.
     */
    fun updateCover(imgPath: String, imgUrl: String) {
        currUploadCover = imgUrl
        // This blocks starting until reviewCover calls reviewUpdateParam.
        isUpdateCover = true
        coverPath = imgPath
        findViewById<HTextView>(R.id.coverImgTipsTv).text = context.getString(R.string.cover_in_review)
        // Requires room info and both cover fields to be non-null; the flag is set only when the
        // room had neither an approved nor an audit cover.
        if(LiveRoomManager.getInstance().roomInfo?.coverImg!!.isEmpty() && LiveRoomManager.getInstance().roomInfo?.auditCoverImg!!.isEmpty()) isCoverReviewFirst = true
        loadCover(coverPath)
    }

    private var isCoverReviewFirst = false

    /**
     * Loads the image as a bitmap to learn its shape before deciding whether to display it.
     */
    private fun loadCover(coverImg: String) {
        Glide.with(context).asBitmap().load(coverImg).dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Logger.log("加载封面尺寸： " + resource.width + "   " + resource.height)
                    // Only an exact match counts as square, so 1000x999 is treated as wide.
                    isCoverSquare = resource.width == resource.height

                    val mCurRoomInfo = LiveRoomManager.getInstance().roomInfo
                    if (mCurRoomInfo != null) {
                        // A matching shape is shown with center crop and 16dp rounded corners; a
                        // mismatch clears the image and asks for a new cover, so onClick later
                        // finds no drawable.
                        if ((mCurRoomInfo.roomAttribution == 1 && isCoverSquare) ||
                            (mCurRoomInfo.roomAttribution != 1 && !isCoverSquare)) {
                            Glide.with(context).load(resource)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation<Bitmap>(
                                            CenterCrop(),
                                            RoundedCorners(
                                                DensityUtils.dp2px(16f)
                                            )
                                        )
                                    )
                                )
                                .into(findViewById<ImageView>(R.id.coverImg))
                        } else {
                            // The shape flag has already been updated, even though the image is
                            // removed.
                            val tips = context.getString(R.string.add_cover)
                            findViewById<HTextView>(R.id.coverImgTipsTv).text = tips
                            findViewById<ImageView>(R.id.coverImg).setImageDrawable(null)
                        }
                    }
                }
            })
    }

    /**
     * Sets both host callbacks at once; they can also be assigned through the public fields.
     */
    fun setListener(onActionListener: ActionListener, onUpdateCoverListener: LivePrepareFragment.ResultCallback) {
        this.onActionListener = onActionListener
        this.onUpdateCoverListener = onUpdateCoverListener
    }

    /**
     * Switches between individual mode (120dp square title box and cover, square title field,
     * 1000x1000 crop) and the other mode (209x100dp, portrait title field, 1000x480 crop).
     */
    fun updateStartModel(isIndividualMode: Boolean, isResetCover: Boolean = false): Unit {
        val mLiveStartTv = findViewById<HFrameLayout>(R.id.et_name_outer)
        val liveStartLp = (mLiveStartTv.layoutParams as LayoutParams)
        val mCoverView = findViewById<ImageView>(R.id.coverImg)
        val mCoverLp = (mCoverView.layoutParams as FrameLayout.LayoutParams)
        // Acts only on a real change, so calling with the current mode, including false on first
        // use, leaves layout and cover untouched.
        if (isIndividualMode != isIndividualModel) {
            if (isIndividualMode) {
                liveStartLp.width = DensityUtils.dp2px(120f)
                liveStartLp.height = DensityUtils.dp2px(120f)

                mCoverLp.width = DensityUtils.dp2px(120f)
                mCoverLp.height = DensityUtils.dp2px(120f)

                findViewById<EditText>(R.id.et_name_square).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_name_portrait).visibility = View.GONE

                cropWidth = 1000
                cropHeight = 1000
            } else {
                liveStartLp.width = DensityUtils.dp2px(209f)
                liveStartLp.height = DensityUtils.dp2px(100f)

                mCoverLp.width = DensityUtils.dp2px(209f)
                mCoverLp.height = DensityUtils.dp2px(100f)

                findViewById<EditText>(R.id.et_name_square).visibility = View.GONE
                findViewById<EditText>(R.id.et_name_portrait).visibility = View.VISIBLE

                cropWidth = 1000
                cropHeight = 480
            }
            // A reset drops the displayed and approved cover, because a cover of the old shape
            // would fail the shape check.
            if (isResetCover) {
                findViewById<HTextView>(R.id.coverImgTipsTv).text = context.getString(R.string.add_cover)
                findViewById<ImageView>(R.id.coverImg).setImageDrawable(null)
                currPassCover = null
            }

            // Stored last, so the comparison above always sees the previous mode.
            isIndividualModel = isIndividualMode
        }
    }

    /**
     * First guide step, highlighting the cover area; its dismissal leads to the label guide unless
     * a skip was reported.
     */
    fun showCoverGuideView() {
        // Guides need an AppCompatActivity context and the target view; otherwise nothing is
        // shown.
        if (findViewById<View>(R.id.coverGroup) == null || context !is AppCompatActivity) return
        val guideBuilder = GuideBuilder()
        guideBuilder.setTargetView(findViewById<View>(R.id.coverGroup))
        guideBuilder.setAlpha(150)
        guideBuilder.setHighTargetCorner(DensityUtils.dp2px(8f))
        guideBuilder.setHighTargetPaddingTop(DensityUtils.dp2px(8f))
        guideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {}

            override fun onDismiss() {
                if (!isSkipGuide) showVoiceTypeGuideView()
            }
        })
        val point = IntArray(2)
        findViewById<View>(R.id.coverGroup).getLocationOnScreen(point)
        // The step receives the screen y just below the cover group, taken from its on-screen top
        // plus its height.
        guideBuilder.addComponent(
            GuideStep2(point[1] + findViewById<View>(R.id.coverGroup).height) {
                // A true argument marks the whole chain as skipped before dismissing, so onDismiss
                // does not open the next step.
                if (it) isSkipGuide = true
                mGuideCover?.dismiss()
            }
        )
        mGuideCover = guideBuilder.createGuide()
        mGuideCover?.show(context as AppCompatActivity)
    }

    /**
     * Second step, highlighting the label grid with extra padding on each side; dismissal leads to
     * the start-button guide unless skipped.
     */
    private fun showVoiceTypeGuideView() {
        if (findViewById<View>(R.id.tabLayout) == null || context !is AppCompatActivity) return
        val guideBuilder = GuideBuilder()
        guideBuilder.setTargetView(findViewById<View>(R.id.tabLayout))
        guideBuilder.setAlpha(150)
        guideBuilder.setHighTargetCorner(DensityUtils.dp2px(8f))
        guideBuilder.setHighTargetPaddingTop(DensityUtils.dp2px(5f))
        guideBuilder.setHighTargetPaddingBottom(DensityUtils.dp2px(5f))
        guideBuilder.setHighTargetPaddingLeft(DensityUtils.dp2px(3f))
        guideBuilder.setHighTargetPaddingRight(DensityUtils.dp2px(3f))
        guideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {}
            override fun onDismiss() {
                if (!isSkipGuide) showStartLiveGuideView()
            }
        })
        val point = IntArray(2)
        // Here the step receives the label area's top screen y.
        findViewById<View>(R.id.tabLayout).getLocationOnScreen(point)
        guideBuilder.addComponent(
            GuideStep3(point[1]) {
                if (it) isSkipGuide = true
                mGuideVoiceType?.dismiss()
            }
        )
        mGuideVoiceType = guideBuilder.createGuide()
        mGuideVoiceType?.show(context as AppCompatActivity)
    }

    /**
     * Last step, highlighting the start button with a 25dp corner radius; it has no dismiss
     * listener, so the chain ends here.
     */
    private fun showStartLiveGuideView() {
        if (findViewById<HTextView>(R.id.liveStartTv) == null || context !is AppCompatActivity) return
        val guideBuilder = GuideBuilder()
        guideBuilder.setTargetView(findViewById<HTextView>(R.id.liveStartTv))
        guideBuilder.setAlpha(150)
        guideBuilder.setHighTargetCorner(DensityUtils.dp2px(25f))
        val point = IntArray(2)
        findViewById<HTextView>(R.id.liveStartTv).getLocationOnScreen(point)
        guideBuilder.addComponent(
            GuideStep4(point[1])
        )
        mGuideStartLive = guideBuilder.createGuide()
        mGuideStartLive?.show(context as AppCompatActivity)
    }
}
