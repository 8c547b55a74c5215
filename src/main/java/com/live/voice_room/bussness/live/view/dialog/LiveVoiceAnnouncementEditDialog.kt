/*
 * A bottom sheet for editing the room announcement. onCreate fills the edit box from
 * LiveRoomManager's roomInfo and keeps a "length/250" counter and the publish icon's opacity in
 * step with each edit. Publishing trims the text, rejects an empty result with a toast, and sends
 * it through LiveApi. Only on success does it write the new text back into roomInfo and close the
 * sheet, so a failed request leaves both the sheet and the cached announcement as they were.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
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
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import com.hray.library.util.http.HttpObserver
import com.lxj.xpopup.XPopup

/**
 *   编辑直播间的公告
 */
@SuppressLint("ViewConstructor")
class LiveVoiceAnnouncementEditDialog @JvmOverloads constructor(
    context: Context
) : BottomPopupView(context) {


    /**
     * Used only as the counter's denominator. Nothing here cuts the input at this length.
     */
    private val maxInputNum = 250


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_edit_announcement
    }

    override fun onCreate() {
        super.onCreate()


        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(ViewIds.iv_publish).setOnClickListener {
            //保存
            publishTitle()
        }
        // Sets the counter once before the watcher is added. The setText further down then fires
        // the watcher and refreshes it again.
        setNum(findViewById<EditText>(ViewIds.et_title).text.toString().length)

        findViewById<EditText>(ViewIds.et_title).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts the raw length, including surrounding spaces, while publishing uses the
                // trimmed text.
                setNum(s?.length ?: 0)
            }

        })


        if (LiveRoomManager.instance.roomInfo?.announcement.isNullOrEmpty()) {
            findViewById<EditText>(ViewIds.et_title).hint = context.getString(R.string.input_room_announcement)
        } else {
            val announcement = LiveRoomManager.instance.roomInfo?.announcement
            findViewById<EditText>(ViewIds.et_title).setText(announcement)
            // Places the cursor at the end of the prefilled text. An announcement of 12 characters
            // puts it at index 12.
            findViewById<EditText>(ViewIds.et_title).setSelection(announcement?.length ?: 0)
        }

    }

    private fun setNum(length: Int) {
        findViewById<TextView>(ViewIds.tv_num).text = "$length/$maxInputNum"
        // The icon stays clickable when dimmed. At length 0 it only looks disabled (alpha 0.3),
        // and publishTitle does the real check.
        findViewById<ImageView>(ViewIds.iv_publish).alpha = if (length > 0) 1f else 0.3F
    }

    private fun publishTitle() {

        val announcement = getAnnouncementText()
        // Text made only of spaces trims to empty, so it is rejected here with the same hint
        // string used as the placeholder.
        if (announcement.isEmpty()) {
            ToastUtils.show(context.getString(R.string.input_room_announcement))
            return
        }

        saveAnnouncement()
    }

    private fun getAnnouncementText(): String {
        val announcement = findViewById<EditText>(ViewIds.et_title).text.toString().trim()
        return announcement
    }


    private fun saveAnnouncement() {
        val announcement = getAnnouncementText()
        // The request is bound to a lifecycle through RxLifecycleUtils, and the callbacks are
        // HttpObserver's.
        LiveApi.instance.roomUpdateAnnouncement(LiveRoomManager.instance.roomId.toString(), announcement)
            ?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(
                object : HttpObserver<String>() {
                    override fun onError(e: HttpErrorException?) {
                        ToastUtils.show(e?.message)
                    }

                    override fun onSuccess(url: String?) {
                        ToastUtils.show(context.getString(R.string.set_success))
                        // Updates the cached roomInfo so the announcement popup shows the new text
                        // without fetching it again.
                        LiveRoomManager.instance.roomInfo?.announcement = announcement
                        dismiss()
                    }
                }
            )
    }


    companion object {
        fun show12(context: Context) {
            val livePkSettingViewPopView = LiveVoiceAnnouncementEditDialog(context)
            // Opens the keyboard automatically and shows no dim layer behind the sheet.
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoOpenSoftInput(true)
                .asCustom(livePkSettingViewPopView)
                .show()
        }
    }
}
