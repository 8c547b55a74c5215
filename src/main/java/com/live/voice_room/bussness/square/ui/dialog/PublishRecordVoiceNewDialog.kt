/*
 * Records a voice clip as MP3 in a bottom sheet and hands the finished clip to a
 * RecordFinishListener. Taps on the record button move a small state value between idle, recording
 * and paused, and each step pairs a RecordManager call with a UI method that sets the following
 * state and starts or stops a one-second timer. The timer counts the length, draws progress toward
 * a 120-second cap and ends the recording there; the OK button ends it earlier if at least 3
 * seconds were recorded. Ending stops the recorder and delivers the file once the recorder reports
 * its result.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.square.ui.widget.AudioRecordProgressView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.lxj.xpopup.core.BottomPopupView
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.RecordManager
import com.lxj.xpopup.XPopup
import io.reactivex.Observable
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import se.CacheManager
import ff.ViewClickUtil
import utils.DateUtil
import we.FileUtils
import we.ToastUtils
import java.util.concurrent.TimeUnit

/**
 * 发布语音录制
 */

class PublishRecordVoiceNewDialog(context: Context) : BottomPopupView(context) {
    /**
     * Seconds recorded so far, counted by the timer; it also gives the clip duration in
     * milliseconds.
     */
    private var recordCurrLength = 0
    private val recordNone = 0
    private val audioFile = FileUtils.getRootPath() + "/vLive/mediaCache/voice/"
    private val recordStart = 1
    private val recordPause = 2
    private val recordFinish = 3
    /**
     * recordStart means recording and recordPause means paused.
     */
    private var currState = recordNone
    /**
     * Non-null while the one-second timer runs; recordTime checks this to avoid starting a second
     * timer.
     */
    private var timeDisposable: Disposable? = null
    private lateinit var listener: RecordFinishListener

    companion object {
        fun show(
            context: Context,
            listener: RecordFinishListener
        ): PublishRecordVoiceNewDialog {
            val dialog = PublishRecordVoiceNewDialog(context)
            dialog.listener = listener
            // The sheet cannot be dragged, touched away or closed with back, so it closes only
            // through the close button, OK or the automatic end.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(dialog)
                .show()
            // Returned so the caller can call pauseRecordVoice later.
            return dialog
        }
    }

    override fun getImplLayoutId(): Int = R.layout.square_dialog_publish_record_voice_new

    override fun onCreate() {
        super.onCreate()
        // The recorder is set up again on every creation, writing MP3 output into the voice cache
        // folder.
        RecordManager.getInstance().init(context.applicationContext as Application, false)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        RecordManager.getInstance().changeRecordDir(audioFile)
        ViewClickUtil.setClickListener(findViewById<ImageView>(ViewIds.closeImg)) {
            // Zeroing the length means a result arriving after closing is not passed to the
            // listener, because delivery checks the length again.
            recordCurrLength = 0
            cancelTimeDisposable()
            dismiss()
        }
        ViewClickUtil.setClickListener(findViewById<ImageView>(ViewIds.okView)) {
            recordEnd()
        }
        ViewClickUtil.setClickListener(findViewById<ImageView>(ViewIds.recordImg)) {
            // Passing the current state runs the action for it: idle starts, recording pauses,
            // paused resumes.
            setRecordVoiceState(currState)
        }
        initRecord()
        toggleUi()
        RecordManager.getInstance().setRecordDataListener {

        }
    }

    private fun cancelTimeDisposable() {
        timeDisposable?.dispose()
        timeDisposable = null
    }

    private fun initRecord() {
        recordCurrLength = 0
        currState = recordNone
    }

    private fun recordEnd() {
        // A recording shorter than 3 seconds only shows a toast and keeps going.
        if (recordCurrLength < 3) {
            ToastUtils.show(context.getString(R.string.record_time_little))
            return
        }
        cancelTimeDisposable()
        CacheManager.getInstance().showLoading()
        RecordManager.getInstance().stop()
        RecordManager.getInstance().setRecordResultListener {
            // post runs hiding the loader, dismissing and delivery on the main thread.
            findViewById<ImageView>(ViewIds.closeImg).post {
                CacheManager.getInstance().hideLoading()
                dismiss()
                if (recordCurrLength >= 3) {
                    // Example: 45 seconds gives an AudioItem with the recorded file's path and a
                    // duration of 45000.
                    listener.onRecordFinished(
                        PublishMediaVoiceView.AudioItem(it.path, recordCurrLength * 1000, "")
                    )
                }
            }
        }
    }

    @SuppressLint("AutoDispose")
    private fun recordTime() {
        // A call while the timer is already running does nothing, so showStartRecordUI right after
        // startRecord does not double the count.
        if (timeDisposable == null) {
            findViewById<AudioRecordProgressView>(ViewIds.record_progress).drawProBg()
            timeDisposable =
                Observable.interval(1, TimeUnit.SECONDS).compose(RxLifecycleUtils.applySchedulers())
                    .subscribe {
                        // When UserSession.canRecord returns false, the tick ends the recording
                        // instead of counting.
                        if (!UserSession.canRecord()) {
                            recordEnd()
                            return@subscribe
                        }
                        recordCurrLength++
                        showTitleBtn()
                        findViewById<TextView>(ViewIds.tv_time).text =
                            DateUtil.formatDuration(recordCurrLength)
                        // Progress is the length over 120: 30 seconds draws 0.25.
                        findViewById<AudioRecordProgressView>(ViewIds.record_progress).setProgress(
                            recordCurrLength.toFloat() / 120
                        )
                        val timeLeft =
                            120 - recordCurrLength
                        if ((1..30).contains(timeLeft)) {
                        } else if (120 <= recordCurrLength) {
                            // At 120 seconds the recording ends and is delivered as a 120-second
                            // clip.
                            recordEnd()
                        }
                    }
        }
    }

    fun pauseRecordVoice() {
        // Only pauses while recording; when idle or paused it leaves everything as it is.
        if (currState == recordStart) {
            setRecordVoiceState(recordStart)
        }
    }

    private fun setRecordVoiceState(recordVoiceState: Int) {
        // The UI methods below overwrite this with the state that follows, so after the call it
        // holds recordStart after starting or resuming and recordPause after pausing.
        currState = recordVoiceState
        when (recordVoiceState) {
            recordNone -> {
                startRecord()
                showStartRecordUI()
            }
            recordStart -> {
                showPauseRecordUI()
                RecordManager.getInstance().pause()
            }
            recordPause -> {
                // Resuming restarts the timer, since pausing disposed it.
                showStartRecordUI()
                RecordManager.getInstance().resume()
            }
        }
    }

    private fun showNoneRecordUI() {
        currState = recordNone
        findViewById<TextView>(ViewIds.img_statue).text = context.getString(R.string.record)
        findViewById<ImageView>(ViewIds.recordImg)
            .setImageResource(R.mipmap.ic_square_record_voice_default)
        findViewById<TextView>(ViewIds.img_statue).isSelected = true
    }

    private fun showPauseRecordUI() {
        currState = recordPause
        findViewById<TextView>(ViewIds.img_statue).text = context.getString(R.string.record_stop)
        findViewById<TextView>(ViewIds.tv_time).text = DateUtil.formatDuration(recordCurrLength)
        findViewById<ImageView>(ViewIds.recordImg)
            .setImageResource(R.mipmap.ic_square_record_voice_start)
        showTitleBtn()
        // Stopping the timer here freezes the counted length while paused.
        cancelTimeDisposable()
    }

    private fun showStartRecordUI() {
        currState = recordStart
        findViewById<TextView>(ViewIds.tv_time).text = DateUtil.formatDuration(recordCurrLength)
        findViewById<TextView>(ViewIds.img_statue).text = context.getString(R.string.recording)
        findViewById<ImageView>(ViewIds.recordImg)
            .setImageResource(R.mipmap.ic_square_record_voice_stop)
        showTitleBtn()
        recordTime()
    }

    private fun showTitleBtn() {
        // Stays selected while the length is under 3 seconds, the shortest length recordEnd
        // accepts.
        findViewById<TextView>(ViewIds.img_statue).isSelected = recordCurrLength < 3
    }

    private fun startRecord() {
        RecordManager.getInstance().start()
        recordTime()
    }

    private fun toggleUi() {
        // Called right after initRecord sets recordNone, so it shows the idle UI.
        when (currState) {
            recordNone -> {
                showNoneRecordUI()
            }
            recordStart -> {
                showPauseRecordUI()
            }
            recordPause -> {
                showStartRecordUI()
            }
        }
    }

    override fun dismiss() {
        // Every way out stops the recorder, including the dismiss done after a result arrives.
        RecordManager.getInstance().stop()
        super.dismiss()
    }

    fun interface RecordFinishListener {
        fun onRecordFinished(item: PublishMediaVoiceView.AudioItem)
    }

}
