/*
 * Shows a centered popup that mirrors the shared DownloadManager's progress. onCreate subscribes a
 * listener, renders the manager's current state at once, then re-renders on each callback.
 * setState routes state codes to one of three render methods, and each of these also writes a tag
 * on the action button. The click handler reads that tag to choose between dismissing and starting
 * a download. dismiss unregisters the listener, so the subscription lasts from onCreate until
 * dismiss.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.main.widget.DownloadProgressView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import nk.StringUtils
import app.live.callback.DownloadManager
import util.ClickGuard

class DownloadAssetDialog(context: Context) : CenterPopupView(context) {

    private var downloadListener: DownloadManager.DownloadListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_download_asset
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.download_tv).setOnClickListener {
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            // A null tag (nothing rendered yet) or "1" (finished or in progress) closes the
            // dialog. Any other tag, which downloadFailure sets to "2", retries: the button
            // switches back to the show text and the download restarts.
            if (findViewById<HTextView>(R.id.download_tv).tag == null
                || findViewById<HTextView>(R.id.download_tv).tag.toString() == "1"){
                dismiss()
            }else{
                findViewById<HTextView>(R.id.download_tv).tag = "1"
                findViewById<HTextView>(R.id.download_tv).text = context.getString(R.string.show)
                DownloadManager.getInstance().startDownload()
            }
        }
        val listener = object : DownloadManager.DownloadListener {
            override fun onStateChanged(
                state: Int,
                progress: Float,
                soFarByte: Long,
                currentCount: Int,
                totalCount: Int
            ) {
                // post runs setState on the view's UI thread, so the listener may be invoked from
                // any thread.
                post {
                    setState(state, progress, soFarByte, currentCount, totalCount)
                }
            }
        }
        DownloadManager.getInstance().addListener(listener)
        downloadListener = listener
        // Renders the current state right away, so a dialog opened mid-download does not wait for
        // the next callback. The byte count is passed as 0 here, so the size text shows zero bytes
        // until the first callback.
        setState(DownloadManager.getInstance().currentState(), DownloadManager.getInstance().currentProgress(), 0, DownloadManager.getInstance().finishedCount(),DownloadManager.getInstance().totalCount())
    }

    // 1: finished, 2: failed, 3: downloading
    private fun setState(
        state: Int,
        progress: Float,
        soFarByte: Long,
        currentCount: Int,
        totalCount: Int
    ) {
        // Codes other than 1, 2 and 3 leave the views and the button tag untouched.
        when (state) {
            1 -> downloadSuccess()
            3 -> {
                downloadProgress(progress, soFarByte, currentCount, totalCount)
            }

            2 -> downloadFailure(progress)
            else -> {}
        }
    }

    private fun downloadSuccess() {
        findViewById<DownloadProgressView>(R.id.download_progress).setProgress(1f)
        findViewById<AppCompatTextView>(R.id.download_content_tv).text = context.getString(R.string.download_finish)
        findViewById<HTextView>(R.id.download_tv).tag = "1"
        findViewById<HTextView>(R.id.download_tv).text = context.getString(R.string.show)
    }

    private fun downloadProgress(
        progress: Float,
        soFarByte: Long,
        currentCount: Int,
        totalCount: Int
    ) {
        findViewById<DownloadProgressView>(R.id.download_progress).setProgress(progress)
        // Progress is a fraction: 0.437f renders as "43%" because toInt truncates. The counts and
        // the formatted byte size fill the other placeholders.
        findViewById<AppCompatTextView>(R.id.download_content_tv).text = context.getString(
            R.string.download_info_num,
            "${(progress * 100).toInt()}%",
            "$currentCount",
            "$totalCount",
            StringUtils.formatSize(soFarByte)
        )
        findViewById<HTextView>(R.id.download_tv).tag = "1"
        findViewById<HTextView>(R.id.download_tv).text = context.getString(R.string.show)
    }

    private fun downloadFailure(progress: Float) {
        findViewById<DownloadProgressView>(R.id.download_progress).setProgress(progress)
        // "2" is the only tag that makes the next click restart the download instead of
        // dismissing.
        findViewById<HTextView>(R.id.download_tv).tag = "2"
        findViewById<HTextView>(R.id.download_tv).text = context.getString(R.string.try_again)
        findViewById<AppCompatTextView>(R.id.download_content_tv).text = context.getString(R.string.download_asset_failure)
    }

    override fun dismiss() {
        // The listener is assigned in onCreate, so a dialog dismissed before creation skips
        // removal.
        if (downloadListener != null)
            DownloadManager.getInstance().removeListener(downloadListener!!)
        super.dismiss()
    }

    companion object {
        fun launch(context: Context) {
            XPopup.Builder(context)
                .asCustom(DownloadAssetDialog(context))
                .show()
        }
    }
}
