/*
 * Shows the benefits page for one noble level. It reads the level, an optional id, text, uri,
 * record and an extra value from the fragment arguments, builds a fixed two-column grid of benefit
 * cards, then asks NobleCenterApi for that level's data and repaints the cards and the bottom
 * purchase bar from the response. The cards are addressed by position: onItemClick, onSuccess and
 * updateRenewTip all use fixed indices, so the order in loadBenefits must stay in step with them.
 * Data moves one way: initView fills the fields, loadBenefits fills items and the adapter, and the
 * network callback stores nobleType before updateButtonState reads it.
 */
package com.live.voice_room.bussness.user.nobleCenter.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleItemViewVo
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.dialog.MysteryMenDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleOpenNewDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import nk.StringUtils
import nk.UserSession
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import util.ClickGuard
import utils.ImageLoader
import we.ToastUtils

class NobleNewFragment : HFragment<HMvpPresenter<*>>() {

        companion object {
        /**
         * Stores each argument under a fixed key that initView reads back. The key strings must
         * match in both places; otherwise the fragment falls back to level 1, id 0, extra 0 and
         * null text, uri and record.
         */
        fun newInstance(
            type: Int,
            nobleId: Long,
            text: String?,
            uri: String?,
            nobleRecord: NobleRecord?,
            extraData: Long
        ): NobleNewFragment {
            return NobleNewFragment().apply {
                arguments = Bundle().apply {
                    putInt("key_type", type)
                    putLong("key_id", nobleId)
                    putString("key_text", text)
                    putString("key_uri", uri)
                    putSerializable("key_data", nobleRecord)
                    putLong("key_ext", extraData)
                }
            }
        }
    }

        /**
         * This is the level the page describes, handled as 1 to 5 below. It decides which cards
         * start enabled and which taps open dialogs.
         */
        private var nobleLevel: Int = 1
    /**
     * Zero makes onOpenClick open the purchase dialog with only the level.
     */
    private var nobleId: Long = 0
    private var text: String? = ""
    private var uri: String? = ""
    private var nobleRecord: NobleRecord? = null
    /**
     * Null until the request succeeds. While it is null, updateButtonState returns at once and
     * updateRenewTip picks an empty text.
     */
    private var nobleType: NobleType? = null  // 后台返回的贵族数据
    private var adapter: NobleItemAdapter? = null
    /**
     * Holds 17 cards after loadBenefits; the capacity of 16 simply grows. Other methods read and
     * write entries by index, so the order is part of the contract.
     */
    private var items = ArrayList<NobleItemViewVo>(16)
    /**
     * Counts the benefits the server marks active and is shown against items.size in
     * tv_content_title. It restarts from zero on every successful response.
     */
    private var enabledCount = 0
    /**
     * Only consumed by updateButtonState, which formats it with StringUtils.formatDate in the
     * already-open state.
     */
    private var extra:Long = 0

    override fun getLayoutId(): Int = R.layout.user_fragment_noble_new

    override fun initView(view: View) {
        // Without arguments the fields keep their initial values.
        arguments?.let {
            nobleLevel = it.getInt("key_type", 1)
            nobleId = it.getLong("key_id")
            text = it.getString("key_text")
            uri = it.getString("key_uri")
            nobleRecord = it.getSerializable("key_data") as? NobleRecord
            extra = it.getLong("key_ext", 0)
        }

        // 购买按钮
        val tvOpen = view.findViewById<HTextView>(R.id.tv_open)
        tvOpen.setClickListener {
            onOpenClick(it)
        }

        // 初始化头图
        updateHeaderIcon()
        // loadBenefits fills items synchronously before the request goes out, so the callback
        // finds every index it writes.
        loadBenefits()
        loadNobleInfo()
    }

    override fun initListener() {
    }

    /**
     * Maps grid positions to dialogs in loadBenefits order. Positions 4, 5 and 6 open the feature
     * preview with types 2, 0 and 3, position 8 opens the dynamic background preview, 9 opens
     * feature type 1, and 14 opens the mystery dialog. Every other position does nothing.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Drops taps that arrive too quickly after the previous one.
        if (ClickGuard.isFastClick()) return
        // Ignores positions past the end of the list.
        if (i >= items.size) return
        when(i) {
            4 -> {
                showFeaturePreview(2)
            }
            5 -> {
                showFeaturePreview(0)
            }
            6 -> {
                showFeaturePreview(3)
            }
            8 -> {
                // Cards 8 and 9 are created enabled only from level 2, so taps on them are ignored
                // below that level. For example, on a level 1 page, position 8 returns without a
                // dialog.
                if(nobleLevel < 2) return
                // backdropAnimations comes from nobleType, so it is null if the response has not
                // arrived yet.
                NobleDynamicBgPreviewDialog.show(childFragmentManager, nobleLevel, nobleType?.backdropAnimations)
            }
            9 -> {
                if(nobleLevel < 2) return
                showFeaturePreview(1)
            }
            14 -> {
                // Card 14 unlocks at level 4, and the tap is gated the same way.
                if (nobleLevel < 4) return
                MysteryMenDialog.show(context)
            }
        }
    }

    /**
     * With no id, only the level is passed. Otherwise a null text or uri is replaced by an empty
     * string.
     */
    private fun onOpenClick(it: View) {
        if(nobleId == 0L) {
            NobleOpenNewDialog.show(context,nobleLevel)
        } else {
            NobleOpenNewDialog.show(context,nobleLevel, nobleId, text ?: "", uri ?: "")
        }
    }

    /** 弹出会员功能详情 */
    private fun showFeaturePreview(featureType: Int) {
        NobleFeaturePreviewDialog.show(childFragmentManager, featureType, nobleLevel)
    }

    /**
     * Loads the same header image for every level, then sets the button label (noble_open2
     * followed by the level name) and the level badge for levels 1 to 5. Only levels 4 and 5 also
     * replace the header description, and any other level keeps the layout defaults. The header
     * image goes through image.ImageLoader, a different class from the imported utils.ImageLoader
     * used for the low-end check.
     */
    private fun updateHeaderIcon() {
        val ivHeader = requireView().findViewById<AppCompatImageView>(R.id.iv_car_bg)
        image.ImageLoader.loadImage(requireContext(), ivHeader, R.mipmap.noble_view_2)
        when (nobleLevel) {
            1 -> {
                val tv = requireView().findViewById<HTextView>(R.id.tv_open)
                tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_level).setImageResource(R.mipmap.noble_11)
            }
            2 -> {
                val tv = requireView().findViewById<HTextView>(R.id.tv_open)
                tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_level).setImageResource(R.mipmap.noble_22)
            }
            3 -> {
                val tv = requireView().findViewById<HTextView>(R.id.tv_open)
                tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_level).setImageResource(R.mipmap.noble_33)
            }
            4 -> {
                val tv = requireView().findViewById<HTextView>(R.id.tv_open)
                tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_level).setImageResource(R.mipmap.noble_44)
                requireView().findViewById<AppCompatTextView>(R.id.tv_header_dec).text = getString(R.string.noble_txt_4)
            }
            5 -> {
                val tv = requireView().findViewById<HTextView>(R.id.tv_open)
                tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_level).setImageResource(R.mipmap.noble_55)
                requireView().findViewById<AppCompatTextView>(R.id.tv_header_dec).text = getString(R.string.noble_txt_3)
            }
        }
    }

    /**
     * Builds the 17 cards. The first eight are always enabled, 8 and 9 unlock at level 2, 10 to 13
     * at level 3, and 14 to 16 at level 4. A locked card gets the nn icon variant. onSuccess later
     * overwrites every icon from server flags, so these icons last only until the response
     * arrives.
     */
    private fun loadBenefits() {
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_1), R.mipmap.n1, getString(R.string.noble_t_11)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_2), R.mipmap.n2, getString(R.string.noble_t_22)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_3), R.mipmap.n3, getString(R.string.noble_t_33)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_4), R.mipmap.n4, getString(R.string.noble_t_44)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_5), R.mipmap.n5, getString(R.string.noble_t_55)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_6), R.mipmap.n6, getString(R.string.noble_t_66)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_7), R.mipmap.n7, getString(R.string.noble_t_77)))
        items.add(NobleItemViewVo(true,getString(R.string.noble_t_8), R.mipmap.n8, getString(R.string.noble_t_88)))
        // The enabled flag and the icon use the same comparison, so a locked card starts with its
        // nn icon.
        items.add(NobleItemViewVo(nobleLevel >= 2,getString(R.string.noble_t_16), if(nobleLevel >= 2) R.mipmap.n16 else R.mipmap.nn16, getString(R.string.noble_t_1616)))
        items.add(NobleItemViewVo(nobleLevel >= 2,getString(R.string.noble_t_9), if(nobleLevel >= 2) R.mipmap.n9 else R.mipmap.nn9, getString(R.string.noble_t_99)))
        items.add(NobleItemViewVo(nobleLevel >= 3,getString(R.string.noble_t_10), if(nobleLevel >= 3) R.mipmap.n10 else R.mipmap.nn10, getString(R.string.noble_t_1010)))
        items.add(NobleItemViewVo(nobleLevel >= 3,getString(R.string.noble_t_11_), if(nobleLevel >= 3) R.mipmap.n11 else R.mipmap.nn11, getString(R.string.noble_t_1111)))
        items.add(NobleItemViewVo(nobleLevel >= 3,getString(R.string.noble_t_12), if(nobleLevel >= 3) R.mipmap.n12 else R.mipmap.nn12, getString(R.string.noble_t_1212)))

        // Levels 3, 4 and 5 format noble_t_1717_2 with the literal 5, 10 or 20; any other level
        // gets noble_t_1717_1. For example, level 4 gives noble_t_1717_2 filled with "10".
        val desc = when(nobleLevel) {
            3 -> {
                getString(R.string.noble_t_1717_2, "5")
            }
            4 -> {
                getString(R.string.noble_t_1717_2, "10")
            }
            5 -> {
                getString(R.string.noble_t_1717_2, "20")
            }
            else -> getString(R.string.noble_t_1717_1)
        }
        // Card 13's text is rewritten in onSuccess from the server's quantity.
        items.add(NobleItemViewVo(nobleLevel >= 3,getString(R.string.str_thousand_msg), if(nobleLevel >= 3) R.mipmap.n17 else R.mipmap.nn17, desc))
        items.add(NobleItemViewVo(nobleLevel >= 4,getString(R.string.str_hide_person), if(nobleLevel >= 4) R.mipmap.n18 else R.mipmap.nn18, getString(R.string.str_switch_low_mode)))
        items.add(NobleItemViewVo(nobleLevel >= 4,getString(R.string.noble_t_13), if(nobleLevel >= 4) R.mipmap.n13 else R.mipmap.nn13, getString(R.string.noble_t_1313)))
        items.add(NobleItemViewVo(nobleLevel >= 4,getString(R.string.noble_t_15), if(nobleLevel >= 4) R.mipmap.n15 else R.mipmap.nn15, getString(R.string.noble_t_1515)))

        val rv = requireView().findViewById<RecyclerView>(R.id.rv_content)
        rv.layoutManager = GridLayoutManager(context, 2)
        adapter = NobleItemAdapter()
        // Connects grid taps to onItemClick through a method reference.
        adapter?.setOnItemClickListener(::onItemClick)
        rv.adapter = adapter
        // onSuccess changes these same entries and calls setList again to redraw.
        adapter?.setList(items)
    }

    /**
     * 加载界面内容信息赋值给item
     */
    private fun loadNobleInfo() {
        // The subscription is bound to this fragment's lifecycle through RxLifecycleUtils.
        NobleCenterApi.getInstance().noble(nobleLevel)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<NobleType>() {
                // Only errors whose code is not 1 show a toast. A null exception shows nothing,
                // and the cards keep their locally chosen state.
                override fun onError(exception: HttpErrorException?) {
                    exception?.let {
                        if (it.code != 1) {
                            ToastUtils.show(it.message)
                        }
                    }
                }

                override fun onSuccess(type: NobleType?) {
                    // This assignment must come before updateButtonState, which returns at once
                    // while nobleType is null.
                    nobleType = type
                    // Reset so that a repeated response does not add to the previous count.
                    enabledCount = 0
                    // Also runs for a null response, in which case it changes nothing.
                    updateButtonState(extra)
                    if(type != null) {
                        // Each card gets its n icon when its flag is 1 and its nn icon otherwise;
                        // card 13 tests quantity > 0 instead. Only the icon changes: the enabled
                        // flag from loadBenefits stays and still gates taps.
                        items[0].icon = if (type.medalStatus == 1) R.mipmap.n1 else R.mipmap.nn1
                        items[1].icon = if (type.approachStatus == 1) R.mipmap.n2 else R.mipmap.nn2
                        items[2].icon = if (type.vipStatus == 1) R.mipmap.n3 else R.mipmap.nn3
                        items[3].icon = if (type.empiricStatus == 1) R.mipmap.n4 else R.mipmap.nn4
                        items[4].icon = if (type.bubbleStatus == 1) R.mipmap.n5 else R.mipmap.nn5
                        items[5].icon = if (type.headimgStatus == 1) R.mipmap.n6 else R.mipmap.nn6
                        items[6].icon = if (type.promotionNoticeStatus == 1) R.mipmap.n7 else R.mipmap.nn7
                        items[7].icon = if (type.rebateStatus == 1) R.mipmap.n8 else R.mipmap.nn8
                        items[8].icon = if (type.backdropStatus == 1) R.mipmap.n16 else R.mipmap.nn16
                        items[9].icon = if (type.cardStatus == 1) R.mipmap.n9 else R.mipmap.nn9
                        items[10].icon = if (type.defenseMuteStatus == 1) R.mipmap.n10 else R.mipmap.nn10
                        items[11].icon = if (type.defenseKickStatus == 1) R.mipmap.n11 else R.mipmap.nn11
                        items[12].icon = if (type.chatSpecialStatus == 1) R.mipmap.n12 else R.mipmap.nn12
                        items[13].icon = if (type.quantity > 0) R.mipmap.n17 else R.mipmap.nn17
                        items[14].icon = if (type.mysteryManStatus == 1) R.mipmap.n18 else R.mipmap.nn18
                        items[15].icon = if (type.carStatus == 1) R.mipmap.n13 else R.mipmap.nn13
                        items[16].icon = if (type.customizeLiangStatus == 1) R.mipmap.n15 else R.mipmap.nn15

                        // Counts the 16 flags that equal 1, plus one more when quantity is
                        // positive, so the total ranges from 0 to 17. For example, 12 flags set
                        // and a quantity of 5 gives 13.
                        if (type.medalStatus == 1)enabledCount++
                        if (type.approachStatus == 1)enabledCount++
                        if (type.vipStatus == 1)enabledCount++
                        if (type.empiricStatus == 1)enabledCount++
                        if (type.bubbleStatus == 1)enabledCount++
                        if (type.headimgStatus == 1)enabledCount++
                        if (type.backdropStatus == 1)enabledCount++
                        if (type.promotionNoticeStatus == 1)enabledCount++
                        if (type.rebateStatus == 1)enabledCount++
                        if (type.cardStatus == 1)enabledCount++
                        if (type.defenseMuteStatus == 1)enabledCount++
                        if (type.defenseKickStatus == 1)enabledCount++
                        if (type.chatSpecialStatus == 1)enabledCount++
                        if (type.mysteryManStatus == 1)enabledCount++
                        if (type.carStatus == 1)enabledCount++
                        if (type.customizeLiangStatus == 1)enabledCount++
                        if (type.quantity > 0) {
                            // Replaces the level-based number from loadBenefits with the server's
                            // quantity.
                            items[13].desc = getString(R.string.noble_t_1717_2, type.quantity.toString())
                            enabledCount++
                        } else items[13].desc = getString(R.string.noble_t_1717_1)

                        // empiricRadio is multiplied by 100 before formatting, so 0.3 is formatted
                        // as 30. Low-end devices put format_hundred before the number with a
                        // space; other devices append it after the number.
                        if(ImageLoader.isLowEndDevice()) {
                            items[3].desc = getString(R.string.noble_t_44) + " " + getString(R.string.format_hundred) + StringUtils.formatNumber(type.empiricRadio * 100)
                        } else {
                            items[3].desc = getString(R.string.noble_t_44) + StringUtils.formatNumber(type.empiricRadio * 100) + getString(
                                R.string.format_hundred
                            )
                        }
                        if(!TextUtils.isEmpty(type.carAnimation)) {
                            // Runs only when carAnimation is non-empty, passing Int.MAX_VALUE as
                            // the second argument.
                            requireView().findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView).playAlphaMp4Anim(type.carAnimation, Int.MAX_VALUE, false)
                        }
                        if(ImageLoader.isLowEndDevice()) {
                            // renewPrice is formatted into noble_t_88, followed by the literal 100
                            // and format_hundred, placed by the same low-end rule.
                            items[7].desc = String.format(getString(R.string.noble_t_88),StringUtils.formatNumber(type.renewPrice)) + " " + getString(R.string.format_hundred) + "100"
                        } else {
                            items[7].desc = String.format(getString(R.string.noble_t_88),StringUtils.formatNumber(type.renewPrice)) + "100" + getString(R.string.format_hundred)
                        }
                        adapter?.setList(items)
                    }
                    // Runs even when the response is null. The container is hidden when the
                    // response is null or carAnimation is empty.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_animation).setVisibility(if (type?.carAnimation.isNullOrEmpty()) View.GONE else View.VISIBLE)
                    // Formatted with enabledCount and items.size; with a null response this reads
                    // 0 of 17.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_content_title).text = getString(R.string.noble_txt_1, enabledCount, items.size)
                }
            })
    }

    /**
     * Compares the session's level (the local nobleLevel, which shadows the field) with noble.type
     * (held in userId) and picks one of three bottom-bar states. The parameter shadows the extra
     * field.
     */
    fun updateButtonState(extra: Long) {
        val noble = nobleType ?: return
        val userInfo = UserSession
        val nobleLevel = userInfo.getNobleType()
        val userId = noble.type
        val tvOpen = requireView().findViewById<HTextView>(R.id.tv_open)
        // The button is made visible in every branch, including the one that hides cl_bottom.
        tvOpen?.visibility = View.VISIBLE

        // Examples: session 2 with page 4 takes this branch, session 3 with page 3 takes it too,
        // session 4 with page 4 takes the next branch, and session 5 with page 2 takes the last
        // one.
        if (nobleLevel < userId || (nobleLevel == userId && userInfo.getNobleType() == 3)) {
            // 未开通状态
            requireView().findViewById<TextView>(R.id.tv_call_date).setTextColor(Color.WHITE)
            // The formatted string is parsed as HTML with flag 0. moneyPrice goes through
            // StringUtils.formatNumber, while rebateDiamond is inserted as it is.
            requireView().findViewById<TextView>(R.id.tv_call_date).text = HtmlCompat.fromHtml(getString(R.string.noble_tt_1,StringUtils.formatNumber(noble.moneyPrice), noble.rebateDiamond), 0)
            requireView().findViewById<TextView>(R.id.tv_call_amout).text = HtmlCompat.fromHtml(getString(R.string.noble_tt_2, StringUtils.formatNumber(noble.renewPrice), noble.renewRebateDiamond), 0)
            val tv = requireView().findViewById<HTextView>(R.id.tv_open)
            // A type outside 1 to 5 keeps the label set by updateHeaderIcon.
            when (userId) {
                1-> {
                    tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                }
                2 -> {
                    tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                }
                3 -> {
                    tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                }
                4 -> {
                    tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                }
                5 -> {
                    tv?.setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_tip).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
            // false selects the opening variant of the tip for card 6.
            updateRenewTip(false)
        } else if (nobleLevel == userId) {
            // 已开通
            requireView().findViewById<TextView>(R.id.tv_call_date).setTextColor(Color.parseColor("#FFE8B881"))
            requireView().findViewById<TextView>(R.id.tv_call_date).text = getString(R.string.i_am_noble)
            // extra is formatted with StringUtils.formatDate (flag true) and inserted into
            // due_today.
            val nextRenew = StringUtils.formatDate(extra, true)
            requireView().findViewById<TextView>(R.id.tv_call_amout).text = getString(R.string.due_today, nextRenew)
            requireView().findViewById<HTextView>(R.id.tv_open).text = getString(R.string.noble_tab_renew)
            requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_tip).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
            // true selects the renewal variant of the tip for card 6.
            updateRenewTip(true)
        } else {
            // 当前等级高于该贵族等级
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_tip).visibility = View.GONE
            updateRenewTip(false)
        }
    }

    /**
     * When isOpen is true the text comes from promotionNoticeRenewType, otherwise from
     * promotionNoticeType. Values 0 to 4 map to string resources, and anything else, including a
     * null nobleType, gives an empty string.
     */
    private fun updateRenewTip(isOpen: Boolean) {
        val tipArr = if (isOpen) {
            when (nobleType?.promotionNoticeRenewType) {
                0 -> getString(R.string.noble_renew_tip0)
                1 -> getString(R.string.noble_renew_tip1)
                2 -> getString(R.string.noble_renew_tip2)
                3 -> getString(R.string.noble_renew_tip3)
                4 -> getString(R.string.noble_renew_tip4)
                else -> ""
            }
        } else {
            when (nobleType?.promotionNoticeType) {
                0 -> getString(R.string.noble_open_tip0)
                1 -> getString(R.string.noble_open_tip1)
                2 -> getString(R.string.noble_open_tip2)
                3 -> getString(R.string.noble_open_tip3)
                4 -> getString(R.string.noble_open_tip4)
                else -> ""
            }
        }
        items[6].desc = tipArr
        // Writes the adapter's entry as well and redraws only position 6. This needs at least
        // seven entries from loadBenefits, or get(6) throws.
        adapter?.data?.get(6)?.desc =  tipArr
        adapter?.notifyItemChanged(6)
    }

    /**
     * Binds each card's name, text and icon. The enabled flag is not read here, so a locked card
     * looks different only through its icon.
     */
    class NobleItemAdapter : BaseQuickAdapter<NobleItemViewVo, BaseViewHolder>(R.layout.user_item_noble) {
        override fun convert(holder: BaseViewHolder, item: NobleItemViewVo) {
            holder.setText(R.id.tv_noble_name, item.name)
            holder.setText(R.id.tv_noble_desc, item.desc)
            holder.setImageResource(R.id.iv_noble_icon, item.icon)
        }
    }
}
