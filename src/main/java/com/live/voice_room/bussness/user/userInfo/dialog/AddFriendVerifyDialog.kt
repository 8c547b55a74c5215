/*
 * Bottom sheet for writing a friend-request greeting. It opens with a random greeting from the
 * friendHelloList string array. The user can edit it within 30 characters or roll another with the
 * refresh icon, and the trimmed text goes to OnVerifySendListener when send is tapped. The
 * listener is lateinit and is set only by the companion show(), so the dialog must be opened
 * through it. The soft keyboard is shown at the end of onCreate and hidden again in dismiss.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HEditText
import com.lxj.xpopup.core.BottomPopupView
import nk.UserSession
import ff.ViewClickUtil
import com.lxj.xpopup.XPopup as PopupFactory
import we.KeyboardUtils

class AddFriendVerifyDialog(context: Context) : BottomPopupView(context) {
    private lateinit var listener: OnVerifySendListener
    private lateinit var helloList: Array<String>

    public override fun getImplLayoutId() = R.layout.user_dialog_add_friend_verify

    public override fun onCreate() {
        super.onCreate()

        findViewById<AppCompatTextView>(R.id.tipsTv).visibility = if (UserSession.isShowVerifyHint()) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener { dismiss() }

        ViewClickUtil.setClickListener(findViewById<ImageView>(R.id.sendTv)) {
            // Leading and trailing spaces are trimmed, so a blank entry reaches the listener as an
            // empty string.
            val content = findViewById<HEditText>(R.id.contentEt).text.toString().trim()
            listener.onVerifyConfirmed(content)
            dismiss()
        }

        ViewClickUtil.setClickListener(findViewById<AppCompatImageView>(R.id.refreshImg)) {
            animRefreshView()
            // Using refresh turns the hint flag off and hides the tip right away, without waiting
            // for the next onCreate.
            UserSession.setShowVerifyHint(false)
            findViewById<AppCompatTextView>(R.id.tipsTv).visibility = View.GONE
            val content = helloList[helloList.indices.random()]
            findViewById<HEditText>(R.id.contentEt).setText(content)
            findViewById<HEditText>(R.id.contentEt).setSelection(content.length)
        }

        // The 30-character cap matches the "/30" that countTv shows.
        findViewById<HEditText>(R.id.contentEt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        findViewById<HEditText>(R.id.contentEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Line breaks are stripped; the resulting change updates the counter.
                if (s != null && s.contains("\n")) {
                    findViewById<HEditText>(R.id.contentEt).setText(s.toString().replace("\n", ""))
                } else {
                    findViewById<AppCompatTextView>(R.id.countTv).text = "${s?.length}/30"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // An empty friendHelloList makes indices.random() throw, so the catch leaves the box
        // starting empty.
        val content = try {
            helloList = context.resources.getStringArray(R.array.friendHelloList)
            helloList[helloList.indices.random()]
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        findViewById<HEditText>(R.id.contentEt).setText(content)
        // Placing the selection at content.length puts the cursor after the greeting, so typing
        // appends to it.
        findViewById<HEditText>(R.id.contentEt).setSelection(content.length)

        KeyboardUtils.showSoftInput(context, findViewById<HEditText>(R.id.contentEt))
    }

    private fun animRefreshView() {
        // Spins the refresh icon one full turn, from 0 to 360 degrees, over refreshAnimTime, which
        // is 300 ms.
        val animation = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.refreshImg), "rotation", 0f, 360f)
        animation.duration = refreshAnimTime
        animation.start()
    }

    override fun dismiss() {
        super.dismiss()
        KeyboardUtils.hideSoftInput(context, findViewById<HEditText>(R.id.contentEt))
    }

    interface OnVerifySendListener {
        fun onVerifyConfirmed(content: String)
    }

    companion object {
        const val refreshAnimTime = 300L

        fun show(context: Context, listener: OnVerifySendListener) {
            // listener is assigned inside apply before show(), so it is ready by the time send can
            // be tapped.
            PopupFactory.Builder(context).asCustom(AddFriendVerifyDialog(context).apply {
                this.listener = listener
            }).show()
        }
    }
}
