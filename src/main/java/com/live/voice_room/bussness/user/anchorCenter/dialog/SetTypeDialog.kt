/*
 * Bottom popup that lets the user pick an income category from a wheel and reports a numeric type
 * code for it. The companion show fills the label list and stores the initial id and listener
 * before XPopup displays the popup, since onCreate binds the list to the wheel and selects the
 * initial row at that point. Submitting dismisses first and then maps the selected label back to a
 * code through getCheckGenderId.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.live.voice_room.app.GenderUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.fengyou.books.R.id as ViewIds

class SetTypeDialog constructor(context: Context): BottomPopupView(context) {

    private var genderList = mutableListOf<String>()
    private var genderId = 0
    /**
     * Must be set before Submit is pressed; show always assigns it.
     */
    lateinit var listener: GenderSelectListener

    interface GenderSelectListener {
        fun onGenderSelected(relation: Int)
    }

    /**
     * The mapping compares label text resolved from string resources, and a label matching none of
     * the branches yields 0. For example, the sixth row, square_income, yields 5.
     */
    private fun getCheckGenderId(): Int {
        var type = 0
        val name = genderList[findViewById<WheelView>(ViewIds.wv).currentItem]
        when(name) {
            context.getString(R.string.in_come_all) -> {
                type = 0
            }
            context.getString(R.string.in_come_gift) -> {
                type = 1
            }
            context.getString(R.string.in_come_guard) -> {
                type = 2
            }
            context.getString(R.string.in_come_radio) -> {
                type = 3
            }
            context.getString(R.string.noble) -> {
                type = 4
            }
            context.getString(R.string.square_income) -> {
                type = 5
            }
            context.getString(R.string.in_come_lucky) -> {
                type = 8
            }
            context.getString(R.string.in_come_pay_room) -> {
                type = 9
            }
            context.getString(R.string.in_come_call) -> {
                type = 10
            }
        }
        return type
    }

    /**
     * Finds the GenderUtil.genderLabels entry whose key equals id and returns the position of that
     * entry's string in genderList, which is -1 when the string is not in the list. With no
     * matching key it returns 0, the first row.
     */
    private fun getDefaultPosition(id: Int): Int {
        for (entry in GenderUtil.genderLabels) {
            if (entry.key == id) {
                return genderList.indexOf(context.getString(entry.value))
            }
        }
        return 0
    }

    /**
     * The order here fixes the wheel rows: row 0 is in_come_all and row 5 is square_income.
     */
    private fun setGenderList() {
        genderList.add(context.getString(R.string.in_come_all))
        genderList.add(context.getString(R.string.in_come_gift))
        genderList.add(context.getString(R.string.in_come_guard))
        genderList.add(context.getString(R.string.in_come_radio))
        genderList.add(context.getString(R.string.noble))
        genderList.add(context.getString(R.string.square_income))
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_pick_type
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(ViewIds.tv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(ViewIds.tv_submit).setOnClickListener {
            // Dismiss is requested before the listener runs, so the listener is called while the
            // popup is closing.
            dismiss()
            listener.onGenderSelected(getCheckGenderId())
        }

        findViewById<WheelView>(ViewIds.wv).adapter = ArrayWheelAdapter(genderList)
        findViewById<WheelView>(ViewIds.wv).setCyclic(false)
        // The starting row comes from genderId, which show sets before the popup is created.
        findViewById<WheelView>(ViewIds.wv).currentItem = getDefaultPosition(genderId)
        findViewById<WheelView>(ViewIds.wv).setLineSpacingMultiplier(1.4f)

        findViewById<WheelView>(ViewIds.wv).setDividerColor(Color.parseColor("#00000000"))
        findViewById<WheelView>(ViewIds.wv).setTextColorCenter(ContextCompat.getColor(context, R.color.common_tv_main1_color))
        findViewById<WheelView>(ViewIds.wv).setTextColorOut(ContextCompat.getColor(context, R.color.common_tv_main2_color))
        findViewById<WheelView>(ViewIds.wv).setGravity(Gravity.CENTER)
        findViewById<TextView>(ViewIds.tv_title).text = ""
    }

    companion object {
        fun show(context: Context, genderId: Int, listener:GenderSelectListener) {
            val dialog = SetTypeDialog(context)
            dialog.setGenderList()
            dialog.genderId = genderId
            dialog.listener = listener
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }
}
