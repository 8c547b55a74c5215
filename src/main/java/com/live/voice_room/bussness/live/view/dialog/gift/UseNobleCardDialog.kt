/*
 * Shows a small fixed-size dialog fragment that displays a noble-level badge and a gift name, with
 * a single button that closes it. The companion show() creates the fragment, stores both values on
 * it and displays it. onViewCreated then maps the level to one of five badge images and fills in
 * the name.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.widget.shape.widget.HTextView
import ff.ViewClickUtil
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class UseNobleCardDialog : BaseDialogFragment() {

    // 贵族等级
    private var nobleLevel = 0
    // 礼物名
    private var giftName = ""

    companion object {
        // 显示贵族卡提示弹窗
        fun show(
            context: Context?,
            nobleLevel: Int,
            giftName: String
        ) {
            // Nothing is shown when there is no context or the gift name is empty.
            if (context == null) return
            if (giftName.isEmpty()) return

            // The values are assigned as plain fields right after construction, before showDialog,
            // so onViewCreated reads them.
            val fragment =
                UseNobleCardDialog().apply {
                    this.nobleLevel = nobleLevel
                    this.giftName = giftName
                }

            fragment.showDialog(
                context,
                UseNobleCardDialog::class.java.simpleName
            )
        }
    }

    override fun getLayoutId() = R.layout.dialog_use_noble_card

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatImageView>(ViewIds.iv_noble).apply {
            // Only levels 1 through 5 have badge images.
            when (nobleLevel) {
                1 -> {
                    setImageResource(R.mipmap.noble_11)
                }

                2 -> {
                    setImageResource(R.mipmap.noble_22)
                }

                3 -> {
                    setImageResource(R.mipmap.noble_33)
                }

                4 -> {
                    setImageResource(R.mipmap.noble_44)
                }

                5 -> {
                    setImageResource(R.mipmap.noble_55)
                }

                else -> {
                    // Any other level, such as 0 or 6, sets resource 0, which leaves the badge
                    // empty.
                    setImageResource(0)
                }
            }
        }

        view.findViewById<AppCompatTextView>(ViewIds.tv_gift_name).apply {
            text = giftName
        }

        view.findViewById<HTextView>(ViewIds.iv_know).apply {
            ViewClickUtil.setClickListener(this) {
                // Uses the state-loss-tolerant dismiss, so closing does not fail if state has
                // already been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun initWindow() {
        // Fixes the window at 268 by 334 dp, whatever the content size.
        dialog?.window?.setLayout(
            DensityUtils.dp2px(268F),
            DensityUtils.dp2px(334F)
        )
    }
}
