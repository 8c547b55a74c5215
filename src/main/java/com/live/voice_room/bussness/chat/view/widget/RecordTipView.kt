/*
 * A recording-status overlay for voice messages, driven by setRecordState: 1 starts recording, 2
 * stops, 3 shows the release-to-cancel hint, and 4 or 5 show a failure. Each change is posted to
 * the view's queue, so it runs later on the UI thread. Starting also stops any voice playback and
 * runs the animated volume drawable kept in mVolumeAnim; stopping hides the view and halts that
 * animation.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import audio.VoiceManager
import com.fengyou.books.R
import com.fengyou.books.R.id as ViewIds

/**
 * 语音聊天录制状态
 */
class RecordTipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set only by startRecording, so it is null until state 1 has been applied, and
     * failureRecord's !! needs that first.
     */
    private var mVolumeAnim: android.graphics.drawable.AnimationDrawable? = null

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.chat_widget_input_record_tip_view, this)
    }

    private fun startRecording() {
        post {
            visibility = VISIBLE
            VoiceManager.getInstance().stopPlayback()
            // The resource is reset on each start because cancel and failure swap the icon; the
            // cast needs this drawable to inflate to an AnimationDrawable.
            findViewById<ImageView>(ViewIds.ivVolume).setImageResource(R.drawable.recording_volume)
            mVolumeAnim =
                findViewById<ImageView>(ViewIds.ivVolume).drawable as android.graphics.drawable.AnimationDrawable
            mVolumeAnim?.start()

            // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
            findViewById<TextView>(ViewIds.tvTip).setTextColor(-0x1)
            findViewById<TextView>(ViewIds.tvTip).text = context.getString(R.string.slide_up_cancel_send)
        }
    }

    private fun stopRecording() {
        post {
            // Only hides the view; the icon and text stay as they are until the next start resets
            // them.
            visibility = GONE
            mVolumeAnim?.stop()
        }
    }

    private fun cancelRecording() {
        post {
            // Leaves the view visible, and swapping the image removes the animated drawable from
            // view.
            findViewById<ImageView>(ViewIds.ivVolume).setImageResource(R.mipmap.ic_volume_dialog_cancel)
            findViewById<TextView>(ViewIds.tvTip).text = context.getString(R.string.release_cancel_send)
        }
    }

    private fun failureRecord(state: Int) {
        post {
            mVolumeAnim!!.stop()
            findViewById<ImageView>(ViewIds.ivVolume).setImageResource(R.mipmap.ic_volume_dialog_length_short)
            findViewById<TextView>(ViewIds.tvTip).setTextColor(-0x1)
            // State 4 shows the too-short message and any other value (5) shows the generic
            // failure text; the view stays visible.
            if (state == 4) {
                findViewById<TextView>(ViewIds.tvTip).text = context.getString(R.string.record_time_little)
            } else {
                findViewById<TextView>(ViewIds.tvTip).text = context.getString(R.string.record_failure_try)
            }
        }
    }

    fun setRecordState(state: Int) {
        // Values outside 1 to 5 are ignored.
        when (state) {
            1 -> {
                startRecording()
            }

            2 -> {
                stopRecording()
            }

            3 -> {
                cancelRecording()
            }

            4, 5 -> {
                failureRecord(state)
            }
        }
    }
}
