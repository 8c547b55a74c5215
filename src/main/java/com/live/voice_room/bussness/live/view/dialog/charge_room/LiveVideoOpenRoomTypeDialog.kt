/*
 * Bottom popup where the host picks an open or password room and a free, ticket or timed charge
 * mode, with prices in diamonds. onCreate runs initView, initClick and then initData; initView
 * installs the text watchers that clamp both prices to 1..520000 and gate the confirm button on
 * the password length. The m* fields are the one working state: watchers and click handlers change
 * them, and updateValue copies them into a fresh OpenRoomTypeVo on confirm. When not live, the
 * result goes to onResult. When live, changes go out through convertPaidRoom or
 * updatePaymentConfigPrice, whose callbacks dismiss the dialog only on success.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.util.language.SupportLanguageUtil
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import nk.StringUtils
import androidx.core.content.ContextCompat
import we.DensityUtils
import we.KeyboardUtils
import we.ToastUtils

/**
 * 视频房开启类型
 */
class LiveVideoOpenRoomTypeDialog(context: Context): BottomPopupView(context), View.OnClickListener {

    companion object

    /**
     * When true, the dialog edits a room that is already live. A paid preset then locks the mode
     * selectors, and confirm sends requests instead of calling onResult.
     */
    private var isLiving : Boolean = false
    /**
     * Receives the built settings on confirm when not live. The default does nothing.
     */
    private var onResult : (OpenRoomTypeVo) -> Unit = {}

    /**
     * Preset read by initData and also the baseline that confirm compares against while live. When
     * it is null, the dialog starts from the field defaults below.
     */
    private var openRoomTypeVo : OpenRoomTypeVo? = null
    // 收费模式：0 免费，1 门票，2 限时
    private var mChargeMode = 0
    /**
     * Deduction interval for timed mode. The tv_charge_time click only toggles it between the two
     * OpenRoomTypeVo constants.
     */
    private var mChargeTime = OpenRoomTypeVo.defTimeModeData15
    /**
     * Ticket and timed prices are kept apart so that switching modes loses neither. Each stays
     * within 1..520000, except that it is 0 while its field is empty.
     */
    private var mTicketsDiamond = 10L
    private var mTimeDiamond = 10L
    // 房间模式：1 公开，2 密码
    private var mRoomType = 1
    /**
     * Separate free-friend lists per mode. updateValue attaches only the list of the active mode.
     */
    private var mTicketsFreePersonList : MutableList<Long> = mutableListOf()
    private var mTimeFreePersonList : MutableList<Long> = mutableListOf()
    /**
     * Shared by both modes: whichever FreeFriendListDialog returned last decides it.
     */
    private var mFreeUserKey = 0L

    override fun getImplLayoutId(): Int = R.layout.dialog_video_open_room_type

    /**
     * initView must run before initData, so that the setText calls in initData pass through the
     * watchers that clamp prices and set the button icons.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initClick()
        initData()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Empty text shows the hint in the default typeface, with no letter spacing, at 10sp.
        // Typed text gets the font from ViewClickUtil.applyFont, 0.4 letter spacing and 16sp.
        findViewById<HEditText>(R.id.edit_psd).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hasHint = s.isNullOrEmpty()
                if (hasHint) {
                    findViewById<HEditText>(R.id.edit_psd).typeface = null
                } else {
                    ViewClickUtil.applyFont(findViewById<HEditText>(R.id.edit_psd), context?.assets)
                }
                findViewById<HEditText>(R.id.edit_psd).letterSpacing = if (hasHint) 0f else 0.4f
                findViewById<HEditText>(R.id.edit_psd).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasHint) 10f else 16f)
                // Only password mode lets this watcher gate confirm. For example, "abc" leaves it
                // at 0.3 alpha and disabled, while "abcd" enables it.
                if (mRoomType == 2) {
                    findViewById<HTextView>(R.id.tv_sure).alpha = if (hasHint) 0.3f else if(s!!.length >= 4) 1f else 0.3f
                    findViewById<HTextView>(R.id.tv_sure).isEnabled = if (hasHint) false else s!!.length >= 4
                }
            }
        })
        // Clamps by rewriting the text: setEditDiamondText fires this watcher again with the
        // clamped text, and the second pass stores it. For example, typing 600000 becomes
        // "520000", which then reaches setTicketsDiamond(520000). Empty text stores 0, which
        // updateValue later rejects.
        findViewById<HEditText>(R.id.et_diamond).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    mTicketsDiamond = 0
                    findViewById<AppCompatTextView>(R.id.tv_iamond_hint).text = "1～520,000"
                    findViewById<AppCompatTextView>(R.id.tv_iamond_hint).setTextColor(ContextCompat.getColor(context,R.color.live_pay_dialog_color3))
                    findViewById<AppCompatTextView>(R.id.tv_iamond_hint).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce_disable)
                } else {
                    val value = s.toString().toLong()
                    // Input such as "0" is replaced by "1", which re-enters this watcher.
                    if (value < 1) {
                        setEditDiamondText("1")
                    } else if (value <= 520000) {
                        findViewById<AppCompatTextView>(R.id.tv_iamond_hint).text = value.toString()
                        findViewById<AppCompatTextView>(R.id.tv_iamond_hint).setTextColor(ContextCompat.getColor(context,R.color.live_pay_dialog_color4))
                        findViewById<AppCompatTextView>(R.id.tv_iamond_hint).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        setTicketsDiamond(value)
                    } else {
                        setEditDiamondText("520000")
                    }
                }
            }
        })
        // Same clamping as the ticket watcher above, applied to the timed price, its hint and its
        // buttons.
        findViewById<HEditText>(R.id.et_diamond_time).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    mTimeDiamond = 0
                    findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).text = "1～520,000"
                    findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).setTextColor(ContextCompat.getColor(context,R.color.live_pay_dialog_color3))
                    findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce_disable)
                } else {
                    val value = s.toString().toLong()
                    if (value < 1) {
                        setEditDiamondTimeText("1")
                    } else if (value <= 520000) {
                        findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).text = value.toString()
                        findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).setTextColor(ContextCompat.getColor(context,R.color.live_pay_dialog_color4))
                        findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        setTimeDiamond(value)
                    } else {
                        setEditDiamondTimeText("520000")
                    }
                }
            }
        })
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_change_type),this)
        findViewById<AppCompatTextView>(R.id.tv_free_mode).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_tickets_mode).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_record_time_mode).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_add_diamond).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setOnClickListener(this)
        ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text),this)
        ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text_time),this)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_free_person_num),this)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_free_person_num_time),this)
        findViewById<HTextView>(R.id.tv_charge_time).setOnClickListener(this)
        ViewClickUtil.setClickListener(findViewById<HTextView>(R.id.tv_sure),this)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Only the price, list and interval of the preset's active mode are loaded. The other mode
        // keeps its defaults: a price of 10 and an empty list.
        openRoomTypeVo?.let {
            mRoomType = it.roomMode
            mChargeMode = it.paymentMode
            mFreeUserKey = it.freeUserKey
            // mRoomType is already set to the preset's value, so the password watcher fired by
            // this setText can enable confirm.
            if (it.roomMode == 2 && it.password.isNotEmpty()) {
                findViewById<HEditText>(R.id.edit_psd).setText(it.password)
            }

            when(it.paymentMode) {
                1 -> {
                    mTicketsDiamond = it.ticketPrice
                    mTicketsFreePersonList = it.freeFriendList
                }
                2 -> {
                    mTimeDiamond = it.ticketPrice
                    mTimeFreePersonList = it.freeFriendList
                    mChargeTime = it.deductTime
                }
            }

            // For a live room with a paid preset, the type switch and all three charge tabs are
            // hidden, so the mode cannot change. The header is built like "<password room> |
            // <tickets mode>"; a free preset gets only the room part.
            if (isLiving) {
                val modeBuf = StringBuilder()
                modeBuf.append(context.getString(if (it.roomMode == 2) R.string.str_psd_room else R.string.str_open_room))
                if (it.paymentMode != 0) {
                    findViewById<HTextView>(R.id.tv_change_type).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_charge_mode_title).visibility = View.GONE
                    findViewById<HTextView>(R.id.tv_line).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_free_mode).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_tickets_mode).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_record_time_mode).visibility = View.GONE
                    modeBuf.append(" | ")
                }
                when(it.paymentMode) {
                    1 -> {
                        modeBuf.append(context.getString(R.string.str_tickets_mode))
                    }
                    // Live timed mode is read-only: the interval toggle and the price editor are
                    // hidden, and the formatted price is shown as plain text instead.
                    2 -> {
                        modeBuf.append(context.getString(R.string.str_time_mode))
                        findViewById<HTextView>(R.id.tv_charge_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_charge_time_hint).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_charge_time_mode).text = String.format(context.getString(R.string.str_num_time_charge),it.deductTime.toString())
                        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).visibility = View.GONE
                        findViewById<HEditText>(R.id.et_diamond_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_iamond_time_hint).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_diamond_time).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_diamond_time).text = StringUtils.formatNumber(it.ticketPrice.toString())
                    }
                }
                findViewById<AppCompatTextView>(R.id.tv_change_hint).text = modeBuf.toString()
            }
        }

        // The free-friend entries are hidden whenever the room is live, whatever the preset's
        // mode.
        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text).visibility = if (isLiving) View.GONE else View.VISIBLE
        findViewById<HTextView>(R.id.tv_free_person_num).visibility = if (isLiving) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text_time).visibility = if (isLiving) View.GONE else View.VISIBLE
        findViewById<HTextView>(R.id.tv_free_person_num_time).visibility = if (isLiving) View.GONE else View.VISIBLE

        // The redraw runs after the fields are loaded. In password mode, setRoomType only ever
        // disables confirm; enabling it is left to the password watcher.
        setRoomType(mRoomType)
        setChargeMode(mChargeMode)
        findViewById<HTextView>(R.id.tv_free_person_num).text = mTicketsFreePersonList.size.toString() + context.getString(R.string.people)
        findViewById<HTextView>(R.id.tv_free_person_num_time).text = mTimeFreePersonList.size.toString() + context.getString(R.string.people)

        setChargeTime(mChargeTime)
        // These setText calls fire the price watchers, which set the add/reduce icons. For
        // example, the default of 10 leaves both icons enabled.
        findViewById<HEditText>(R.id.et_diamond).setText(mTicketsDiamond.toString())
        findViewById<HEditText>(R.id.et_diamond_time).setText(mTimeDiamond.toString())
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_change_type -> {
                // Switching to password mode returns early. KeyboardUtils.hideSoftInput is called with the
                // password field only when switching back to open room.
                if (mRoomType == 1) {
                    setRoomType(2)
                    return
                } else {
                    setRoomType(1)
                }
                KeyboardUtils.hideSoftInput(context,findViewById<HEditText>(R.id.edit_psd))
            }
            R.id.tv_free_mode -> {
                if (mChargeMode == 0) return
                setChargeMode(0)
                // KeyboardUtils.hideSoftInput is reached only while the room is open.
                if (mRoomType != 1) return
                KeyboardUtils.hideSoftInput(context,findViewById<HEditText>(R.id.edit_psd))
            }
            // Tapping the tab that is already selected does nothing, and so does
            // tv_record_time_mode below.
            R.id.tv_tickets_mode -> {
                if (mChargeMode == 1) return
                setChargeMode(1)
            }
            R.id.tv_record_time_mode -> {
                if (mChargeMode == 2) return
                setChargeMode(2)
            }
            R.id.tv_friend_limit_free_text,R.id.tv_friend_limit_free_text_time
            -> {
                showFreeDescPop(v)
            }
            // The picker receives the current list. Its result replaces the list contents in
            // place, and its key overwrites mFreeUserKey for both modes.
            R.id.tv_free_person_num -> {
                // 门票模式
                FreeFriendListDialog.show(context,mTicketsFreePersonList) { list, openUserKey ->
                    mFreeUserKey = openUserKey
                    mTicketsFreePersonList.clear()
                    mTicketsFreePersonList.addAll(list)
                    findViewById<HTextView>(R.id.tv_free_person_num).text = list.size.toString() + context.getString(R.string.people)
                }
            }
            R.id.tv_free_person_num_time -> {
                // 限时模式
                FreeFriendListDialog.show(context,mTimeFreePersonList) { list, openUserKey ->
                    mFreeUserKey = openUserKey
                    mTimeFreePersonList.clear()
                    mTimeFreePersonList.addAll(list)
                    findViewById<HTextView>(R.id.tv_free_person_num_time).text = list.size.toString() + context.getString(R.string.people)
                }
            }
            // The price moves in steps of 10 and is capped. For example, 519995 + 10 = 520005,
            // which becomes 520000. setEditDiamondText then lets the watcher store the value and
            // update the icons.
            R.id.iv_add_diamond -> {
                // 门票模式--增加钻石
                if (mTicketsDiamond >= 520000) return
                mTicketsDiamond += 10
                if (mTicketsDiamond >= 520000) mTicketsDiamond = 520000
                setEditDiamondText(mTicketsDiamond.toString())
            }
            // For example, 5 - 10 = -5, which becomes 1. An empty field holds 0, so the guard
            // returns without changing anything.
            R.id.iv_reduce_diamond -> {
                // 门票模式--减少钻石
                if (mTicketsDiamond <= 1) return
                mTicketsDiamond -= 10
                if (mTicketsDiamond < 1) mTicketsDiamond = 1L
                setEditDiamondText(mTicketsDiamond.toString())
            }
            // Any value other than the 15 constant, including an odd preset value, is switched to
            // the 15 constant.
            R.id.tv_charge_time -> {
                mChargeTime = if (mChargeTime == OpenRoomTypeVo.defTimeModeData15) {
                    OpenRoomTypeVo.defTimeModeData30
                } else {
                    OpenRoomTypeVo.defTimeModeData15
                }
                setChargeTime(mChargeTime)
            }
            R.id.iv_add_diamond_time -> {
                // 限时模式--增加钻石
                if (mTimeDiamond >= 520000) return
                mTimeDiamond += 10
                if (mTimeDiamond >= 520000) mTimeDiamond = 520000
                setEditDiamondTimeText(mTimeDiamond.toString())
            }
            R.id.iv_reduce_diamond_time -> {
                // 限时模式--减少钻石
                if (mTimeDiamond <= 1) return
                mTimeDiamond -= 10
                if (mTimeDiamond < 1) mTimeDiamond = 1L
                setEditDiamondTimeText(mTimeDiamond.toString())
            }
            // Confirm. The password check repeats the button gating so that a short password never
            // builds settings.
            R.id.tv_sure -> {
                val psdText = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
                if (mRoomType == 2 && (psdText.isEmpty() || psdText.length < 4)) return

                val openRoomTypeVo = OpenRoomTypeVo()

                // Live with a preset: for a ticket room, only a changed price is sent, through
                // updatePaymentConfigPrice. A timed room sends nothing and just dismisses. A free
                // room sends convertPaidRoom if the room mode or charge mode changed, or if the
                // password of a password room changed; otherwise it just dismisses.
                if (isLiving && this.openRoomTypeVo != null) {
                    when(this.openRoomTypeVo?.paymentMode) {
                        // For example, preset price 10 and field 50 sends the price request. The
                        // dialog stays open until UpdatePriceCallback dismisses it.
                        1 -> {
                            if (this.openRoomTypeVo?.ticketPrice != mTicketsDiamond) {
                                if (mTicketsDiamond < 1) {
                                    ToastUtils.show(R.string.str_please_edit_ticket_price)
                                    return
                                }
                                updatePaymentConfigPrice(mTicketsDiamond)
                                return
                            }
                        }
                        2 -> {

                        }
                        else -> {
                            // For example, switching a free open preset to tickets at 50 gives
                            // mChargeMode 1 ≠ 0, so updateValue fills the settings and the
                            // conversion request is sent.
                            if (!(this.openRoomTypeVo != null && this.openRoomTypeVo?.roomMode == mRoomType && this.openRoomTypeVo?.paymentMode == mChargeMode)) {
                                if (!updateValue(openRoomTypeVo)) return
                                convertPaidRoom(openRoomTypeVo)
                                return
                            }
                            if (mRoomType == 2) {
                                if (psdText != this.openRoomTypeVo?.password) {
                                    if (!updateValue(openRoomTypeVo)) return
                                    convertPaidRoom(openRoomTypeVo)
                                    return
                                }
                            }
                        }
                    }
                } else {
                    // Not live, or no preset: validate, hand the settings to onResult, then fall
                    // through to dismiss. A failed validation keeps the dialog open.
                    if (!updateValue(openRoomTypeVo)) return
                    onResult.invoke(openRoomTypeVo)
                }

                dismiss()
            }
        }
    }

    /**
     * 显示免费描述
     */
    private fun showFreeDescPop(view: View?) {
        // With a null anchor, no popup is shown.
        view ?: return
        val popView = LayoutInflater.from(context).inflate(R.layout.pop_free_room_desc, null, false)
        // The width is 280dp when SupportLanguageUtil.isSupportLanguage returns true and 180dp
        // otherwise; the height is 98dp. Tapping the popup content closes it.
        val window = PopupWindow(
            popView,
            DensityUtils.dp2px(if (SupportLanguageUtil.isSupportLanguage(context)) 280f else 180f),
            DensityUtils.dp2px(98f)
            )
        ViewClickUtil.setClickListener(popView) {
            window.dismiss()
        }
        window.isTouchable = true
        window.isFocusable = true
        // The y offset of -105dp is a little more than the 98dp height, so the popup sits just
        // above the anchor, centred on it.
        window.showAsDropDown(view, DensityUtils.dp2px(5f), -DensityUtils.dp2px(105f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    /**
     * 将当前设置写入 openRoomTypeVo，校验不通过时返回 false
     */
    private fun updateValue(openRoomTypeVo: OpenRoomTypeVo) : Boolean {
        // A short password returns false without a toast, so confirm silently does nothing.
        if (mRoomType == 2) {
            val psdText = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
            if (psdText.isEmpty() || psdText.length < 4) return false
            openRoomTypeVo.password = psdText
        }
        openRoomTypeVo.roomMode = mRoomType
        openRoomTypeVo.paymentMode = mChargeMode
        openRoomTypeVo.freeUserKey = mFreeUserKey
        // Only the active mode's price, list and interval are copied. Free mode leaves them as set
        // by OpenRoomTypeVo.
        when(mChargeMode) {
            1 -> {
                openRoomTypeVo.ticketPrice = mTicketsDiamond
                openRoomTypeVo.freeFriendList = mTicketsFreePersonList
            }
            2 -> {
                openRoomTypeVo.ticketPrice = mTimeDiamond
                openRoomTypeVo.freeFriendList = mTimeFreePersonList
                openRoomTypeVo.deductTime = mChargeTime
            }
        }

        // A paid mode with price 0, which happens when the price field was cleared, shows a toast
        // and fails.
        if (mChargeMode != 0) {
            if (openRoomTypeVo.ticketPrice < 1) {
                ToastUtils.show(R.string.str_please_edit_ticket_price)
                return false
            }
        }
        return true
    }

    /**
     * 设置收费模式
     */
    private fun setChargeMode(chargeMode: Int) {
        // Shows only the panel of the chosen mode, so free mode (0) hides both panels. The chosen
        // tab gets the highlight background and white text.
        mChargeMode = chargeMode

        findViewById<HConstraintLayout>(R.id.cl_ticket).visibility = if (chargeMode == 1) View.VISIBLE else View.GONE
        findViewById<HConstraintLayout>(R.id.cl_timely).visibility = if (chargeMode == 2) View.VISIBLE else View.GONE

        findViewById<AppCompatTextView>(R.id.tv_free_mode).setBackgroundResource(if (chargeMode == 0) R.drawable.shape_room_type_bg else 0)
        findViewById<AppCompatTextView>(R.id.tv_free_mode).setTextColor(ContextCompat.getColor(context, if (chargeMode == 0) R.color.white else R.color.live_pay_dialog_color8))

        findViewById<AppCompatTextView>(R.id.tv_tickets_mode).setBackgroundResource(if (chargeMode == 1) R.drawable.shape_room_type_bg else 0)
        findViewById<AppCompatTextView>(R.id.tv_tickets_mode).setTextColor(ContextCompat.getColor(context, if (chargeMode == 1) R.color.white else R.color.live_pay_dialog_color8))

        findViewById<AppCompatTextView>(R.id.tv_record_time_mode).setBackgroundResource(if (chargeMode == 2) R.drawable.shape_room_type_bg else 0)
        findViewById<AppCompatTextView>(R.id.tv_record_time_mode).setTextColor(ContextCompat.getColor(context, if (chargeMode == 2) R.color.white else R.color.live_pay_dialog_color8))
    }

    /**
     * 限时模式--扣费方式
     */
    private fun setChargeTime(chargeTime: Int) {
        // The label is str_num_time formatted with the interval number.
        mChargeTime = chargeTime
        findViewById<HTextView>(R.id.tv_charge_time).text = context.getString(R.string.str_num_time,mChargeTime.toString())
    }

    /**
     * 设置编辑钻石
     */
    private fun setEditDiamondText(value: String) {
        // The cursor moves to the end. Storing the value and clamping happen in the watcher that
        // setText triggers.
        findViewById<HEditText>(R.id.et_diamond).setText(value)
        findViewById<HEditText>(R.id.et_diamond).setSelection(value.length)
    }

    /**
     * 设置编辑限时钻石
     */
    private fun setEditDiamondTimeText(value: String) {
        findViewById<HEditText>(R.id.et_diamond_time).setText(value)
        findViewById<HEditText>(R.id.et_diamond_time).setSelection(value.length)
    }

    /**
     * 设置门票钻石
     */
    private fun setTicketsDiamond(value: Long) {
        // Clamps to 1..520000 and swaps the icons at the bounds: 1 disables reduce and 520000
        // disables add. The click handlers check the bounds themselves; the icons only show the
        // state.
        mTicketsDiamond = value

        //门票模式--增加钻石
        if (mTicketsDiamond >= 520000) {
            mTicketsDiamond = 520000
            findViewById<AppCompatImageView>(R.id.iv_add_diamond).setImageResource(R.mipmap.ic_add_disable)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_add_diamond).setImageResource(R.mipmap.ic_add)
        }

        //门票模式--减少钻石
        if (mTicketsDiamond <= 1) {
            mTicketsDiamond = 1
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce_disable)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce)
        }
    }

    /**
     * 设置限时钻石
     */
    private fun setTimeDiamond(value: Long) {
        // Timed-price twin of setTicketsDiamond, with the same bounds and icon swaps.
        mTimeDiamond = value

        //限时模式--增加钻石
        if (mTimeDiamond >= 520000) {
            mTimeDiamond = 520000
            findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setImageResource(R.mipmap.ic_add_disable)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setImageResource(R.mipmap.ic_add)
        }

        //限时模式--减少钻石
        if (mTimeDiamond <= 1) {
            mTimeDiamond = 1
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce_disable)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce)
        }
    }

    /**
     * 设置房间模式
     */
    private fun setRoomType(roomType: Int) {
        // Also records the room type. isChangePsdRoom marks a live room whose preset was a
        // password room, which changes the switch labels below.
        mRoomType = roomType
        val isChangePsdRoom = isLiving && openRoomTypeVo?.roomMode == 2
        val isPwdRoom = roomType == 2

        // A live paid preset keeps the combined header that initData wrote, so it is not
        // overwritten here.
        if (!isLiving || this.openRoomTypeVo == null || this.openRoomTypeVo?.paymentMode == 0) {
            findViewById<AppCompatTextView>(R.id.tv_change_hint).text = context.getString(
                if (isPwdRoom) R.string.str_psd_room else R.string.str_open_room
            )
        }
        // For a live password preset, the switch reads "unlock" while in password mode. Otherwise
        // it offers the opposite mode.
        findViewById<HTextView>(R.id.tv_change_type).text = if (isChangePsdRoom) context.getString(
            if (isPwdRoom) R.string.str_click_unlock else R.string.str_change_psd_room
        ) else context.getString(
            if (isPwdRoom) R.string.str_change_open_room else R.string.str_change_psd_room
        )
        findViewById<AppCompatTextView>(R.id.tv_pwd_hint).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_pwd_hint).text = context.getString(if (isPwdRoom) R.string.str_psd_enter_room else R.string.str_all_person_look)

        // With a live paid preset, the password input stays hidden even in password mode, so the
        // filled preset password cannot be edited.
        val isLiveChange = isLiving && this.openRoomTypeVo != null && this.openRoomTypeVo?.paymentMode != 0
        findViewById<AppCompatTextView>(R.id.tv_psd_hint).visibility = if (isPwdRoom && !isLiveChange) View.VISIBLE else View.GONE
        findViewById<HEditText>(R.id.edit_psd).visibility = if (isPwdRoom && !isLiveChange) View.VISIBLE else View.GONE

        // Open mode always enables confirm. Password mode only disables it when the text is
        // shorter than 4 characters.
        if(mRoomType == 1) {
            findViewById<HTextView>(R.id.tv_sure).alpha = 1f
            findViewById<HTextView>(R.id.tv_sure).isEnabled = true
        } else {
            val psdText = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
            if (psdText.isEmpty() || psdText.length < 4) {
                findViewById<HTextView>(R.id.tv_sure).alpha = 0.3f
                findViewById<HTextView>(R.id.tv_sure).isEnabled = false
            }
        }
    }

    /**
     * 转换付费模式
     */
    private fun convertPaidRoom(openRoomTypeVo: OpenRoomTypeVo) {
        // The request is bound to this dialog's lifecycle through RxLifecycleUtils.bindLifecycle(this).
        // ConvertPaidRoomCallback closes the dialog on success.
        LiveApi.instance.convertPaidRoom(LiveRoomManager.instance.getRoomId1(),openRoomTypeVo)?.`as`(RxLifecycleUtils.bindLifecycle(this))?.subscribe(ConvertPaidRoomCallback(openRoomTypeVo,this@LiveVideoOpenRoomTypeDialog))
    }

    /**
     * 更新价格
     */
    private fun updatePaymentConfigPrice(price: Long) {
        // Bound to this dialog's lifecycle. If the API returns null, no request is made and the
        // dialog stays open.
        LiveApi.instance.updatePaymentConfigPrice(LiveRoomManager.instance.getRoomId1(),price)?.`as`(RxLifecycleUtils.bindLifecycle(this))?.subscribe(UpdatePriceCallback(price,this@LiveVideoOpenRoomTypeDialog))
    }
}
