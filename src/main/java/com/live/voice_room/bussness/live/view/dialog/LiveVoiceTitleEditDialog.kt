/*
 * Shows a bottom popup for editing the room title, with the room's current name as the hint and a
 * live "n/10" counter. The publish icon dims while the input is empty. Publishing trims the text,
 * shows a toast for empty input, and otherwise sends roomUpdateTitle with the current room id. The
 * dialog closes only when the request succeeds.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.core.BottomPopupView
import com.hray.library.util.http.HttpObserver
import com.lxj.xpopup.XPopup
import we.ToastUtils

/**
 * 编辑标题弹窗
 */
class LiveVoiceTitleEditDialog(context: Context): BottomPopupView(context) {
    /**
     * Used only in the counter text, and nothing in this class stops input beyond it.
     */
    private val maxInputNum = 10

    companion object {
        /**
         * autoOpenSoftInput(true) opens the keyboard when the popup is shown.
         */
        fun show(context: Context) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoOpenSoftInput(true)
                .asCustom(LiveVoiceTitleEditDialog(context))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_title
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.ivPublish).setOnClickListener {
            publishTitle()
        }

        // Sets the starting state before any typing: "0/10" with the publish icon at 0.3 alpha.
        setNum(0)
        // If roomInfo is null, the hint is null and the field shows no hint.
        findViewById<EditText>(R.id.editText).hint = LiveRoomManager.getInstance().roomInfo?.roomName
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter uses the untrimmed length, so "  ab" shows 4/10 while publishing
                // sends "ab", and spaces alone light up the icon but are still rejected by
                // publishTitle.
                setNum(s.length)
            }
        })
    }

    private fun setNum(num: Int) {
        findViewById<TextView>(R.id.tvInputNum).text = "$num/$maxInputNum"
        // The alpha change is only visual, since the click listener stays active and publishTitle
        // does the empty check.
        findViewById<ImageView>(R.id.ivPublish).alpha = if (num > 0) 1f else 0.3f
    }

    private fun publishTitle() {
        if (getTitleText().isEmpty()) {
            ToastUtils.show(context.getString(R.string.input_room_title))
            return
        }
        saveTitle()
    }

    private fun saveTitle() {
        // If roomUpdateTitle returns null, the safe calls skip the request and the user gets no
        // feedback. The subscription is bound through RxLifecycleUtils.
        LiveApi.getInstance().roomUpdateTitle(LiveRoomManager.getInstance().getRoomId().toString(), getTitleText())
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(t: Any) {
                    // The dialog closes only on success, so after an error it stays open with the
                    // text kept for another try.
                    this@LiveVoiceTitleEditDialog.dismiss()
                }
                override fun onError(error: HttpErrorException?) {
                    ToastUtils.show(error?.message)
                }
            })
    }

    private fun getTitleText(): String {
        // The same trimmed text is used both for the empty check and as the value sent.
        return findViewById<EditText>(R.id.editText).text.toString().trim()
    }

}
