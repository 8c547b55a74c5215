/*
 * Shows a transparent-background MP4 animation in this view, fetching it first if it is not
 * already on disk. playAlphaMp4Anim calls downLoadAlphaMp4, which resolves a local .mp4 from the
 * unpacked cache, the zip cache or a download on a three-thread pool. When that finishes, control
 * moves to the main thread, and if playing is still allowed, startPlay hands the file path to the
 * AnimView on a new thread. AnimView listener callbacks then reach PlayerAction and
 * RenderEndListener on the main thread. downloadUrlList is shared between the caller and the
 * download threads and is read only inside synchronized blocks.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fengyou.books.R
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import we.FileUtils
import util.Logger
import download.FileDownloader
import java.io.File
import java.util.concurrent.Executors

/**
 * 播放带 alpha 通道的 mp4 文件
 */
class Mp4AlphaPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAnimListener {
    /**
     * Replaced with a fresh AnimView by removeOldPlayerView, so a reference taken earlier can
     * point to a detached view.
     */
    private var playerView: AnimView? = null
    private var isCenterShow = true

    /**
     * At most three downloads run at the same time; any further downloads wait in the pool's
     * queue.
     */
    private val mExecutorService = Executors.newFixedThreadPool(3)
    /**
     * Maps each URL being downloaded to the callback that receives its result. The entry is
     * removed on success or failure, so a URL counts as in flight only while its key is present.
     */
    private val downloadUrlList = HashMap<String, DownloadCallback?>()

    /**
     * ui 线程的 handler
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    private var mPlayerAction: PlayerAction? = null
    /**
     * Reset to true at the start of each playAlphaMp4Anim call and cleared by onFailed.
     * onVideoComplete passes the current value to PlayerAction.onComplete.
     */
    private var isNormalComplete = true
    var onVideoDestroyListener: (() -> Unit)? = null
    private var mEndVideoRenderListener: RenderEndListener? = null

    /**
     * Checked on the main thread after a download finishes, so setCanPlay(false) during a download
     * stops that download's playback from starting.
     */
    private var isCanPlay = true

    private var isGiftMp4 = false

    /**
     * Holds the last URL passed to playerReplaceUrl. A null URL is stored as an empty string.
     */
    private var currPlayerUrl = "" //当前播放的地址，防止重复播放

    init {
        LayoutInflater.from(context).inflate(R.layout.common_view_mp4_play, this)
        playerView = findViewById(R.id.mp4_play_view)
        playerView?.let {
            it.setScaleType(ScaleType.FIT_CENTER)
            it.setAnimListener(this)
        }
    }

    private fun enableVersion1() {
        // Runs only for URLs that isUseV1PlayUrl accepts, before startPlay builds the file path.
        playerView?.setVideoMode(3)
        playerView?.enableVersion1(true)
    }

    fun currIsPlay(): Boolean {
        return playerView?.isRunning() ?: false
    }

    /**
     * 获取url对应的文件名，url 必须以 .mp4.zip结尾，或者 .mp4结尾
     * 返回的文件名与url结尾一致
     */
    private fun getUrlFileName(url: String?): String {
        // A URL that ends with neither suffix gives an empty name, and every caller treats that as
        // failure.
        if (url.isNullOrEmpty() || !(url.endsWith(".mp4.zip") || url.endsWith(".mp4"))) {
            Logger.info(TAG, "Mp4AlphaPlayView load fail exception url:$url")
            return ""
        }
        var fileName = url
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1)
        }
        return fileName
    }

    /**
     * 停止当前播放，并用新的播放控件替换旧的
     */
    private fun removeOldPlayerView() {
        // Stops the old view before removing it, so its playback does not keep running after it is
        // detached.
        if (currIsPlay()) {
            playerView?.stopPlay()
        }
        removeAllViews()
        playerView = AnimView(context)
        // -1 is MATCH_PARENT, so the new view fills this layout like the inflated one did.
        addView(playerView, LayoutParams(-1, -1))
        playerView?.setScaleType(ScaleType.FIT_CENTER)
        playerView?.setAnimListener(this)
    }

    /**
     * 开始播放
     */
    private fun startPlay(url: String?) {
        if (isUseV1PlayUrl(url)) {
            enableVersion1()
        }
        var mp4FileName = getUrlFileName(url)
        // 如果是 (url 结尾时.mp4.zip)则mp4FileName 转为 .mp4
        if (mp4FileName.endsWith(".mp4.zip")) {
            // For example, "test.mp4.zip" becomes "test.mp4", which is the name downLoadAlphaMp4
            // checks after unzipping.
            mp4FileName = mp4FileName.replace(".zip", "")
        }
        if (mp4FileName.isEmpty() || !mp4FileName.endsWith(".mp4")) {
            return
        }
        // The file is always read from the unpacked directory, never from the zip directory.
        // Starting playback runs on a new thread rather than the main thread.
        Thread {
            val filePath = "${downLoadMp4FileDir}${File.separator}$mp4FileName"
            val dir = File(filePath)
            playerView?.startPlay(dir)
        }.start()
    }

    fun isRuning(): Boolean {
        return playerView?.isRunning() ?: false
    }

    fun setScaleType(scaleType: ScaleType) {
        // The flag makes onVideoConfigReady keep this scale type for non-gift animations. Each of
        // onFailed, onVideoComplete and onVideoDestroy resets it, so it holds for one playback
        // only.
        isSetScaleType = true
        playerView?.setScaleType(scaleType)
    }

    private var isSetScaleType = false

    override fun onFailed(errorType: Int, errorMsg: String?) {
        Logger.info(TAG, "onFailed errorType=$errorType errorMsg=$errorMsg")
        // If onVideoComplete follows, it reports an abnormal end.
        isNormalComplete = false
        isSetScaleType = false
    }

    override fun onVideoComplete() {
        Logger.info(TAG, "onVideoComplete")
        // Listener callbacks may arrive off the main thread, so PlayerAction is always called
        // through uiHandler.
        uiHandler.post {
            mPlayerAction?.onComplete(isNormalComplete)
        }
        isSetScaleType = false
    }

    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        // Gift animations always use FIT_CENTER. Other animations use FIT_CENTER when square and
        // CENTER_CROP otherwise; for example, 750x750 fits and 750x1334 crops. Returning true lets
        // playback go on in every branch.
        if (isCenterShow) {
            if (isGiftMp4) {
                playerView?.setScaleType(ScaleType.FIT_CENTER)
            } else {
                if (isSetScaleType) { //外部已经主动设置了缩放类型
                    return true
                }
                playerView?.setScaleType(
                    if (config.width == config.height) {
                        ScaleType.FIT_CENTER
                    } else {
                        ScaleType.CENTER_CROP
                    }
                )
            }
        } else {
            // When not centred, the player is set to fill the parent on the main thread, and the
            // scale type stays as it was.
            uiHandler.post {
                playerView?.let {
                    it.layoutParams = LayoutParams(-1, -1)
                }
            }
        }
        return true
    }

    override fun onVideoDestroy() {
        Logger.info(TAG, "onVideoDestroy")
        onVideoDestroyListener?.invoke()
        isSetScaleType = false
    }

    override fun onVideoRender(frame: Int, config: AnimConfig?) {
        // Fires once, when the rendered frame index equals the config's total frame count. Frame 0
        // and a missing config never fire.
        if (
            mEndVideoRenderListener != null &&
            frame > 0 && config != null
            && config.totalFrames == frame
        ) {
            uiHandler.post {
                mEndVideoRenderListener?.onRenderEnd()
            }
        }
    }

    override fun onVideoStart() {
        Logger.info(TAG, "onVideoStart")
        uiHandler.post {
            mPlayerAction?.onStart()
        }
    }

    fun setEndVideoRenderListener(endVideoRenderListener: RenderEndListener) {
        mEndVideoRenderListener = endVideoRenderListener
    }

    /**
     * mp4 动画下载回调
     */
    interface DownloadCallback {
        fun onResult(success: Boolean)
        fun onProgress(progress: Int)
    }

    interface PlayerAction {
        fun onStart()
        fun onComplete(isNormal: Boolean)

        /**
         * 下载完成
         *  true 下载成功
         *  false 下载失败
         */
        fun onDownloadFinished(success: Boolean)
    }

    interface RenderEndListener {
        fun onRenderEnd()
    }

    fun setCanPlay(canPlay: Boolean) {
        isCanPlay = canPlay
    }

    /**
     * @param loop 循环次数，默认为0
     * @param action 播放结果回调
     * @param isGiftMp4 是否是礼物mp4
     */
    fun playAlphaMp4Anim(
        url: String?,
        loop: Int = 0,
        isCenterShow: Boolean = true,
        action: PlayerAction? = null,
        isGiftMp4: Boolean = false
    ) {
        // An empty URL ends at once with onComplete(false) on the calling thread, with no
        // download.
        if (url.isNullOrEmpty() || context == null) {
            action?.onComplete(false)
            return
        }
        this.isCenterShow = isCenterShow
        mPlayerAction = action
        this.isGiftMp4 = isGiftMp4

        // Re-enables playing for this request even if setCanPlay(false) was called before.
        isCanPlay = true
        isNormalComplete = true
        downLoadAlphaMp4(url, object : DownloadCallback {
            override fun onResult(success: Boolean) {
                // onResult can arrive on the caller's thread (cached file) or on a pool thread
                // (download), so all the handling moves to the main thread.
                uiHandler.post {
                    // Download completion is reported even when playing has since been disabled.
                    mPlayerAction?.onDownloadFinished(success)
                    if (!isCanPlay) {
                        return@post
                    }
                    if (success) {
                        playerView?.setLoop(loop)
                        startPlay(url)
                    } else {
                        // Calls the action passed to this call, not mPlayerAction, which a later
                        // call may have replaced.
                        action?.onComplete(false)
                    }
                }
            }

            override fun onProgress(progress: Int) {}
        })
    }

    /**
     * 下载带透明通道的mp4文件
     * 下载逻辑：
     * 1、先检测文件夹中是否有解压后的 mp4 文件，如果有，直接返回成功
     * 2、如果没有 mp4 文件，则检测压缩包是否存在，如果存在，解压文件，成功则表示此文件
     *    存在，失败则表示下载失败，返回 false
     * 3、如果压缩包也不存在，则下载文件包，下载失败，返回 false，成功则解压文件，判断此文件是否存在
     * @param url 文件下载地址，必须以 .mp4.zip结尾，或者 .mp4结尾，示例：https://cdn.example/path/test.mp4.zip
     */
    fun downLoadAlphaMp4(url: String?, callback: DownloadCallback? = null) {
        if (url.isNullOrEmpty()) {
            callback?.onResult(false)
            return
        }
        //文件名（示例：test.mp4.zip）
        val fileName = getUrlFileName(url)
        if (fileName.isEmpty()) {
            callback?.onResult(false)
            return
        }
        // 解压后的文件名（test.mp4）
        var fileName2 = fileName
        // 如果是 (url 结尾时.mp4.zip)则fileName2 转为 .mp4
        if (fileName.endsWith(".mp4.zip")) {
            fileName2 = fileName.replace(".zip", "")
        }
        val zipPath = "$downLoadMp4FileZipDir/$fileName"
        val mp4FilePath = "$downLoadMp4FileDir/$fileName2"
        // 如果解压后的mp4已存在
        if (FileUtils.exists(mp4FilePath)) {
            callback?.onResult(true)
            return
        }
        //如果zip文件在， 直接解压
        if (FileUtils.exists(zipPath)) {
            // A cached zip is unpacked on the caller's thread. Success also needs the expected
            // .mp4 to exist afterwards. A zip that fails to unpack is deleted, so the next request
            // downloads it again.
            var isSuccess = FileUtils.unzip(File(zipPath), downLoadMp4FileDir)
            isSuccess = if (isSuccess) {
                FileUtils.exists(mp4FilePath)
            } else {
                FileUtils.delete(zipPath)
                false
            }
            callback?.onResult(isSuccess)
            return
        }
        // While the same URL is already downloading, this request returns at once. Its callback is
        // not registered and is never called.
        if (synchronized(downloadUrlList) { downloadUrlList.containsKey(url) }) { //已经加载
            return
        }

        synchronized(downloadUrlList) { downloadUrlList[url] = callback }

        val isZip = url.endsWith(".zip")

        mExecutorService.execute {
            val fileDownloader = FileDownloader.getInstance()
            // A zip is saved to the zip directory under its own name; a plain .mp4 goes straight
            // into the unpacked directory.
            fileDownloader.download(url, if (isZip) downLoadMp4FileZipDir else {
                downLoadMp4FileDir
            }, fileName, object : FileDownloader.DownloadListener {
                override fun onSuccess(file: File) {
                    Logger.info(TAG, "Mp4AlphaPlayView load suc url:$url，name=$fileName")
                    if (isZip) {
                        // downloadDir is the same directory as downLoadMp4FileDir, so the check
                        // below looks for the unpacked file where the unpack put it.
                        var isSuccess = FileUtils.unzip(File(zipPath), downloadDir)
                        isSuccess = if (isSuccess) {
                            FileUtils.exists(mp4FilePath)
                        } else {
                            false
                        }
                        // Reads the callback under the lock but calls it outside the lock, on the
                        // download thread.
                        synchronized(downloadUrlList) { downloadUrlList[url] }?.onResult(isSuccess)
                    } else {
                        synchronized(downloadUrlList) { downloadUrlList[url] }?.onResult(true)
                    }
                    synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                }

                override fun onProgress(progress: Int) {
                    synchronized(downloadUrlList) { downloadUrlList[url] }?.onProgress(progress)
                }

                override fun onFailure(e: Exception?) {
                    Logger.info(TAG, "Mp4AlphaPlayView load  fail url:$url，name=$fileName,exception=${e?.printStackTrace()}")
                    synchronized(downloadUrlList) { downloadUrlList[url] }?.onResult(false)
                    synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                }
            })
        }
    }

    /**
     * 当前播放会替换成最后一次的播放
     */
    fun playerReplaceUrl(
        url: String?,
        loop: Int = 0,
        isCenterShow: Boolean = true,
        action: PlayerAction? = null,
        isGiftMp4: Boolean = false
    ) {
        Logger.log(TAG, "currPlayerUrl = $currPlayerUrl, url=$url")
        // The same URL is skipped only while it is still playing. A finished or stopped URL is
        // loaded and played again.
        if (currPlayerUrl == url) {
            Logger.log(TAG, "currIsPlay() = ${currIsPlay()}")
            if (currIsPlay()) {
                return
            }
        }
        currPlayerUrl = url ?: ""
        // Each replacement discards the current AnimView, which the config, loop and listener
        // settings of a new playback are then applied to.
        removeOldPlayerView()
        playAlphaMp4Anim(url, loop, isCenterShow, action, isGiftMp4)
    }

    fun stopPlay() {
        playerView?.let {
            if (it.isRunning()) {
                it.stopPlay()
            }
        }
    }

    fun isUseV1PlayUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Matches both the plain and zipped "_v1" forms, such as "x_v1.mp4" and "x_v1.mp4.zip".
        return url.endsWith("_v1.mp4") || url.endsWith("_v1.mp4.zip")
    }

    companion object {
        const val TAG = "Mp4AlphaPlayView"

        /**
         * The unpacked and zip caches are separate folders under the same root. Both are shared by
         * every instance, because they live in the companion object.
         */
        private val downLoadMp4FileDir = "${FileUtils.getRootPath()}/alphaMp4"

        private val downLoadMp4FileZipDir = "${FileUtils.getRootPath()}/alphaMp4Zip"

        // 下载目录
        val downloadDir: String
            get() {
                return downLoadMp4FileDir
            }

        // 压缩文件缓存目录
        val downloadZipDir: String
            get() {
                return downLoadMp4FileZipDir
            }
    }
}
