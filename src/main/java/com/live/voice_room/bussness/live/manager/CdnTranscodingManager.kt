/*
 * Builds the Agora CDN transcoding layout for a live room and publishes it over RTMP. The layout
 * covers the canvas size, one region per uid, the background image and the watermark, in
 * single-anchor, audience-linker, PK, PK-deserter and voice-room forms. Everything shares one
 * LiveTranscoding object, the publish URL list, the retry counters and the failure dialog, all
 * held on the instance that get() and instance() return from AppUrls. Layouts sent through
 * setLiveTranscodingCheckTry are applied again every 1.5 s until onTranscodingSuccess sets
 * transcodingResult. startPublishStream fetches the push URL on up to three calls, and the fourth
 * call opens the failure dialog instead. stopTranscoding resets the URL and counter state between
 * sessions.
 */
package com.live.voice_room.bussness.live.manager

import stack.ActivityStack
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MediaPlayerMetadataBean
import com.live.voice_room.main.view.activity.MainActivity
import config.SwitchManager
import com.hray.library.util.http.HttpObserver
import io.agora.rtc.live.LiveTranscoding
import io.agora.rtc.video.AgoraImage
import java.util.TimerTask
import com.alibaba.fastjson.JSON
import app.live.callback.HatResources
import io.reactivex.disposables.Disposable
import nk.UserSession
import util.Logger
import we.ResourceHelper

/**
 * Desc: 直推转码管理器
 */
@Keep
class CdnTranscodingManager private constructor() {
    /**
     * Publish URLs added to the engine, oldest first. onSuccess swaps a replaced URL into the same
     * slot, and startVoiceTranscoding trims the list when it grows past two.
     */
    private val publishUrlList = ArrayList<String>()
    /**
     * Uids for the voice-room layout, kept in the order they were added. addVoiceUser keeps out
     * duplicates and stopTranscoding clears the list.
     */
    private val voiceUserList = mutableListOf<Int>();
    /**
     * Current RTMP push URL. tryTranscoding only fetches again while this is non-empty.
     */
    var rtmpPublishUrl = ""

    private var rtmpPublishUrlTime = 0L
    /**
     * Counts startPublishStream calls since the last reset. transcodingSuccess, stopTranscoding
     * and the failure branch reset it.
     */
    private var tryGetStreamUrlCount = 0
    /**
     * Set false before each apply and true by onTranscodingSuccess. The 1.5 s check reads it to
     * decide whether to apply again.
     */
    private var transcodingResult = false
    /**
     * Counts applies in the current check loop. Callers zero it before a new layout so that each
     * layout gets three applies.
     */
    private var transcodingTryCount = 0
    /**
     * The push-URL request in flight. startPublishStream disposes the previous one so an older
     * response cannot overwrite the newer URL.
     */
    var disposable :Disposable? = null
    /**
     * Non-null while the failure dialog is showing, which stops transcodingTryFailure from opening
     * a second one.
     */
    private var tipDialog :TipsDialog? =null
    /**
     * The last uid list passed to a video, linker or PK start method; togglePictureTranscoding
     * uses it again.
     */
    private var userList:List<Int>? = null
    /**
     * Main-thread handler for the 30 s push-URL retries. stopTranscoding removes everything posted
     * to it.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    companion object {
        fun get(): CdnTranscodingManager = AppUrls.manager

        /** The same as [get]. */
        fun instance(): CdnTranscodingManager = AppUrls.manager
    }

    /**
     * 结束直播
     */
    private fun finishLive(){
        if(LiveRoomManager.instance.isAnchor && LiveRoomManager.instance.roomInfo != null){
            // Read before onDestroy tears the room down, so that the finish request still carries
            // this room's id.
            val roomId =LiveRoomManager.instance.getRoomId()

            //释放推流管理器
            LiveEngine.instance.release()
            //销毁直播间
            LiveRoomManager.instance.onDestroy()
            //跳转主页面
            MainActivity.startMain(ActivityStack.getInstance().currentActivity()!!)
            //主播下播逻辑
            LiveApi.instance.anchorFinish(roomId).subscribe(AnchorFinishObserver())
        }
    }
    /**
     * 获取推流地址并开始推流
     */
    internal fun startPublishStream(errorCode: Int) {
        // Without room info nothing is fetched and the retry counter stays as it is.
        if (LiveRoomManager.instance.roomInfo == null) {
            return
        }
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        // Example: starting from 0, calls 1, 2 and 3 fetch a URL. The 4th call reaches 4, shows
        // the dialog with the caller's error code, resets the counter to 0 and does not fetch.
        tryGetStreamUrlCount++
        if (tryGetStreamUrlCount >= 4) {
            transcodingTryFailure(errorCode = errorCode)
            tryGetStreamUrlCount = 0
            return
        }
        val observable = LiveApi.instance.roomPublishStreamUrl(LiveRoomManager.instance.roomId.toString())
        observable?.subscribe(object : HttpObserver<String?>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                disposable =d;
            }
            override fun onSuccess(t: String?) {
                //设置推流的地址
                val joRoom = JSON.parseObject(t)
                // rtmpPublishUrlNew holds the URL from before this response; it is read before
                // rtmpPublishUrl is overwritten.
                val rtmpPublishUrlNew = this@CdnTranscodingManager.rtmpPublishUrl
                rtmpPublishUrl = joRoom.getString("pushUrlRtmp")
                // If the server returns a different URL, the old one is removed from the engine
                // and its slot in publishUrlList gets the new URL, keeping the list order. A first
                // (empty) or unchanged URL skips this step.
                if (rtmpPublishUrlNew.isNotEmpty() && rtmpPublishUrlNew != rtmpPublishUrl) {
                    Logger.log("removeUrl： $rtmpPublishUrlNew")
                    LiveEngine.instance.removePublishStreamUrl(rtmpPublishUrlNew)
                    var index = 0
                    for (item in publishUrlList){
                        if (item ==rtmpPublishUrlNew){
                            publishUrlList[index] = rtmpPublishUrl;
                            break
                        }
                        index++;
                    }
                }
                Logger.log("addUrl： $rtmpPublishUrl" + ", time:" + System.currentTimeMillis())
                // The swap above may already have put the URL in the list, so it is only appended
                // when absent.
                if (!publishUrlList.contains(rtmpPublishUrl)) {
                    publishUrlList.add(rtmpPublishUrl)
                }
                LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl,true)
            }
            override fun onError(e: HttpErrorException?) {
                // 这些错误码下，下一次获取即判定为失败
                if (e != null && e.getCode() == 2
                    || e != null && e.getCode() == 3
                    || e != null && e.getCode() == 4
                    || e != null && e.getCode() == 5
                ) {
                    // Codes 2 to 5 set the counter to 3, so the scheduled retry raises it to 4 and
                    // goes straight to the failure dialog. Other errors keep their count and may
                    // allow more fetches.
                    tryGetStreamUrlCount = 3
                }
                // Each error schedules one retry 30 s later on the main thread, with error
                // code -3.
                retryHandler.postDelayed(StreamRetryTask(this@CdnTranscodingManager), 30000L)
            }
        })
    }

    /**
     * 转码设置
     */
    private val mLiveTranscoding = LiveTranscoding()

    /**
     * Property initializers and init blocks run in declaration order, so mLiveTranscoding above
     * already exists when setTranscoding fills it in.
     */
    init {
        setTranscoding()
    }

    /**
     * 初始化转码设置
     */
    private fun setTranscoding(){
            // 视频宽
        mLiveTranscoding.width = 480
            // 视频高
        mLiveTranscoding.height = 854
            // 视频码率
           mLiveTranscoding.videoBitrate = 1860
           // Every field set here is reset, which undoes the 640x480 PK size and the 0x0 voice
           // size left by earlier layouts. Paths that skip setTranscoding keep whatever values the
           // previous layout left.
           mLiveTranscoding.videoFramerate = 30
            //声音采样率
        mLiveTranscoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100
            //声音声道
        mLiveTranscoding.audioChannels = 2
            //音频码率
        mLiveTranscoding.audioBitrate = 128
            //音频编码格式
        mLiveTranscoding.audioCodecProfile =LiveTranscoding.AudioCodecProfileType.HE_AAC
    }

    //心动/观点/多人/语音房单布局
    private fun cdnVoiceLayoutVideo(): ArrayList<LiveTranscoding.TranscodingUser> {
        // No video is positioned here: each uid gets x, y, width and height of 0, which matches
        // the 0x0 canvas set by the voice methods.
        val transcodingUsers = ArrayList<LiveTranscoding.TranscodingUser>()
        for (uid in voiceUserList) {
            val transcodingUser = instanceTranscodingUser(0, 0, 0, 0)
            transcodingUser.uid = uid
            transcodingUsers.add(transcodingUser)
        }
        Logger.log("语音房推流uid：$voiceUserList")
        return transcodingUsers
    }

    //创建转码参数
    private fun instanceTranscodingUser(
        x: Int,
        y: Int,
        index: Int,
        total: Int
    ): LiveTranscoding.TranscodingUser {
            // The third and fourth arguments become the region's width and height, and every
            // region built here gets audioChannel 0.
            val transcodingUser = LiveTranscoding.TranscodingUser()
            transcodingUser.x = x
            transcodingUser.y = y
            transcodingUser.width = index
            transcodingUser.height = total
            transcodingUser.audioChannel = 0
            return transcodingUser
    }

    //YUN直播单布局
    private fun cdnLayoutVideo(uid: List<Int>):  ArrayList<LiveTranscoding.TranscodingUser> {
        val width = mLiveTranscoding.width
        val height = mLiveTranscoding.height
        val transcodingUsers = ArrayList<LiveTranscoding.TranscodingUser>()
        transcodingUsers.clear()
        // The anchor's region always uses the session user id; uid[0] of the passed list is not
        // read.
        val uid0 = UserSession.getUserId().toInt()
        var strToast: String
        Logger.log("开始主播推流，uid: " + uid.size + ", uid0: " + uid0)
        // An empty or one-element list gives the anchor the whole canvas, 480x854 after
        // setTranscoding.
        if (uid.size <= 1) {
            transcodingUsers.add(instanceTranscodingUser(0, 0, width, height))
            transcodingUsers[0].uid = uid0
            strToast = "开始单主播推流，uid: $uid0"
        } else if (uid.size == 2 && (LiveAudienceLinkerManager.instance.linkerState== 2 || LiveAudienceLinkerManager.instance.linkerState== 3) ) {
            transcodingUsers.add(instanceTranscodingUser(0, 0, width, height))
            transcodingUsers[0].uid = uid0
            transcodingUsers[0].zOrder = 1
            // Picture-in-picture for the linked member: smallWidth = 480/4 = 120 and smallHeight =
            // 120*4/3 = 160. It is placed at x = 480-120-15 = 345 and y = 427-80 = 347, vertically
            // centred near the right edge, and zOrder 2 draws it above the anchor's zOrder 1.
            val smallWidth = width / 4
            val smallHeight = smallWidth * 4 / 3
            transcodingUsers.add(
                instanceTranscodingUser(
                    width - smallWidth - smallWidth / 8,
                    height / 2 - smallHeight / 2,
                    smallWidth,
                    smallHeight
                )
            )

            transcodingUsers[1].uid = uid[1]
            transcodingUsers[1].zOrder = 2
            strToast =
                "开始连麦推流，uid[1]: " + uid[1] + ", uid[0]: " + uid0
        } else {
            // Any other case returns an empty list without logging, and the caller applies a
            // layout with no users. Those cases are more than two uids, or two uids while
            // linkerState is neither 2 nor 3.
            return transcodingUsers
        }
        Logger.log(strToast)
        return transcodingUsers
    }

    //YUN开始直播
    fun startVideoTranscoding(uid: List<Int>) {
        // This layout is applied once, straight to the engine, without the 1.5 s check loop that
        // the linker and PK paths use.
        setTranscoding()
        userList=uid;
        val cdnLayoutVideo = cdnLayoutVideo(uid)
        mLiveTranscoding.setUsers(cdnLayoutVideo)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null

                val data = MediaPlayerMetadataBean.AppData()
                data.setAndroidSingleVideo()
                mLiveTranscoding.userConfigExtraInfo =
                    JSON.toJSONString(data)


        val rtcEngine = LiveEngine.instance.rtcEngine
        if (rtcEngine != null) {
            rtcEngine.setLiveTranscoding(mLiveTranscoding)
        }
        // Here the push URL comes from room info rather than from startPublishStream. A missing
        // room or URL leaves it empty, which also keeps tryTranscoding from fetching again.
        rtmpPublishUrl = LiveRoomManager.instance.roomInfo?.pushStreamUrl ?: ""
        if (rtmpPublishUrl.isNotEmpty()) {
            Logger.log("addPublishStreamUrl: $rtmpPublishUrl")
            LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl,true)
        }
    }

    /**
     * 开始连麦观众的合图
     */
    fun startLinkerTranscoding(uid: List<Int>) {
        // Restores the 480x854 canvas that cdnLayoutVideo takes its sizes from.
        setTranscoding()
        userList=uid;
        val cdnLayoutVideo = cdnLayoutVideo(uid)
        mLiveTranscoding.setUsers(cdnLayoutVideo)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null
        // Zeroed so that setLiveTranscodingCheckTry gives this layout its full three applies
        // before the failure dialog.
        transcodingTryCount = 0


                val data = MediaPlayerMetadataBean.AppData()
                    data.setAndroidSingleVideo()
                mLiveTranscoding.userConfigExtraInfo =
                    JSON.toJSONString(data).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    fun togglePictureTranscoding(){
        // Applies the linker layout again with the last stored list, even one stored by a PK
        // method. A null or empty list does nothing.
        if (userList !=null && userList!!.isNotEmpty()) {
            startLinkerTranscoding(userList!!)
        }
    }

    //PK推流
    private fun cdnPkLayoutVideo(uid: List<Int>): ArrayList<LiveTranscoding.TranscodingUser> {
        val width = mLiveTranscoding.width
        val height = mLiveTranscoding.height
        val transcodingUsers = ArrayList<LiveTranscoding.TranscodingUser>()
        // This only logs: the left half always goes to the session user, and uid[0] is not placed.
        if (uid.size >= 2) {
            Logger.log("开始PK推流，uid0: " + uid[0] + ", uid1: " + uid[1])
        }
        if (uid.size <= 1) {
            transcodingUsers.add(instanceTranscodingUser(0, 0, width, height))
            transcodingUsers[0].uid = UserSession.getUserId().toInt()
        } else if (uid.size == 2) {
            // Two uids split the 640x480 canvas into two 320x480 halves: the session user on the
            // left at x 0 and uid[1] on the right at x 320. More than two uids leaves the list
            // empty.
            transcodingUsers.add(instanceTranscodingUser(0, 0, width / 2, height))
            transcodingUsers[0].uid = UserSession.getUserId().toInt()
            transcodingUsers.add(instanceTranscodingUser(width / 2, 0, width / 2, height))
            transcodingUsers[1].uid = uid[1]
        }
        return transcodingUsers
    }

    //pk和连麦图片
    private fun cdnPkWaitImg(): AgoraImage {
        // Covers the right half, x 320 and 320x480 on the PK canvas, which is the area the
        // opponent's region fills.
        val agoraImage = AgoraImage()
            agoraImage.url = HatResources.getPkWaitImageUrl()
        agoraImage.x = mLiveTranscoding.width / 2
        agoraImage.y = 0
        agoraImage.width = mLiveTranscoding.width / 2
        agoraImage.height = mLiveTranscoding.height
        return agoraImage
    }

    //pk逃兵图片
    private fun cdnPkDeserterImg(): AgoraImage {
        // Same right-half rectangle as the wait image, but startPkDeserterTranscoding uses it as
        // the watermark.
        val agoraImage = AgoraImage()
            agoraImage.url = HatResources.getPkDeserterImageUrl()
        agoraImage.x = mLiveTranscoding.width / 2
        agoraImage.y = 0
        agoraImage.width = mLiveTranscoding.width / 2
        agoraImage.height = mLiveTranscoding.height
        return agoraImage
    }

    fun startPkTranscoding(uid: List<Int>) {
        //PK
        mLiveTranscoding.width =640
        // setTranscoding is not called, so only the canvas changes and the bitrate and audio
        // values from the previous layout carry over.
        mLiveTranscoding.height = 480
        userList = uid;
        val cdnPkLayoutVideo = cdnPkLayoutVideo(uid)
        mLiveTranscoding.setUsers(cdnPkLayoutVideo)
        mLiveTranscoding.watermark = null
        // The wait image is the background behind the right half, under the opponent's region.
        mLiveTranscoding.backgroundImage = cdnPkWaitImg()
        transcodingTryCount = 0
        val data = MediaPlayerMetadataBean.AppData()
        data.setAndroidPkVideo()
        mLiveTranscoding.userConfigExtraInfo = JSON.toJSONString(data).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    /**
     * 开始PK逃兵合图
     */
    fun startPkDeserterTranscoding(uid: List<Int>) {
        //PK
        mLiveTranscoding.width = 640
        mLiveTranscoding.height = 480
        userList =uid
        val transcodingUsers: MutableList<LiveTranscoding.TranscodingUser> =
            ArrayList<LiveTranscoding.TranscodingUser>()
        // uid must not be empty; uid[0] takes the left half.
        val uid0 = uid[0]
        Logger.log("开始PK逃兵推流，uid0: $uid0")
        transcodingUsers.add(
            instanceTranscodingUser(
                0,
                0,
                mLiveTranscoding.width / 2, mLiveTranscoding.height
            )
        )
        transcodingUsers[0].uid = uid0
        mLiveTranscoding.setUsers(transcodingUsers)
        // The deserter image marks the right half. backgroundImage is cleared so the wait image
        // from startPkTranscoding is not kept.
        mLiveTranscoding.watermark = cdnPkDeserterImg()
        mLiveTranscoding.backgroundImage = null
        transcodingTryCount = 0
        val data = MediaPlayerMetadataBean.AppData()
        data.setAndroidPkVideo()
        mLiveTranscoding.userConfigExtraInfo = JSON.toJSONString(data).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    /**
     * Closes any failure dialog. The next 1.5 s check then sees transcodingResult true and stops
     * the loop.
     */
    fun onTranscodingSuccess() {
        if (tipDialog!=null) {
            tipDialog!!.dismissAllowingStateLoss()
            tipDialog = null
        }
        transcodingTryCount = 0
        transcodingResult = true
    }

    //转码成功（服务器）
    fun transcodingSuccess() {
        if (!SwitchManager.instance.isEnabled()) {
            return
        }
        this.onTranscodingSuccess()
        // Unlike onTranscodingSuccess, this also resets the push-URL fetch counter. With the
        // switch off, neither happens.
        tryGetStreamUrlCount = 0
    }

    //尝试重新转码
    fun tryTranscoding(errorCode: Int) {
        if (!SwitchManager.instance.isEnabled()) {
            return
        }
        // Fetches again only while a push URL is known and the room is loaded.
        if (rtmpPublishUrl.isNotEmpty() && LiveRoomManager.instance.roomInfo != null) {
            this.startPublishStream(errorCode)
        }
    }

    //转码失败（服务器）
    fun transcodingTryFailure(errorCode: Int) {
        if (!SwitchManager.instance.isEnabled()) {
            return
        }
        if (!LiveRoomManager.instance.isLiveRoom) {
            return
        }
        // Only one dialog at a time: a second failure while it is showing keeps the first dialog
        // and its error code.
        if (tipDialog == null) {
            tipDialog = TipsDialog.Builder()
                .setContent(
                    ResourceHelper.getString(R.string.transcoding_failure) +
                            "（" + errorCode + "）"
                )
                .addButton(ResourceHelper.getString(R.string.finish_live))
                .addButton(ResourceHelper.getString(R.string.try_again))
                .setCancelable(false)
                .show((ActivityStack.getInstance().currentActivity() as AppCompatActivity).supportFragmentManager)
                 .setOnBtnClickListener{which ->
                     if (which == 0) {
                         // Index 0 is the first button added, the finish-live one.
                         finishLive()
                     } else {
                         // Cleared so the next failure can open a new dialog.
                         tipDialog = null
                         // Set to 2 so that startPublishStream raises it to 3 and makes exactly
                         // one fetch. If that fetch fails, the 30 s retry reaches 4 and the dialog
                         // comes back with code -3.
                         tryGetStreamUrlCount = 2
                         this.tryTranscoding(-4)
                     }
                 }
        }
    }

    //非云直播推流断开
    fun stopTranscoding() {
        // Only the anchor removes the URL from the engine; the fields below are reset for every
        // caller.
        if (rtmpPublishUrl.isNotEmpty() && LiveRoomManager.instance.isAnchor) {
            LiveEngine.instance.removePublishStreamUrl(rtmpPublishUrl)
        }
        if (tipDialog != null) {
            tipDialog!!.dismissAllowingStateLoss()
            tipDialog = null
        }
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        // Cancels pending 30 s retries, so no fetch runs after the stop.
        retryHandler.removeCallbacksAndMessages(null)
        tryGetStreamUrlCount = 0
        voiceUserList.clear()
        rtmpPublishUrl = ""
        rtmpPublishUrlTime = 0
        transcodingTryCount = 0
        transcodingResult = false
    }

    /**
     * 开始推语音房的合图
     * app推流开始
     */
    fun startVoiceTranscoding() {
        if (!SwitchManager.instance.isEnabled()) {
            return
        }
        // A 0x0 canvas to go with the 0x0 voice regions.
        mLiveTranscoding.width = 0
        mLiveTranscoding.height = 0
        val transcodingUsers = cdnVoiceLayoutVideo()
        Logger.log("开始语音房推流，userSize:" + transcodingUsers.size)
        mLiveTranscoding.setUsers(transcodingUsers)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null

        // Applied straight to the engine, without the check loop.
        val rtcEngine = LiveEngine.instance.rtcEngine
        if (rtcEngine != null) {
            rtcEngine.setLiveTranscoding(this.mLiveTranscoding)
        }
        rtmpPublishUrl = LiveRoomManager.instance.roomInfo?.pushStreamUrl ?: ""
        if (rtmpPublishUrl.isNotEmpty()) {
            if (!publishUrlList.contains(rtmpPublishUrl)) publishUrlList.add(rtmpPublishUrl)
            LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl, true)
        }
        // Trims one URL per call, the oldest. When size > 2, index 0 is always below size-2, so
        // the first entry is removed and the loop breaks at once, before iterating the changed
        // list. Example: 3 URLs become 2, and 4 URLs become 3.
        if (publishUrlList.size > 2) {
            var index = 0
            for (item in publishUrlList){
                if (index < publishUrlList.size -2){
                    Logger.log("超过两路流开始移除，item:$item")
                    LiveEngine.instance.removePublishStreamUrl(item)
                    publishUrlList.remove(item)
                    break
                }
                index++
            }
        }
    }

    /**
     * 开始更新语音房的合图
     *
     */
    fun updateVoiceTranscoding() {
        if (!SwitchManager.instance.isEnabled()) {
            return
        }
        mLiveTranscoding.width = 0
        mLiveTranscoding.height = 0
        val transcodingUsers = cdnVoiceLayoutVideo()
        Logger.log("开始语音房更新推流，userSize:" + transcodingUsers.size)
        mLiveTranscoding.setUsers(transcodingUsers)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null
        // Zeroed so the updated layout gets its own three applies. The push URL is left untouched.
        transcodingTryCount = 0
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    fun startPkTryTranscoding() {}

    /**
     * 开始添加语音房
     */
    fun addVoiceUser(uid: Int) {
        // Duplicates are ignored, so each uid gets one region, and insertion order is layout
        // order.
        if (!voiceUserList.contains(uid)) {
            voiceUserList.add(uid)
        }
    }

    /**
     * 开始移除语音房
     */
    fun removeVoiceUser(uid: Int) {
        // Removing a uid that is not in the list changes nothing.
        if (voiceUserList.contains(uid)) {
            voiceUserList.remove(uid)
        }
    }

    //检测更新合图
    private fun setLiveTranscodingCheckTry(liveTranscoding: LiveTranscoding?) {
        // Leaving the live room ends the loop at its next check.
        if (liveTranscoding == null || !LiveRoomManager.instance.isLiveRoom) {
            return
        }
        // Example: applies at 0 s, 1.5 s and 3 s. If no success has arrived, the call at 4.5 s
        // raises the count to 4 and shows the failure dialog with code -2 instead of applying
        // again.
        transcodingTryCount++
        if (transcodingTryCount >= 4) {
            transcodingTryFailure(-2)
            return
        }
        // Cleared before the apply, so only a success reported after this point ends the loop.
        transcodingResult = false
        val rtcEngine = LiveEngine.instance.rtcEngine
        if (rtcEngine != null) {
            rtcEngine.setLiveTranscoding(liveTranscoding)
        }
        // The check runs on the main thread 1.5 s later and calls this method again. The loop ends
        // on success, on leaving the live room, or on the fourth pass.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!transcodingResult) {
                Logger.log("setLiveTranscoding check result: false")
                setLiveTranscodingCheckTry(liveTranscoding)
            } else {
                Logger.log("setLiveTranscoding check result: true")
            }
        }, 1500)
    }

    class AppUrls {
        companion object AppUrlsInstance {
            /**
             * Set when AppUrlsInstance is first accessed; this nested class can reach the private
             * constructor.
             */
            var manager =  CdnTranscodingManager()
        }
    }

    /**
     * Both callbacks are empty, so the anchorFinish result and any error are dropped.
     */
    private class AnchorFinishObserver : HttpObserver<Any?>() {
        override fun onSuccess(t: Any?) {}

        override fun onError(e: HttpErrorException?) {}
    }

    //延时重新获取推流地址
    private class StreamRetryTask(private val manager: CdnTranscodingManager) : TimerTask() {
        /**
         * TimerTask implements Runnable, so retryHandler.postDelayed can run this task, which
         * calls startPublishStream on the manager it holds.
         */
        override fun run() {
            manager.startPublishStream(-3)
        }
    }
}
