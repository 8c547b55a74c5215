/*
 * A small FrameLayout icon that mirrors a shared DownloadManager's status. It stacks a background
 * image and an arrow inside an 8x10dp frame. The arrow slides down repeatedly while a download
 * runs, the icon shows a failure image on failure, and the whole view hides on success. Status
 * arrives through one listener, added in the constructor, removed on detach and re-added on
 * attach. Each callback is posted so that view changes run on the UI thread. Tapping the icon
 * opens DownloadAssetDialog.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.fengyou.books.R
import com.live.voice_room.main.view.dialog.DownloadAssetDialog
import app.live.callback.DownloadManager
import we.DensityUtils

class DownloadIconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * init() assigns this first, so the attach and detach hooks always find it set.
     */
    private lateinit var downloadListener: DownloadManager.DownloadListener
    /**
     * This stays null until the end of init(), and downloadProgress checks for null before using
     * it.
     */
    private var transAnim: TranslateAnimation? = null
    private lateinit var bgImg: ImageView
    private lateinit var arrowImg: ImageView

    private fun downloadFailure() {
        // Makes the view visible even if an earlier success hid it. The arrow is removed so that
        // only the failure image shows.
        visibility = View.VISIBLE
        transAnim?.cancel()
        arrowImg.visibility = View.GONE
        bgImg.setImageResource(R.mipmap.ic_download_failure)
    }

    /**
     * Example: after a failure, the view is visible and the arrow is GONE, so only the second
     * branch runs and restarts the arrow. After a success, the view is GONE but the arrow is still
     * visible, so only the first branch runs.
     */
    private fun downloadProgress() {
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            if (transAnim != null) {
                arrowImg.startAnimation(transAnim)
            }
        }
        if (transAnim != null && arrowImg.visibility == View.GONE) {
            arrowImg.visibility = View.VISIBLE
            arrowImg.startAnimation(transAnim)
        }
        bgImg.setImageResource(R.mipmap.ic_download_back_bg)
    }

    private fun downloadSuccess() {
        // Only the whole view is hidden; the arrow's own visibility is left as it was.
        transAnim?.cancel()
        visibility = View.GONE
    }

    private fun setDownloadListener() {
        downloadListener = object : DownloadManager.DownloadListener {
            override fun onStatusChanged(
                downloadStatus: Int, progress: Float, totalSize: Long,
                downloadedSize: Int, downloadSpeed: Int
            ) {
                // 1: finished, 2: failed, 3: downloading
                post {
                    // Status values other than 1, 2 and 3 are ignored.
                    when (downloadStatus) {
                        1 -> downloadSuccess()
                        2 -> downloadFailure()
                        3 -> downloadProgress()
                    }
                }
            }
        }
        // Added at construction, removed in onDetachedFromWindow and added again in
        // onAttachedToWindow.
        DownloadManager.DownloadManagerHolder.getInstance().addListener(downloadListener)
    }

    private fun init() {
        setDownloadListener()
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        bgImg = ImageView(context)
        params.gravity = Gravity.CENTER
        bgImg.layoutParams = params
        bgImg.setImageResource(R.mipmap.ic_download_back_bg)
        addView(bgImg)
        val arrowFrame = FrameLayout(context)
        // The arrow sits in its own 8x10dp frame, which clips its children by default. As a
        // result, the arrow vanishes past the frame's bottom edge as it slides.
        val arrowParams = LayoutParams(DensityUtils.dp2px(8f), DensityUtils.dp2px(10f))
        arrowParams.gravity = Gravity.CENTER
        addView(arrowFrame, arrowParams)
        arrowImg = ImageView(context)
        arrowImg.setImageResource(R.mipmap.ic_download_back)
        // arrowImg reuses bgImg's wrap-content, centred params object.
        arrowImg.layoutParams = params
        arrowFrame.addView(arrowImg)
        setOnClickListener { DownloadAssetDialog.launch(context) }

        // Arrow slides down by its own height, repeating while a download runs
        transAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        ).apply {
            duration = 800
            repeatCount = 10000000
            repeatMode = Animation.RESTART
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val manager = DownloadManager.DownloadManagerHolder.getInstance()
        // Removing first keeps a single registration even on the first attach after the
        // constructor's add, if the manager would otherwise keep duplicates.
        manager.removeListener(downloadListener)
        manager.addListener(downloadListener)
    }

    override fun onDetachedFromWindow() {
        // Stops callbacks while detached. onAttachedToWindow restores the listener.
        DownloadManager.DownloadManagerHolder.getInstance().removeListener(downloadListener)
        super.onDetachedFromWindow()
    }

    /**
     * This block comes after the property declarations because initializers run in textual order.
     * If it came first, transAnim's "= null" would wipe the animation built in init().
     */
    init {
        init()
    }
}
