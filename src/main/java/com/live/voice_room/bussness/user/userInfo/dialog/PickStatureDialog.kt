/*
 * Bottom sheet with a single wheel of heights from 140cm to 250cm that returns the chosen height
 * as a number string without its unit. showDialog passes in the current value, and onCreate uses
 * it to place the wheel before the user confirms.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PickStatureDialog(context: Context) : BottomPopupView(context) {

    var stature: String? = null
    lateinit var listener: OnStatureSelectListener
    private val statureList: MutableList<String> = mutableListOf()

    override fun getImplLayoutId(): Int = R.layout.user_dialog_pick_stature

    override fun onCreate() {
        // until excludes 251, which gives 111 entries where each index equals the height minus
        // 140.
        for (i in 140 until 251) {
            statureList.add("${i}cm")
        }

        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }

        // Strips the unit, so index 40 ("180cm") is reported as "180"; the listener runs before
        // dismiss.
        findViewById<TextView>(R.id.submitTv).setOnClickListener {
            listener.onStatureSelected(
                statureList[findViewById<WheelView>(R.id.stwv).currentItem].replace(
                    "cm",
                    ""
                )
            )
            dismiss()
        }

        findViewById<WheelView>(R.id.stwv).setCyclic(false)
        findViewById<WheelView>(R.id.stwv).adapter = ArrayWheelAdapter(statureList)
        // Defaults to 180cm when no stature matches
        var checkIndex = 40;
        var s = stature
        if (s != null) {
            // The comparison is case-sensitive and keeps the last match; because entries are
            // unique, a value such as "175" lands on index 35 and anything else leaves the
            // default.
            for (i in statureList.indices) {
                if (s.equals(statureList[i].replace("cm", ""), false)) {
                    checkIndex = i;
                }
            }
        }
        findViewById<WheelView>(R.id.stwv).setCurrentItem(checkIndex)
    }

    interface OnStatureSelectListener {
        fun onStatureSelected(stature: String)

    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, current: String?, listener: OnStatureSelectListener) {
            PickStatureDialog(context).let {
                it.stature = current
                it.listener = listener
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }
        }
    }

}
