/*
 * A bottom popup that lets the user pick one content type and one gender, then hands both codes to
 * a listener. show() sets the starting codes before XPopup displays the view, and onCreate moves
 * the selection onto them. The two update methods deselect the old option's view, select the new
 * one and store the new code in defaultType or defaultGender. The confirm click reports those
 * stored codes and dismisses the popup.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.lxj.xpopup.core.BottomPopupView
import ff.ViewClickUtil
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds

class SquareFilterDialog(context: Context, private val squareFilterListener: SquareFilterListener) :
    BottomPopupView(context), View.OnClickListener {
    /**
     * Set by show() before display and read only once, in onCreate, as the starting selection.
     */
    private var mDataType = 0
    private var mSexType = 0

    /**
     * The currently selected codes. They start at 0 to match the "all" views that onCreate marks
     * as selected.
     */
    private var defaultType = 0
    private var defaultGender = 0

    companion object {
        fun show(context: Context, dataType: Int, sexType: Int, squareFilterListener: SquareFilterListener) {
            val dialog = SquareFilterDialog(context, squareFilterListener).apply {
                mDataType = dataType
                mSexType = sexType
            }
            XPopup.Builder(context)
                .enableDrag(true)
                .asCustom(dialog)
                .show()
        }
    }

    private fun updateTypeUI(oldType: Int, newType: Int) {
        // Reselecting the current option changes nothing, so state and views stay as they are.
        if (oldType == newType) return
        // The code is stored before the mapping below. A value with no view, such as 6, is kept
        // anyway; the old view is deselected and the early return leaves no view selected.
        defaultType = newType

        // Type codes map to views; 6 has no entry, so the codes jump from 5 to 7.
        val oldId = when (oldType) {
            0 -> ViewIds.squareFilterAllTv
            1 -> ViewIds.squareFilterImgTv
            2 -> ViewIds.squareFilterVoiceTv
            3 -> ViewIds.squareFilterVideoTv
            4 -> ViewIds.squareFilterTextTv
            5 -> ViewIds.squareFilterGiftTv
            7 -> ViewIds.squareFilterRewardTv
            else -> null
        }
        oldId?.let { findViewById<AppCompatTextView>(it).isSelected = false }

        val newId = when (newType) {
            0 -> ViewIds.squareFilterAllTv
            1 -> ViewIds.squareFilterImgTv
            2 -> ViewIds.squareFilterVoiceTv
            3 -> ViewIds.squareFilterVideoTv
            4 -> ViewIds.squareFilterTextTv
            5 -> ViewIds.squareFilterGiftTv
            7 -> ViewIds.squareFilterRewardTv
            else -> return
        }
        findViewById<AppCompatTextView>(newId).isSelected = true
    }

    private fun updateGenderUI(oldGender: Int, newGender: Int) {
        if (oldGender == newGender) return

        defaultGender = newGender

        // Gender codes are not in screen order: 2 selects the man view and 1 the woman view.
        val oldId = when (oldGender) {
            0 -> ViewIds.filterGenderAllTv
            2 -> ViewIds.filterGenderManTv
            1 -> ViewIds.filterGenderWomanTv
            else -> null
        }
        oldId?.let { findViewById<AppCompatTextView>(it).isSelected = false }

        val newId = when (newGender) {
            0 -> ViewIds.filterGenderAllTv
            2 -> ViewIds.filterGenderManTv
            1 -> ViewIds.filterGenderWomanTv
            else -> return
        }
        findViewById<AppCompatTextView>(newId).isSelected = true
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_filter_type
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.filterGenderAllTv -> updateGenderUI(defaultGender, 0)
            R.id.filterGenderManTv -> updateGenderUI(defaultGender, 2)
            R.id.filterGenderWomanTv -> updateGenderUI(defaultGender, 1)
            R.id.squareFilterAllTv -> updateTypeUI(defaultType, 0)
            R.id.squareFilterVoiceTv -> updateTypeUI(defaultType, 2).also { defaultType = 2 }
            R.id.squareFilterImgTv -> updateTypeUI(defaultType, 1)
            R.id.squareFilterVideoTv -> updateTypeUI(defaultType, 3)
            R.id.squareFilterTextTv -> updateTypeUI(defaultType, 4)
            R.id.squareFilterGiftTv -> updateTypeUI(defaultType, 5)
            R.id.squareFilterRewardTv -> updateTypeUI(defaultType, 7)
            // run calls dismiss() only after the listener has returned, so the listener receives
            // the codes while the popup is still showing.
            R.id.squareFilterConfirmTv -> squareFilterListener.onFilterConfirmed(defaultType, defaultGender).run { dismiss() }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Both "all" views are selected first because the stored codes start at 0. If the starting
        // code is 0, the update call returns early and this pre-selection is what remains. For
        // mDataType = 3, the "all" view is deselected, the video view is selected and defaultType
        // becomes 3.
        findViewById<AppCompatTextView>(ViewIds.squareFilterAllTv).isSelected = true
        findViewById<AppCompatTextView>(ViewIds.filterGenderAllTv).isSelected = true

        updateTypeUI(defaultType, mDataType)
        updateGenderUI(defaultGender, mSexType)

        // 批量设置点击监听
        val typeIds = listOf(
            ViewIds.squareFilterAllTv,
            ViewIds.squareFilterImgTv,
            ViewIds.squareFilterVoiceTv,
            ViewIds.squareFilterVideoTv,
            ViewIds.squareFilterTextTv,
            ViewIds.squareFilterGiftTv,
            ViewIds.squareFilterRewardTv
        )
        // Every type and gender option routes its clicks to onClick, which turns the view id into
        // a code.
        typeIds.forEach { id -> findViewById<AppCompatTextView>(id).setOnClickListener(this) }

        val genderIds = listOf(ViewIds.filterGenderAllTv, ViewIds.filterGenderManTv, ViewIds.filterGenderWomanTv)
        genderIds.forEach { id -> findViewById<AppCompatTextView>(id).setOnClickListener(this) }

        ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(ViewIds.squareFilterConfirmTv), this)
    }

    /**
     * Receives the type code (0–5 or 7) and the gender code (0, 1 or 2) chosen at confirm time.
     */
    interface SquareFilterListener {
        fun onFilterConfirmed(filterType: Int, gender: Int)
    }
}
