/*
 * Turns a text view into a state button. setState stores an integer state, and showStateUI
 * rebuilds the background, text color and label for it. Each state gets a fresh rounded
 * GradientDrawable from setCommonDrawable. It is either filled with a solid color and white text,
 * or transparent with a stroke in the text's color; state 13 adds a vertical gradient through
 * setGradientColor. The corner radius is read from radius when the drawable is built, so a change
 * to radius shows only on the next setState.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import we.DensityUtils

class LiveMicroStateButton @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, style: Int = 0) : AppCompatTextView(ctx, attrs, style) {

    /*
    0 正在通话中 1 申请连麦 2 取消申请 3 更多 4 挂断 5 关注 6 申请连线 7 等待通话 8 已关注
     */
    private var currState = 0

    /**
     * Corner radius in pixels, 12 dp by default. States 12 and 13 overwrite it with 14 dp, and
     * nothing in this class resets it, so any state drawn after them also gets 14 dp corners.
     */
    var radius = DensityUtils.dp2px(12F)
    var defaultTextSize = 0F

    init {
        gravity = Gravity.CENTER
        defaultTextSize = textSize
    }

    /**
     * Builds a new drawable on every call, so states never share a background. A color of 0 is
     * fully transparent: strokeColor 0 gives an invisible outline and solidColor 0 gives an empty
     * fill. cornerRadii takes an x and a y radius for each of the four corners, hence eight equal
     * values.
     */
    private fun setCommonDrawable(solidColor: Int, strokeColor: Int): GradientDrawable {
        val mDrawable = GradientDrawable()
        //设置边框颜色
        if (strokeColor != 0) {
            // setStroke takes its width in pixels, so the outline is 2 px at every screen density.
            mDrawable.setStroke(2, strokeColor)
        } else {
            mDrawable.setStroke(2, 0)
        }
        //内部填充颜色
        if (solidColor != 0) {
            mDrawable.setColor(solidColor)
        } else {
            mDrawable.setColor(0)
        }
        //设置按钮圆角
        mDrawable.cornerRadii = FloatArray(8) { radius.toFloat() }
        return mDrawable
    }

    /**
     * Maps an angle in degrees, in 45-degree steps counterclockwise from left-to-right, to a
     * GradientDrawable orientation. Any other angle falls back to LEFT_RIGHT. Example: 270 gives
     * TOP_BOTTOM, so startColor sits at the top. Setting colors replaces the drawable's solid
     * fill.
     */
    private fun setGradientColor(drawable: GradientDrawable, startColor: Int, endColor: Int, rotate: Int): GradientDrawable {
        drawable.colors = intArrayOf(startColor, endColor)
        drawable.orientation = when (rotate) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.TOP_BOTTOM
            315 -> GradientDrawable.Orientation.TL_BR
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
        return drawable
    }

    private fun showStateUI() {
        // Outlined states 0, 3, 4, 5, 8, 10, 11 and 14 use a transparent fill, with stroke and
        // text in one color. Filled states 1, 2, 6, 7 and 15 use a solid fill, an invisible stroke
        // and white text. Any unmatched state leaves the button as it was.
        when (currState) {
            0 -> {
                //正在通话中
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.color_main_1))
                setTextColor(ContextCompat.getColor(context, R.color.color_main_1))
                text = context.getString(R.string.down_micro)
            }
            1 -> {
                //申请连麦
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.live_person_linker_item_apply), 0)
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.link_micro)
            }
            2 -> {
                //取消连麦
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.live_person_linker_item_button), 0)
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.wait_link)
            }
            3 -> {
                //更多
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.live_person_linker_item_more))
                setTextColor(ContextCompat.getColor(context, R.color.live_person_linker_item_more))
                text = context.getString(R.string.more)
            }
            4 -> {
                //挂断
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.live_person_linker_item_down))
                setTextColor(ContextCompat.getColor(context, R.color.live_person_linker_item_down))
                text = context.getString(R.string.cancel)
            }
            5 -> {
                //关注
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.live_person_linker_item_down))
                setTextColor(ContextCompat.getColor(context, R.color.live_person_linker_item_down))
                text = context.getString(R.string.follow)
            }
            6 -> {
                //申请连线
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.live_person_linker_item_apply), 0)
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.apply_linker)
            }
            7 -> {
                //等待通话中
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.live_person_linker_item_me), 0)
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.waiting)
            }
            8 -> {
                //已关注
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.live_person_linker_item_more))
                setTextColor(ContextCompat.getColor(context, R.color.live_person_linker_item_more))
                text = context.getString(R.string.already_follow)
            }
            9 -> {
                //我
                background = setCommonDrawable(0, 0)
                setTextColor(ContextCompat.getColor(context, R.color.color_text_white_trans_40))
                text = context.getString(R.string.me)
            }
            10 -> {
                //清空数据
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.color_main_1))
                setTextColor(ContextCompat.getColor(context, R.color.color_main_1))
                text = context.getString(R.string.clear_list)
            }
            // Uses the same label as state 6, but drawn outlined instead of filled.
            11 -> {
                //申请连麦
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.color_main_1))
                setTextColor(ContextCompat.getColor(context, R.color.color_main_1))
                text = context.getString(R.string.apply_linker)
            }
            12 -> {
                //移出
                radius = DensityUtils.dp2px(14F)
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.color_text_white_trans_40), 0)
                setTextColor(ContextCompat.getColor(context, R.color.color_text_white_trans_40))
                text = context.getString(R.string.remove)
            }
            13 -> {
                //同意
                radius = DensityUtils.dp2px(14F)
                // The base drawable has a transparent fill and stroke. The gradient then colors it
                // from color_main_1 at the top to color_main_2 at the bottom.
                background = setGradientColor(setCommonDrawable(0,0), ContextCompat.getColor(context, R.color.color_main_1), ContextCompat.getColor(context, R.color.color_main_2), 270)
                setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
                text = context.getString(R.string.accept)
            }
            14 -> {
                //取消连线
                background = setCommonDrawable(0, ContextCompat.getColor(context, R.color.color_main_1))
                setTextColor(ContextCompat.getColor(context, R.color.color_main_1))
                text = context.getString(R.string.cancel_link)
            }
            // Uses the same label as state 0, but drawn filled instead of outlined.
            15 -> {
                //下麦
                background = setCommonDrawable(ContextCompat.getColor(context, R.color.live_person_linker_item_down), 0)
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.down_micro)
            }
        }
    }

    /**
     * Redraws even when the state is unchanged, replacing the background with a new drawable each
     * time.
     */
    fun setState(state: Int) {
        currState = state
        showStateUI()
    }
}
