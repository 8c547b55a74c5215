/*
 * Provides a bottom-anchored sheet where the host turns the room's welcome message on or off and
 * edits its text. onViewCreated binds listeners first, then seeds the switch and text from
 * LiveRoomManager's roomInfo. A switch click sends the new status to the server and flips the
 * switch back on error, while the checked-change listener keeps the editor's visibility in step.
 * Saving trims the text, rejects empty input, sends it, and on success writes it back into
 * roomInfo. Views are found through findChildView, whose cache is cleared in onDestroyView.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import ext.SimpleTextWatcher
import we.ToastUtils
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.hray.library.util.rx.RxLifecycleUtils
import ff.setClickListener
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class WelcomeEditDialog : BaseDialogFragment() {
    /**
     * Maps view ids to found views; it is cleared when the view is destroyed so a later view
     * hierarchy never gets stale entries.
     */
    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        fun show(context: Context?) {
            context ?: return
            WelcomeEditDialog().show(context, WelcomeEditDialog::class.simpleName)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_welcome_edit
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        // Listeners are bound before the initial values are set, so setText below also fires the
        // watcher and fills in the counter, for example "12/40".
        bindListeners()

        // Only a status of 1 counts as on; a null roomInfo or any other value means off.
        val welcomeStatus = if ((LiveRoomManager.instance().roomInfo?.welcomeStatus ?: 0) == 1) {//开启状态
            true
        } else {//关闭状态
            false
        }
        findChildView<Switch>(R.id.welcomeSwitch).isChecked = welcomeStatus
        setEditorVisible(welcomeStatus)

        findChildView<HEditText>(R.id.et_edit_welcome).setText(LiveRoomManager.instance().roomInfo?.welcomeWords ?: "")
        // The 40-character limit matches the "/40" shown by the counter.
        findChildView<HEditText>(R.id.et_edit_welcome).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))

        //空白区域点击事件
        findChildView<HConstraintLayout>(R.id.cl_welcome_edit).setOnClickListener(this::onBlankClick)
        // The blank area gets a do-nothing handler so taps there are consumed; a tap on the editor
        // panel hides it when it is visible.
        findChildView<HConstraintLayout>(R.id.cl_welcome_edit_editor).setOnClickListener(this::onPanelClick)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findChildView(@IdRes id: Int): T {
        // Returns the cached view when one exists; otherwise it searches the fragment's root view
        // and caches the result only when found, so a miss is retried on the next call.
        var view = viewCache[id] as T?
        if (view == null) {
            view = getView()?.findViewById<View>(id) as T?
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun initWindow() {
        // Full screen width with height fitted to the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindListeners() {
        findChildView<AppCompatTextView>(R.id.tv_title).setClickListener(this::onTitleClick)
        findChildView<HTextView>(R.id.tv_cancel).setClickListener(this::onCancelClick)
        findChildView<HTextView>(R.id.tv_save).setClickListener(this::onSaveClick)
        findChildView<HEditText>(R.id.et_edit_welcome).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val editTextMsg = sequence?.length ?: 0
                // Counts characters of the current text, so 12 typed characters show "12/40".
                findChildView<AppCompatTextView>(R.id.tv_input_number).text = "${editTextMsg}/40"
            }
        })
        // The click handler sends the server request, and the checked-change handler only toggles
        // the editor, so it also runs when onError flips the switch back.
        findChildView<Switch>(R.id.welcomeSwitch).setClickListener(this::onSwitchClick)
        findChildView<Switch>(R.id.welcomeSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChange(buttonView, isChecked)
        }
        findChildView<AppCompatImageView>(R.id.iv_back).setClickListener(this::onBackClick)

    }

    private fun onTitleClick(v: View) {
        // A title tap shows the editor panel; onBackClick and onPanelClick hide it again.
        setPanelVisible(true)
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onSaveClick(v: View) {
        // Text is trimmed first, so input made only of spaces is rejected with a toast.
        val editMsg = findChildView<HEditText>(R.id.et_edit_welcome).text.toString().trim()
        if (editMsg.isEmpty()) {
            ToastUtils.show(R.string.str_edit_welcome_empty_toast)
            return
        }
        // Sent without a loading indicator and bound to the lifecycle; on success the trimmed text
        // is stored in roomInfo and the dialog closes, while on error it stays open.
        LiveApi.instance.modifyWelcomeWords(LiveRoomManager.instance().roomId1, editMsg)
            ?.`as`(RxLifecycleUtils.bindLifecycle<Any>())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions().setShowLoading(false)) {
                override fun onSuccess(t: Any?) {
                    ToastUtils.show(R.string.str_save_suc)
                    LiveRoomManager.instance().roomInfo?.welcomeWords = editMsg
                    this@WelcomeEditDialog.dismiss()
                }

                override fun onError(error: HttpErrorException?) {
                    ToastUtils.show(error?.message)
                }

            })
    }

    private fun onSwitchClick(v: View) {
        // Reads the switch's state when clicked and sends 1 for checked, 0 otherwise; roomInfo is
        // updated only after the server succeeds.
        var open = if (findChildView<Switch>(R.id.welcomeSwitch).isChecked) 1 else 0
        LiveApi.instance.modifyWelcomeStatus(LiveRoomManager.instance().roomId1, open)
            ?.`as`(RxLifecycleUtils.bindLifecycle<Any>())
            ?.subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    LiveRoomManager.instance().roomInfo?.welcomeStatus = open
                }

                override fun onError(error: HttpErrorException?) {
                    // Reverting the switch also restores the editor's visibility through the
                    // checked-change listener.
                    findChildView<Switch>(R.id.welcomeSwitch).isChecked = !findChildView<Switch>(R.id.welcomeSwitch).isChecked
                    ToastUtils.show(error?.message)
                }
            })
    }

    private fun onCheckedChange(buttonView: CompoundButton?, isChecked: Boolean) {
        setEditorVisible(isChecked)
    }

    private fun onBackClick(v: View) {
        setPanelVisible(false)
    }

    private fun onBlankClick(v: View) {
        //不处理
    }

    private fun onPanelClick(v: View) {
        if (findChildView<HConstraintLayout>(R.id.cl_welcome_edit_editor).visibility == View.VISIBLE) {
            setPanelVisible(false)
        }
    }

    private fun setPanelVisible(visible: Boolean) {
        findChildView<HConstraintLayout>(R.id.cl_welcome_edit_editor).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setEditorVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the sheet's layout size the same when the message is
        // turned off.
        findChildView<HEditText>(R.id.et_edit_welcome).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findChildView<AppCompatTextView>(R.id.tv_input_number).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findChildView<HTextView>(R.id.tv_cancel).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findChildView<HTextView>(R.id.tv_save).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun clearViewCache() {
        // Clears only the id-to-view map; the views themselves are released along with the
        // destroyed view hierarchy.
        viewCache.clear()
    }
}
