/*
 * Bottom sheet with a non-cyclic wheel listing the labels from GenderUtil.genderLabels, which maps
 * gender keys to string resource ids. showDialog fills genderList and sets the starting key before
 * show(). onCreate then points the wheel at that key's label, and confirm closes the sheet and
 * reports the key of the selected label. Keys and wheel rows are matched by comparing resolved
 * label strings, and the row order follows the map's iteration order.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.live.voice_room.app.GenderUtil
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup as PopupFactory

class PickGenderDialog(context: Context) : BottomPopupView(context) {

    private var genderList: MutableList<String> = ArrayList()
    private var genderId: Int = 0
    lateinit var listener: OnGenderPickListener

    /**
     * Maps the wheel's current row back to a key by resolving each label and comparing it with
     * that row's text. The first match wins, and -1 is returned when none match.
     */
    private fun getCheckGenderId(): Int {
        for (i in GenderUtil.genderLabels) {
            if (context.getString(i.value) == genderList[findViewById<WheelView>(R.id.genderWheelView).currentItem]) {
                return i.key
            }
        }
        return -1
    }

    /**
     * Finds the row showing the label for genderKey; an unknown key starts the wheel at row 0.
     */
    private fun getDefaultPosition(genderKey: Int): Int {
        for (i in GenderUtil.genderLabels) {
            if (i.key == genderKey) {
                return genderList.indexOf(context.getString(i.value))
            }
        }
        return 0
    }

    private fun setGenderList() {
        for (i in GenderUtil.genderLabels) {
            genderList.add(context.getString(i.value))
        }
    }

    public override fun getImplLayoutId() = R.layout.user_dialog_pick_gender

    public override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.sureTv).setOnClickListener {
            dismiss()
            if (listener != null) {
                listener.onGenderPicked(getCheckGenderId())
            }
        }

        findViewById<WheelView>(R.id.genderWheelView).adapter = ArrayWheelAdapter(genderList)
        findViewById<WheelView>(R.id.genderWheelView).setCyclic(false)
        findViewById<WheelView>(R.id.genderWheelView).currentItem = getDefaultPosition(genderId)
        findViewById<WheelView>(R.id.genderWheelView).setLineSpacingMultiplier(1.4f)
        // An alpha of 00 makes the divider lines fully transparent.
        findViewById<WheelView>(R.id.genderWheelView).setDividerColor(Color.parseColor("#00000000"))
        findViewById<WheelView>(R.id.genderWheelView).setTextColorCenter(ContextCompat.getColor(context, R.color.common_tv_main1_color))
        findViewById<WheelView>(R.id.genderWheelView).setTextColorOut(ContextCompat.getColor(context, R.color.common_tv_main2_color))
        findViewById<WheelView>(R.id.genderWheelView).setGravity(Gravity.CENTER)
    }

    interface OnGenderPickListener {
        fun onGenderPicked(gender: Int)
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, gender: Int, listener: OnGenderPickListener) {
            PopupFactory.Builder(context).asCustom(PickGenderDialog(context).apply {
                // genderList must be filled before show(), because onCreate hands it to the wheel
                // adapter and uses it for the default position.
                setGenderList()
                this.genderId = gender
                this.listener = listener
            }).show()
        }
    }
}
