/*
 * Wraps the media player base class to play one live room's pull stream and keep the on-screen
 * player layout in step with the stream. startPlayback checks the URL for an expiry timestamp and
 * either opens it through openUrl or first requests a fresh URL with fetchPullUrl. The observer
 * from registerObserver drives the rest: it starts playback when opening completes, reopens the
 * URL after an end, failure or low buffer, and shows a failure dialog once retryCount passes
 * maxRetry. Stream metadata switches the layout between portrait and landscape through the
 * PlayerView callbacks. release resets all shared state and must come last.
 */
package live.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MediaPlayerMetadataBean
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveVideoGuildRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import io.agora.mediaplayer.AgoraMediaPlayerKit
import io.agora.mediaplayer.Constants
import io.agora.mediaplayer.MediaPlayerObserver
import java.math.BigInteger
import java.util.Locale
import stack.ActivityStack
import io.reactivex.Observable
import we.DensityUtils
import util.Logger
import com.hray.library.util.http.HttpObserver
import com.alibaba.fastjson.JSON

/**
 * 封装声网播放器 功能
 */
class LivePlayer(context: Context) : AgoraMediaPlayerKit(context) {

    // 错误重拉 次数
    private var retryCount = 0
    // 错误最大 重试次数
    private val maxRetry = 3
    // 拉流地址
    private var pullUrl = ""
    /**
     * Set to true only by stopPlayback and back to false by startPlayback and release; the delayed
     * reopen, the error retries and applyMuteAndPlay all check it, so a stopped player is not
     * restarted.
     */
    private var stopped = false
    // 是否支持 自定义数据 发送
    private var metadataValid = true
    // 布局模式 0：横屏 1：竖屏 2：1:1 显示 默认-1
    private var layoutMode = -1
    // 推流时间戳
    private var pushTimestamp = -1L
    // 弹窗
    private var tipsDialog: TipsDialog? = null

    /**
     * Kept so that release can unregister the same observer instance that registerObserver
     * registered.
     */
    private var observer : MediaPlayerObserver? = null
    /**
     * Supplies the ConstraintLayout that the layout methods rearrange; while it is null those
     * methods do nothing except the null-safe refresh call.
     */
    private var view : PlayerView? = null

    /**
     * 打开拉流
     * @param src 音频/视频链接
     * @param startPos 数据流的开始位置，单位ms
     */
    fun openStream(src: String, startPos: Long = 0L) {
        open(src, startPos)
    }

    /**
     * 拉流
     * @param url 拉流地址
     */
    fun startPlayback(url: String?) {
        Logger.log("pull stream url：$url")
        // An empty or null URL returns before the stopped flag is cleared or retryCount changes.
        if (TextUtils.isEmpty(url)){
            return
        }
        // Cleared before the expiry check because fetchPullUrl may open a new URL asynchronously,
        // and applyMuteAndPlay refuses to play while this flag is true.
        stopped = false
        // 拉流地址过期检测
        if (!url.isNullOrEmpty() && url.contains("wsABStime=")){
            try {
                // Takes everything after the 10-character key, so the rest of the URL must be a
                // plain decimal number; anything else makes toLong throw, and the catch block
                // requests a new URL.
                val tampStr = url.substring(url.indexOf("wsABStime=") + 10)
                // The value is read as seconds and moved 10 minutes earlier; for example
                // wsABStime=1000 gives 1,000,000 − 600,000 = 400,000 ms, so a URL due to expire
                // within the next ten minutes counts as expired.
                val tampLong = tampStr.toLong() * 1000 - 10 * 60 * 1000
                if (tampLong < System.currentTimeMillis()) {
                    fetchPullUrl()
                    return
                }
            } catch (e: Exception) {
                fetchPullUrl()
                e.printStackTrace()
                return
            }
        }
        // 拉流地址过期检测（十六进制时间戳）
        else if (!url.isNullOrEmpty() && url.contains("txTime=")){
            try {
                val tampStr = url.substring(url.indexOf("txTime=") + 7).lowercase(Locale.getDefault())
                // The same check with a hexadecimal value; for example txTime=3E8 is lowercased to
                // "3e8", read as 1000 seconds and gives the same 400,000 ms cut-off.
                val tampLong = BigInteger(tampStr, 16).toLong() * 1000 - 10 * 60 * 1000
                if (tampLong < System.currentTimeMillis()) {
                    fetchPullUrl()
                    return
                }
            } catch (e: Exception) {
                fetchPullUrl()
                e.printStackTrace()
                return
            }
        }

        pullUrl = url ?: ""
        // Counts every open attempt, including the first, and only OPEN_COMPLETED, release or the
        // dialog's retry button resets it. Starting from 0 the first open makes it 1 and three
        // reopens make it 4, so the fourth failure is the one that passes maxRetry.
        retryCount++
        if (pullUrl.isNotEmpty()){
            openUrl(pullUrl)
        }
    }

    // 播放是否停止
    fun isStopped(): Boolean {
        return stopped
    }

    fun setMetadataValid(valid : Boolean){
        metadataValid = valid
    }

    /**
     * 初始化 监听
     */
    fun registerObserver(){
        setLogFilter(0)
        observer = object : MediaPlayerObserver {
            override fun onPlayerStateChanged(state: Constants.MediaPlayerState, error: Constants.MediaPlayerError) {
                // 监听 播放器状态变化
                Logger.log("MediaPlayerView onPlayerStateChanged：state->$state, error -> $error，playerIsStop -> ${isStopped()}")

                // When opening succeeds outside a live room the player destroys itself instead of
                // playing.
                if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {   // 准备就绪
                    if(!LiveRoomManager.instance.isLiveRoom){   // 是否在 直播间
                        destroy()
                        return
                    }

                    // A successful open resets the retry budget, so maxRetry limits consecutive
                    // failures only.
                    retryCount = 0

                    // Playing and closing any open failure dialog both happen here, so a retry
                    // started from the dialog dismisses it once the stream opens.
                    applyMuteAndPlay()
                    tipsDialog?.dismissAllowingStateLoss()
                    tipsDialog = null
                }
                else if (state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED) {  // 播放结束
                    // Looper.myLooper() must be non-null on the callback thread, or the !! throws.
                    // The stopped flag is read only when the one-second delay ends, so a
                    // stopPlayback call during the wait cancels the reopen.
                    Handler(Looper.myLooper()!!).postDelayed({
                        if (!isStopped()) {
                            stopPlayback()
                            startPlayback(pullUrl)
                        }
                    }, 1000)
                }
                else if (state == Constants.MediaPlayerState.PLAYER_STATE_FAILED) { // 播放失败
                    // Only these two error codes lead to a retry; the player ignores every other
                    // failure code.
                    when (error) {
                        // 缓冲无数据
                        Constants.MediaPlayerError.PLAY_ERROR_SRC_BUFFER_UNDERFLOW -> {
                            // With retryCount at 4 (four open attempts since the last success)
                            // this shows the dialog and no further reopen is made.
                            if(retryCount > maxRetry){ // 大于 最大重试次数
                                showFailureDialog()
                                return
                            }

                            if (!isStopped()) {
                                stopPlayback()
                                startPlayback(pullUrl)
                            }
                        }
                        // 播放的地址无效
                        Constants.MediaPlayerError.PLAYER_ERROR_INVALID_MEDIA_SOURCE -> {
                            if(retryCount > maxRetry){ // 大于 最大重试次数
                                showFailureDialog()
                                return
                            }

                            if (!isStopped()) {
                                stopPlayback()
                                startPlayback(pullUrl)
                            }
                        }
                    }
                }
            }

            override fun onPositionChanged(position: Long) {

            }

            override fun onPlayerEvent(eventCode: Constants.MediaPlayerEvent) {
                Logger.log("MediaPlayerView onPlayerEvent：eventCode -> $eventCode")

                // A low buffer goes through the same limited stop-and-reopen path as a playback
                // failure.
                if (eventCode == Constants.MediaPlayerEvent.PLAYER_EVENT_BUFFER_LOW) { // 缓冲区数据不足
                    if(retryCount > maxRetry){ // 大于 最大重试次数
                        showFailureDialog()
                        return
                    }

                    if (!isStopped()) {
                        stopPlayback()
                        startPlayback(pullUrl)
                    }
                }
            }

            override fun onMetaData(type: Constants.MediaPlayerMetadataType, data: ByteArray?) {
                // Metadata is ignored until some layout has been applied, and always in voice
                // rooms.
                if(layoutMode == -1){   // 布局模式 未设置
                    return
                }

                if(LiveRoomManager.instance.isVoiceLive){   // 语音直播
                    return
                }

                if (data == null) {
                    return
                }
                try {
                    val dataString = String(data, Charsets.UTF_8)
                    Logger.log("temp onMetaData: $dataString")
                    // The metadata is JSON whose app_data field holds a second JSON string, which
                    // is parsed on the next step.
                    val metadataBean = JSON.parseObject(dataString, MediaPlayerMetadataBean::class.java)
                    val appData = metadataBean.app_data
                    // An empty app_data marks metadata as unsupported and stops without changing
                    // the layout.
                    if(appData.isNullOrEmpty()){
                        setMetadataValid(false)
                        return
                    }

                    val appDataBean = JSON.parseObject(
                        metadataBean.app_data,
                        MediaPlayerMetadataBean.AppData::class.java
                    )

                    setMetadataValid(true)
                    // Portrait applies when device is non-zero and type is 0. Type 1 falls into
                    // the empty branch whatever the device is, and a non-zero device with a type
                    // other than 0 or 1 changes nothing.
                    if (appDataBean.device != 0 && appDataBean.type == 0) {  // 切换为竖屏
                        if (layoutMode == 1) { // 已经是 竖屏
                            return
                        }

                        if (LiveAnchorPkManager.instance.isPkState) { // 不需要处理 PK 中
                            return
                        }

                        // layoutMode is set before the 1.2-second delay, so repeated portrait
                        // metadata during the wait returns early at the check above.
                        layoutMode = 1

                        Handler(Looper.myLooper()!!).postDelayed({
                            applyPortraitLayout()
                        }, 1200)
                    } else if (appDataBean.type == 1) {

                    } else if (appDataBean.device == 0 && appDataBean.type == 2) {
                        // The first metadata frame sets the pushts baseline, so a later change in
                        // pushts counts as a new push.
                        if (pushTimestamp == -1L) {
                            pushTimestamp = appDataBean.pushts
                        }

                        val regions = metadataBean.regions
                        // With at least two regions and a changed pushts, the anchor list is
                        // refreshed if a notice is pending, and the new pushts is then recorded.
                        if (!regions.isNullOrEmpty() && regions.size >= 2 && appDataBean.pushts != pushTimestamp) {
                            if (LiveVideoGuildRoomManager.instance.imUpdateAnchorListNotice != null) {
                                pushTimestamp = appDataBean.pushts
                                LiveVideoGuildRoomManager.instance.updateAnchorInfo()
                                return
                            }

                            // Returning here leaves pushTimestamp unchanged, so the next frame
                            // with two or more regions runs this check again.
                            if (LiveRoomManager.instance.roomInfo?.guildInfo?.paimaiAnchorCount != 1) {
                                return
                            }
                        }

                        pushTimestamp = appDataBean.pushts

                    } else if (appDataBean.device == 0 && appDataBean.type != 2) {   // 切换为横屏
                        // Landscape applies for device 0 and any type other than 1 or 2.
                        if (pushTimestamp == -1L) {
                            pushTimestamp = appDataBean.pushts
                        }

                        if (layoutMode == 0) { // 不需要处理 已经是 横屏
                            return
                        }

                        // No layout change happens during PK, so the mode stays as it was and a
                        // later frame can switch it.
                        if (LiveAnchorPkManager.instance.isPkState) { // 不需要处理 PK 中
                            return
                        }

                        layoutMode = 0
                        applyLandscapeLayout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayBufferUpdated(playCachedBuffer: Long) {

            }

            override fun onPreloadEvent(src: String?, event: Constants.MediaPlayerPreloadEvent) {

            }
        }
        registerPlayerObserver(observer)
    }

    /**
     * 打开URL
     */
    fun openUrl(pullUrl : String){
        // The SEI data option is set only for video rooms and before open, so it takes effect for
        // the stream about to be opened.
        if (LiveRoomManager.instance.isVideoLive) {
            // 接收 sei 数据回调
            setPlayerOption("sei_data_with_uuid", 1)
        }

        openStream(pullUrl)
    }

    /**
     * 横屏 布局
     */
    fun applyLandscapeLayout() {
        view?.let { p ->
            p.getLayout()?.let {
                // layoutMode is set before the room checks, so a missing room or resolution still
                // records landscape while leaving the layout unchanged.
                layoutMode = 0
                val room = LiveRoomManager.instance.roomInfo
                room ?: return

                // Index 0 is used as the width and index 1 as the height: a 1080 px screen with
                // [1920, 1080] gives 1080 × 1080 / 1920 = 607 px in integer division.
                val resolutionArray = room.pcResolutionArray
                resolutionArray ?: return

                val set = ConstraintSet()
                set.clone(it)

                set.connect(it.id, TOP, PARENT_ID, TOP)

                // 显示比例(全屏宽 * 分辨率高 / 分辨率宽)
                set.constrainHeight(
                    it.id,
                    (DensityUtils.screenWidth() * resolutionArray[1]) / resolutionArray[0]
                )

                // 全屏宽
                set.constrainWidth(it.id, DensityUtils.screenWidth())

                // 状态栏占位
                set.setMargin(it.id, TOP, DensityUtils.getStatusBarHeight(it.context) + DensityUtils.dp2px(76f))

                // The player layout's parent must be a ConstraintLayout, or this cast throws.
                set.applyTo(it.parent as ConstraintLayout)
            }
        }
        view?.refresh()
    }

    /**
     * 竖屏 布局
     */
    fun applyPortraitLayout() {
        view?.let { p ->
            p.getLayout()?.let {
                layoutMode = 1
                val set = ConstraintSet()
                set.clone(it)

                set.connect(it.id, TOP, PARENT_ID, TOP)
                // Portrait pins both top and bottom to the parent and sets no height here.
                set.connect(it.id, BOTTOM, PARENT_ID, BOTTOM)

                // 宽度和屏幕一样宽
                set.constrainWidth(it.id, DensityUtils.screenWidth())
                set.applyTo(it.parent as ConstraintLayout)
            }
        }
        view?.refresh()
    }

    /**
     * 固定 640x480 比例 布局
     */
    fun applySquareLayout() {
        view?.let { p ->
            p.getLayout()?.let {
                // The fixed ratio gives a 1080 px screen a height of 1080 × 480 / 640 = 810 px,
                // with the same top margin as landscape.
                layoutMode = 2
                val set = ConstraintSet()

                set.clone(it)

                set.connect(it.id, TOP, PARENT_ID, TOP)

                // 显示比例(全屏宽 * 480 / 640)
                set.constrainHeight(
                    it.id,
                    DensityUtils.screenWidth() * 480 / 640
                )

                // 全屏宽
                set.constrainWidth(it.id, DensityUtils.screenWidth())

                // 状态栏占位
                set.setMargin(it.id, TOP, DensityUtils.getStatusBarHeight(it.context) + DensityUtils.dp2px(76f))

                set.applyTo(it.parent as ConstraintLayout)
            }
        }
        view?.refresh()
    }

    /**
     * 是否静音
     */
    fun setMuted(muted : Boolean) {
        mute(muted)
    }
    /**
     * 按设置静音后 开始播放
     */
    fun applyMuteAndPlay() {
        // The saved audience mute setting is applied even when the stopped flag then prevents
        // play.
        setMuted(LiveSettingManager.instance.videoAudienceLocalMute)

        if (stopped){ // 被停止了
            return
        }
        play()
    }
    /**
     * 停止播放器
     */
    fun stopPlayer() {
        stop()
    }
    /**
     * 拉流 失败 重试
     */
    fun retryIfFailed(playing : Boolean) {
        if(pullUrl.isEmpty()){
            return
        }

        if(playing){
            // getState returns the raw state value, so it is compared with the numeric value of
            // PLAYER_STATE_FAILED; any other state, or playing set to false, does nothing.
            if(getState() == Constants.MediaPlayerState.getValue(Constants.MediaPlayerState.PLAYER_STATE_FAILED)){
                stopPlayback()
                startPlayback(pullUrl)
            }
        }
    }
    /**
     * 停止拉流
     */
    fun stopPlayback() {
        Logger.log("agoraMediaPlayerKit stop()")
        // Setting the flag before stop() lets pending retries and delayed reopens see that
        // playback was stopped on purpose.
        stopped = true
        stop()
    }

    /**
     * 设置音量
     */
    fun setVolume(value : Int) {
        adjustPlayoutVolume(value)
    }

    /**
     * 释放 资源
     */
    fun release(){
        Logger.log("agoraMediaPlayerKit destroy()")

        // Every field is reset to its declared starting value, so the instance behaves as newly
        // made apart from the observer and view, which are only dropped.
        retryCount = 0
        layoutMode = -1
        pushTimestamp = -1
        metadataValid = true
        stopped = false
        pullUrl = ""

        observer?.let { unregisterPlayerObserver(it) }
        view = null

        try {
            // Errors from destroy are logged instead of thrown so that release always finishes.
            destroy()
        }catch (e : Exception){
            Logger.log(e.message)
        }
    }

    /**
     * 弹窗 提示拉流失败
     */
    fun showFailureDialog(){
         // The dialog needs a current activity, and the cast below requires it to be an
         // AppCompatActivity. In LiveNewActivity it is skipped once the user is no longer in a
         // live room.
         ActivityStack.getInstance().currentActivity()?.let { activity ->
            if(activity is LiveNewActivity){
                if(!LiveRoomManager.instance.isLiveRoom){
                    return
                }
            }

            // Only one dialog is shown at a time; the field is cleared on a successful open or a
            // button press.
            if(tipsDialog == null){
                tipsDialog = TipsDialog.Builder()
                    .setContent(
                        activity.getString(
                            if(LiveRoomManager.instance.isVideoLive) R.string.transcoding_pull_failure
                            else R.string.transcoding_voice_pull_failure
                        )
                    )  // 提示信息
                    .addButton(activity.getString(R.string.exit))  // 按钮文案
                    .addButton(activity.getString(R.string.try_again))    // 按钮文案
                    .setCancelable(false)
                    .show((activity as AppCompatActivity).supportFragmentManager) // 展示弹窗
                    .setOnBtnClickListener {index->
                        onTipsAction(index)
                    }
            }
        }
    }

    /**
     * Button index 0 is the first button added (exit); any other index retries with a fresh budget
     * of maxRetry attempts.
     */
    private fun onTipsAction(index: Int){
        tipsDialog = null

        if(index == 0){
            exitLiveRoom()
        }else {
            retryCount = 0
            stopPlayback()
            startPlayback(pullUrl)
        }
    }

    /**
     * 退出直播间 清理直播相关 业务数据 并跳转主页
     */
    fun exitLiveRoom(){
        val room = LiveRoomManager.instance
        // Without room info nothing is torn down and the user stays where they are.
        room.roomInfo ?: return

        // The room id is read before room.onDestroy() so it can still be sent in the quit request.
        val roomId = room.roomId
        LiveEngine.Companion.instance.exit()

        room.onDestroy()
        destroy()

        val top = ActivityStack.getInstance().currentActivity()
        // Requires a current activity, or the !! throws.
        MainActivity.Companion.startMain(top!!)

        // sumTime is multiplied by 1000 before it is sent with the quit request; QuitObserver
        // ignores the result.
        LiveApi.instance.userQuit(roomId, LiveStatisticsManager.instance.sumTime * 1000)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe( QuitObserver())
    }

    /**
     * Given by the screen that hosts the player: getLayout returns the view whose constraints the
     * layout methods edit, and refresh is called after each layout change.
     */
    interface PlayerView{
        fun getLayout(): ConstraintLayout?

        fun refresh()
    }

    /**
     * 重新获取拉流地址
     */
    fun fetchPullUrl() {
        // The request uses the current room id; a null Observable means no request is sent and
        // nothing happens.
        val pullStreamUrl: Observable<PullUrlResult>? =
            LiveApi.instance.roomPullStreamUrl(LiveRoomManager.instance.roomId.toString())

        // This subscription has no lifecycle binding, unlike the quit request.
        pullStreamUrl?.subscribe(object : HttpObserver<PullUrlResult>() {
            override fun onError(e: HttpErrorException?) {
                // Any request error goes straight to the failure dialog, without counting toward
                // retryCount.
                showFailureDialog()
            }

            override fun onSuccess(result: PullUrlResult?) {
                val roomInfoN = LiveRoomManager.instance.roomInfo
                if (roomInfoN != null && result != null) {
                    // The new URL is stored in pullUrl and in the room info so that later retries
                    // use it, and retryCount counts it as one open attempt.
                    pullUrl = result.pullStreamUrl
                    retryCount++
                    if (pullUrl.isNotEmpty()) {
                        LiveRoomManager.instance.roomInfo?.pullStreamUrl = pullUrl
                        openUrl(pullUrl)
                    }
                }
            }
        })
    }

    /**
     * Receives the quit request's result and ignores both success and error.
     */
    private class QuitObserver : HttpObserver<Any?>() {
        override fun onError(e: HttpErrorException?) {
        }

        override fun onSuccess(result: Any?) {
        }
    }

    companion object
}
