/*
 * Shows a centered popup where the user types a room password and passes the result back through
 * OnPasswordListener. The companion show() sets the dialog type and listener before the popup is
 * built, so onCreate can choose the title and visible views from that type. A text watcher
 * switches the field between a hint style and an entry style, and enables the confirm button only
 * for 4 to 6 characters. Both buttons dismiss the popup first and then call the listener; the
 * cancel button sends an empty string.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.TextView
import androidx.core.view.isVisible
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HButton
import com.hray.library.widget.shape.widget.HEditText
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import we.KeyboardUtils

/**
 * 房间密码操作
 */
class RoomPasswordDialog(context: Context) : CenterPopupView(context) {

    /**
     * @currDialogType 0.设置密码 1.指定房间输入密码 2.修改/取消密码
     */
    private var currDialogType: Int = 0

    /**
     * Must be assigned before either button is clicked; show() does this, and reading an
     * unassigned lateinit property throws.
     */
    lateinit var mListener: OnPasswordListener

    interface OnPasswordListener {
        fun onPasswordConfirmed(password: String, type: Int)
    }

    companion object {

        /**
         * Type 2 locks the popup, so outside taps, dragging and the back key do not close it and
         * the user must press a button; the other types use the XPopup defaults.
         */
        fun show(context: Context, type: Int, listener: OnPasswordListener) {
            val dialog = RoomPasswordDialog(context).apply {
                currDialogType = type
                mListener = listener
            }
            if (dialog.currDialogType == 2){
                XPopup.Builder(context)
                    .dismissOnTouchOutside(false)
                    .enableDrag(false)
                    .dismissOnBackPressed(false)
                    .asCustom(dialog).show()
            }else{
                XPopup.Builder(context)
                    .asCustom(dialog).show()
            }

        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_room_password
    }

    override fun onCreate() {
        super.onCreate()

        val mInput = findViewById<HEditText>(R.id.inputPasswordEt)

        // Only type 0 shows the tvInputPw label. Any type other than 0 and 2, for example 1, gets
        // the room_already_password title. Only type 2 shows the cancel button.
        if (currDialogType == 0){
            findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.set_room_password)
            findViewById<TextView>(R.id.tvInputPw).isVisible = true
            findViewById<HButton>(R.id.cancleBtn).isVisible = false
        }else if (currDialogType != 2){
            findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.room_already_password)
            findViewById<TextView>(R.id.tvInputPw).isVisible = false
            findViewById<HButton>(R.id.cancleBtn).isVisible = false
        }else{
            findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.this_room_already_password)
            findViewById<TextView>(R.id.tvInputPw).isVisible = false
            findViewById<HButton>(R.id.cancleBtn).isVisible = true
        }

        mInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // For example, "12" leaves okBtn disabled and "1234" enables it. A seventh
               // character cannot be entered because setEditTextStyle caps the length at 6.
               if (s!!.length > 0){

                   setEditTextStyle()

                   // 4~6位密码
                   val isActive = s.length in 4..6

                   findViewById<HButton>(R.id.okBtn).isEnabled = isActive
               }else{
                   // An empty field goes back to the hint style; its 20-character filter is the
                   // only cap until the first character switches it to 6.
                   setEditHintStyle()
                   findViewById<HButton>(R.id.okBtn).isEnabled = false
               }
            }
        })


        findViewById<HButton>(R.id.okBtn).setOnClickListener {
            // The cast requires the dialog to be shown from an Activity context, otherwise it
            // throws ClassCastException.
            KeyboardUtils.hideSoftInput(context as Activity)
            dismiss()
            mListener.onPasswordConfirmed(mInput.text.toString(), currDialogType)
        }

        findViewById<HButton>(R.id.cancleBtn).setOnClickListener {
            dismiss()
            // An empty password together with the current type tells the listener that the user
            // cancelled.
            mListener.onPasswordConfirmed("", currDialogType)
        }
    }


    /**
     * 输入密码 提示改变 edittext style
     */
    private fun setEditHintStyle(){
        // Assigning filters replaces the whole filter array, so any filter set in the layout is
        // dropped.
        findViewById<HEditText>(R.id.inputPasswordEt).letterSpacing = 0F
        findViewById<HEditText>(R.id.inputPasswordEt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        findViewById<HEditText>(R.id.inputPasswordEt).filters = arrayOf(InputFilter.LengthFilter(20))
    }

    /**
     * 输入密码 edittext style
     */
    private fun setEditTextStyle(){
        findViewById<HEditText>(R.id.inputPasswordEt).letterSpacing = 0.4F
        findViewById<HEditText>(R.id.inputPasswordEt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        findViewById<HEditText>(R.id.inputPasswordEt).filters = arrayOf(InputFilter.LengthFilter(6))
    }
}
