/*
 * A settings screen that shows the app version, checks for an update and downloads or installs it.
 * Each onResume calls fetchUpdateInfo, which stores the Update and switches the view between the
 * latest-version label and the new-version section. Tapping update asks for storage permission,
 * and startUpdate then opens a non-APK URL in a viewer, installs a file already at apkPath, or
 * starts an ApkDownloader. A 500 ms RxJava poller reads the downloader's byte counts and status
 * into the button label until the download succeeds. The downloader callbacks, onDestroy and
 * onResume reset the button and stop the poller or the download.
 */
package com.live.voice_room.bussness.user.setting

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.main.data.bean.Update
import com.uber.autodispose.ObservableSubscribeProxy
import ff.ViewClickUtil
import gk.ApiClient
import java.io.File
import java.util.concurrent.TimeUnit
import nk.ApkUtils
import io.reactivex.Observable
import pe.LoginView
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import app.update.ApkDownloader
import app.update.UpdateDialog2
import we.ChatPermissionRequester
import utils.ImageLoader
import we.KeyboardUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

/**
 * @Description: 关于我们
 */
class AboutUsActivity : HActivity<HMvpPresenter<LoginView>>(),
    ApkDownloader.DownloadListener {

    /**
     * Kept so that a tap while its download is alive does not start a second one.
     */
    private var downloader: ApkDownloader? = null
    private var installPending = false
    private var update: Update? = null
    /**
     * The progress poller; it is disposed before a new one starts, on success, on finish, on stop
     * and in onDestroy.
     */
    private var downloadTimer: Disposable? = null
    /**
     * Memoizes findViewById by id; getOrPut treats a stored null as missing, so an id that was not
     * found is looked up again next time.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    @SuppressLint("CheckResult")
    fun fetchUpdateInfo() {
        // The safe calls mean a null observable from checkUpdate leaves the screen unchanged.
        ApiClient.getService().checkUpdate()
            ?.`as`<ObservableSubscribeProxy<Update>>(
                RxLifecycleUtils.bindLifecycle(this)
            )?.subscribe(object :
                HttpObserver<Update?>() {
                public override fun onError(e: HttpErrorException?) {
                    e?.code
                }

                @SuppressLint("SetTextI18n")
                public override fun onSuccess(update: Update?) {
                    if (update == null) {
                        return
                    }
                    if (!update.describe.isNullOrEmpty()) {
                        // The server marks line breaks in the description as "&brep;", which are
                        // turned into real newlines.
                        update.describe = update.describe.replace("&brep;", "\n")
                    }
                    // Stored so that startUpdate can read the download URL and version later.
                    this@AboutUsActivity.setUpdate(update)
                    val versionNum: Int = update.versionNum
                    // Only a versionNum above the fixed 3000000 shows the new-version text and
                    // description; anything else shows the latest-version label.
                    if (3000000 < versionNum) {
                        updateViewVisibility(true)
                        val updateVersion: TextView =
                            findCachedView(ViewIds.tv_new_version) as TextView
                        updateVersion.text = getString(
                            R.string.new_version,
                            update.version
                        )
                        val updateDesc: TextView =
                            findCachedView(ViewIds.tv_update_desc) as TextView
                        updateDesc.text = update.describe
                    } else {
                        updateViewVisibility(false)
                    }
                    // A value of 1 also opens UpdateDialog2 on top of the inline section.
                    if (update.forciblyUpdate == 1) {
                        UpdateDialog2(this@AboutUsActivity, {}).show(update)
                    }
                }
            })
    }

    /**
     * Save path of the last started download; empty until one starts, and checked by startUpdate
     * and onResume.
     */
    private var apkPath = ""

    private fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { findViewById(viewId) }
    }

    public override fun getLayoutId(): Int {
        return R.layout.user_activity_about_us
    }


    public override fun initView() {
        val versionCodeTV: TextView =
            findCachedView(ViewIds.tv_version) as TextView
        versionCodeTV.text = "" + KeyboardUtils.getAppVersion(this)
        val actionUpateApp: HTextView =
            findCachedView(ViewIds.tv_update) as HTextView
        // The tap only requests permission; startUpdate runs from the granted callback.
        ViewClickUtil.setClickListener(actionUpateApp) { requestStoragePermission() }
    }

    fun requestStoragePermission() {
        requestPermission(
            7652,
            arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : HActivity.PermissionCallback {
                public override fun onGranted(requestCode: Int) {
                    startUpdate()
                }

                public override fun onDenied(
                    requestCode: Int,
                    denied: Boolean
                ) {
                    // When denied is true only a toast is shown; otherwise a dialog is shown,
                    // where button 0 is cancel and any other button opens the app settings.
                    if (denied) {
                        ToastUtils.show(getString(R.string.request_permission_fail))
                    } else {
                        TipsDialog.Builder()
                            .setContent(getString(R.string.request_permission_fail))
                            .addButton(getString(R.string.cancel))
                            .addButton(getString(R.string.to_setting))
                            .show(this@AboutUsActivity)
                            .setOnBtnClickListener { position ->
                                if (position != 0) {
                                    ChatPermissionRequester.openAppSettings(this@AboutUsActivity)
                                }
                            }
                    }
                }
            })
    }

    fun setUpdate(update: Update?) {
        this.update = update
    }

    @SuppressLint("AutoDispose")
    fun startUpdate() {
        // A URL not ending in "apk" is handed to an ACTION_VIEW intent instead of being
        // downloaded; this check comes before the file check, so such an update never installs a
        // local file.
        if (update != null && !update!!.downloadUrl.endsWith("apk")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update!!.downloadUrl)))
            return
        }
        val apkFile = File(apkPath)
        // A file already at the save path is installed rather than downloaded again, which is how
        // the Install label leads to installation.
        if (apkFile.exists()) {
            ApkUtils.installApk(this, apkFile.absolutePath)
            return
        }
        // With no update fetched yet there is no URL, so the tap does nothing.
        if (update == null) {
            return
        }
        if (downloader != null && downloader!!.isAlive()) {
            return
        }
        downloader = ApkDownloader(this, this)
        downloader!!.download(
            if (update != null) update!!.downloadUrl else null,
            if (update != null) update!!.version else null
        )

        // The save path is read right after download() and kept for the install and onResume
        // checks.
        apkPath = downloader?.savePath ?: ""
        downloadTimer?.dispose()
        // A download that stopped at once (onDownloadStopped) has no save path and gets no poller.
        if (apkPath.isEmpty()) return
        downloadTimer = Observable.interval(500, TimeUnit.MILLISECONDS)
            .compose<Long>(RxLifecycleUtils.applySchedulers())
            .subscribe { aLong: Long? ->
                val progress = downloader!!.bytesAndStatus
                // Index 0 is the downloaded bytes, index 1 the total and index 2 a DownloadManager
                // status; on success the poller stops without touching the button.
                if (progress[2] == DownloadManager.STATUS_SUCCESSFUL.toLong()) {
                    downloadTimer?.dispose()
                    return@subscribe
                }
                // A paused download skips the tick and leaves the last label in place.
                if (progress[2] == DownloadManager.STATUS_PAUSED.toLong()) {
                    return@subscribe
                }
                updateDownloadProgress(progress)
            }
    }

    fun updateDownloadProgress(progress: LongArray): Boolean {
        var finished = false
        // For example, 2,500,000 of 10,000,000 bytes gives 25. An unknown total (-1 or 0) gives 0.
        var p = if (progress[1] > 0) ((progress[0] / progress[1].toFloat()) * 100).toInt() else 0

        // Finished means the status is successful or the computed percentage is at least 100; the
        // button is enabled again with the install label.
        if (progress[2].toInt() == DownloadManager.STATUS_SUCCESSFUL || p >= 100) {
            (findCachedView(ViewIds.tv_update) as HTextView).isEnabled = true
            (findCachedView(ViewIds.tv_update) as HTextView).text =
                getString(R.string.install)

            finished = true
        } else {
            // In RTL layouts the percent sign comes before the number, for example "%25" rather
            // than "25%"; either way the button stays disabled during the download.
            if (ImageLoader.isRtl()) {
                (findCachedView(ViewIds.tv_update) as HTextView).text =
                    getString(R.string.downloading) + " %" + p
            } else {
                (findCachedView(ViewIds.tv_update) as HTextView).text =
                    getString(R.string.downloading) + " " + p + '%'
            }
            (findCachedView(ViewIds.tv_update) as HTextView).isEnabled = false
        }
        return finished
    }

    override fun onProgress(progress: Float) {
    }

    /**
     * Enables the button with the install label and stops the poller; a later tap finds the file
     * at apkPath and installs it.
     */
    override fun onDownloadFinished(savePath: String?) {
        (findCachedView(ViewIds.tv_update) as HTextView).isEnabled = true
        (findCachedView(ViewIds.tv_update) as HTextView).text =
            getString(R.string.install)
        downloadTimer?.dispose()
    }

    /**
     * The button goes back to the update label, so the next tap starts a new download.
     */
    override fun onDownloadStopped() {
        downloadTimer?.dispose()
        downloader?.stopDownload()
        (findCachedView(ViewIds.tv_update) as HTextView).isEnabled = true
        (findCachedView(ViewIds.tv_update) as HTextView).text =
            getString(R.string.str_now_update)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Stopping both here keeps the poller from writing to views after the activity is gone.
        downloader?.stopDownload()
        downloadTimer?.dispose()
    }

    override fun onResume() {
        super.onResume()
        fetchUpdateInfo()
        // The shared downloadFinished flag is honoured only when this instance started a download;
        // it is cleared either way so it is handled once.
        if (ApkDownloader.downloadFinished && apkPath.isNotEmpty()) {
            if (File(apkPath).exists()) {
                installPending = true
                (findCachedView(ViewIds.tv_update) as HTextView).text =
                    getString(R.string.install)
            }
            ApkDownloader.downloadFinished = false
        }
    }

    /**
     * The scroll container is made visible in both cases; hasUpdate chooses between the
     * latest-version label and the new-version text, description and update button.
     */
    fun updateViewVisibility(hasUpdate: Boolean) {
        (findCachedView(ViewIds.sv_update) as ScrollView).visibility = View.VISIBLE
        (findCachedView(ViewIds.tv_latest_version) as TextView).visibility =
            if (hasUpdate) View.GONE else View.VISIBLE
        (findCachedView(ViewIds.tv_new_version) as TextView).visibility =
            if (hasUpdate) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.tv_update_desc) as TextView).visibility =
            if (hasUpdate) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.tv_update) as HTextView).visibility =
            if (hasUpdate) View.VISIBLE else View.GONE
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
