/*
 * Shows a panel for sending diamonds as a red packet of type "2". The user builds an amount by
 * tapping "+N" chips, sees a handling fee worked out from that amount, and sends it. On
 * construction the view inflates its layout, wires the click handlers, builds the chips from the
 * current session balance and starts an asynchronous config request, which later sets the fee rate
 * and the minimum balance. The amount is kept in the string field value, and every change to it
 * goes through setDiamond so the fee display stays in step. A successful send writes the new
 * balance back to the session, posts a DiamondBus event and dismisses the owning gift dialog.
 */
package com.live.voice_room.bussness.live.features.packet

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.PacketConfig
import com.live.voice_room.bussness.live.features.packet.data.PacketData
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.DiamondBus
import nk.UserSession as LoginManager
import nk.StringUtils
import ff.ViewClickUtil
import org.greenrobot.eventbus.EventBus
import com.hray.library.util.http.HttpObserver
import we.DensityUtils
import utils.ImageLoader
import we.ToastUtils

class BlueKtView @JvmOverloads constructor(
    context: Context,
    val giftDialog: GiftNewDialog? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Fee rate taken from the config reply. It stays 0.0 until that reply arrives.
     */
    private var fee = 0.0
    /**
     * Fee in diamonds for the current amount, truncated to a whole number.
     */
    private var myFee = 0L
    /**
     * Selected amount as a decimal string. Every use parses it with toLong.
     */
    private var value = "0"
    /**
     * Minimum balance needed to show the chips. It defaults to 100, and the config can only raise
     * it.
     */
    private var atLeast = 100L
    /**
     * Chip text views, collected so the clear button can deselect them.
     */
    private val tvs = ArrayList<TextView>()

    init {
        // The layout must be inflated before any findViewById call below.
        inflate(context, R.layout.live_packet_main_blue, this)
        findViewById<HTextView>(R.id.tv_send).isSelected = ImageLoader.isEnabled()

        ViewClickUtil.applyFont(findViewById<AppCompatTextView>(R.id.tv_value2),context.assets)
        ViewClickUtil.applyFont(findViewById<AppCompatTextView>(R.id.tv_xx_cost),context.assets)
        initClick()
        setupDiamond()
        // The request is asynchronous. Until it answers, fee stays 0 and atLeast stays 100, and
        // the chip list keeps its layout visibility.
        getConfig()
    }


    private fun getConfig(){
        PacketApi.getInstance().config("2").`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object : HttpObserver<PacketConfig>() {
            override fun onError(e: HttpErrorException) {
                // Error code 1 is ignored without a toast. Any other code shows its message.
                if (e.code == 1) {
                } else {
                    ToastUtils.show(e.message)
                }
            }

            override fun onSuccess(packetConfig: PacketConfig) {
                fee = packetConfig.handlingFee
                // A zero rate hides the fee title and the cost view.
                if (fee == 0.0) {
                    showFeeView(false)
                }
                atLeast = packetConfig.minGiveDiaNum
                // Config values below 100 are clamped, so 50 becomes 100.
                if (atLeast < 100) {
                    atLeast = 100
                }
                findViewById<AppCompatTextView>(R.id.tv_packet_remain).text =  "$atLeast,  "
                // Visibility is re-checked here because atLeast is only known now.
                setIsShowRecharge()

            }
        })
    }

    /**
     * For a non-blank string it returns an array whose index x holds 10^x as text, so "12345"
     * gives "1", "10", "100", "1000", "10000". It returns null for an empty string or one that
     * trims to "0".
     */
    private fun getDiamondList(cStr: String): Array<String?>? {
        var cStr: String? = cStr
        if (TextUtils.isEmpty(cStr)) {
            return null
        }
        var start = 0
        var end = cStr!!.length - 1
        var leadingZerosRemoved = false
        // Trims without allocating. It first advances start past characters <= ' ' (space and
        // control characters), then pulls end back the same way.
        while (start <= end) {
            // 去掉首尾空白字符
            val startChar: Char = cStr.get(if (leadingZerosRemoved) end else start)
            val isLeadingZero = startChar <= ' '
            if (!leadingZerosRemoved) {
                if (!isLeadingZero) {
                    leadingZerosRemoved = true
                } else {
                    start++
                }
            } else {
                if (!isLeadingZero) {
                    break
                } else {
                    end--
                }
            }
        }
        if (cStr.subSequence(start, end + 1).toString() == "0") {
            //只有位数是0
            return null
        } else {
            // The array length comes from the untrimmed string, not from the trimmed range.
            val intx = cStr.length
            val str = arrayOfNulls<String>(intx)

            var x = intx - 1
            while (x >= 0) {
                str[x] = java.lang.Double.valueOf(Math.pow(10.0, x.toDouble()).toLong().toDouble()).toLong().toString()
                x--
            }

            return str
        }
    }


    /**
     * Public, so the chip row can be rebuilt. It clears the row, adds an 18dp leading spacer, adds
     * the chips, then adds a 30dp trailing spacer.
     */
    fun setupDiamond() {
        findViewById<LinearLayout>(R.id.tv_list_auto).removeAllViews()
        val view = View(context)
        view.layoutParams = FrameLayout.LayoutParams(DensityUtils.dp2px(18f), FrameLayout.LayoutParams.MATCH_PARENT)//布局宽高
        findViewById<LinearLayout>(R.id.tv_list_auto).addView(view)
        val diamondList = getDiamondList(LoginManager.getDiamondBalance().toString())
        if (diamondList != null) {
            // 从最高位往下，跳过 1 和 10
            for (i in diamondList.size - 1 downTo 2) {
                val s = diamondList[i]
                val view = View.inflate(context, R.layout.view_diamond, null)
                val textView = view.findViewById<TextView>(R.id.tv)
                view.id = R.id.fl_live_gift2
                textView.text = "+" + StringUtils.formatNumber(s)
                view.setOnClickListener {
                    // The balance is read at tap time, and a tap that would exceed it is ignored.
                    // With a balance of 1500 and an amount of 1000, tapping +1000 does nothing.
                    if (s != null && LoginManager.getDiamondBalance().toLong() >= value.toLong() + s.toLong()) {
                        value = (value.toLong() + s.toLong()).toString()
                        findViewById<HTextView>(R.id.et_blue).text = StringUtils.formatNumber(value)
                        findViewById<AppCompatTextView>(R.id.tv_value2).text = StringUtils.formatNumber(value)
                        setDiamond()
                    }
                }
                findViewById<LinearLayout>(R.id.tv_list_auto).addView(view)
                tvs.add(textView)
            }
        }
        val view2 = View(context)
        view2.layoutParams = FrameLayout.LayoutParams(DensityUtils.dp2px(30f), FrameLayout.LayoutParams.MATCH_PARENT)//布局宽高
        findViewById<LinearLayout>(R.id.tv_list_auto).addView(view2)


        findViewById<AppCompatTextView>(R.id.tv_my_diamond).text = StringUtils.formatNumber(LoginManager.getDiamondBalance())

    }

    private fun initClick(){
        ViewClickUtil.setClickListener(this.findViewById<HTextView>(R.id.tv_send)) {
            this.send()
        }

        ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(R.id.tv_clear)) {
            tvs.forEach {
                it.isSelected = false
            }
            // Resetting the amount to 0 recomputes a fee of 0, which hides the fee rows.
            value = "0"
            findViewById<HTextView>(R.id.et_blue).text = "0"
            findViewById<AppCompatTextView>(R.id.tv_value2).text = "0"
            setDiamond()
        }

        ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(R.id.tv_go_to_recharge)) {
            RechargeMasonryNewActivity.start(context)
        }
    }

    private fun send() {
        val balance = LoginManager.getDiamondBalance().toLong()
        val needDiamond = value.toLong()
        // A zero or negative amount shows a toast and sends nothing.
        if (needDiamond <= 0) {
            ToastUtils.show(R.string.str_sel_diamond_num)
            return
        }
        val total = needDiamond + fee
        // A shortfall opens the recharge tip instead of making the request.
        if (balance < total) {
            PacketRechargeTipDialog.show(getContext())

            return
        }


        val roomId = LiveRoomManager.getInstance().roomId.toString()
        // This local value shadows the field and holds the recipient: the received user id string
        // when redPacketUrlId is 0, otherwise that id. With no giftDialog the comparison is false,
        // the result is null, and "0" is sent. this.value is the amount.
        val value = if (this.giftDialog?.redPacketUrlId == 0L) this.giftDialog?.getReceiveUserIdsAllStr() else this.giftDialog?.redPacketUrlId?.toString()
        LiveApi.getInstance().redPacket(roomId, value ?: "0",  "2", this.value, "")?.`as`(RxLifecycleUtils.bindLifecycle<PacketData>())?.subscribe(object : HttpObserver<PacketData>(HttpObserver.ApiObserverOptions()) {
            override fun onError(e: HttpErrorException) {
                // Error code 3 opens the recharge tip, and code 1 is silent.
                if (e.code == 3) {
                    PacketRechargeTipDialog.show(getContext())
                } else if (e.code == 1) {
                } else {
                    ToastUtils.show(e.message)
                }
            }

            override fun onSuccess(packetData: PacketData) {
                // The session balance is updated before the event is posted, so listeners read the
                // new value.
                LoginManager.setDiamondBalance(packetData.diamondAalance.toLong())
                EventBus.getDefault().post(DiamondBus(packetData.diamondAalance))
                giftDialog?.dismiss()
            }
        })
    }


    private fun setDiamond() {
        setupFee(value.toLong())
    }


    private fun setupFee(value: Long) {
        // The result is truncated. A rate of 0.05 on 1000 gives 50, but on 10 it gives 0.5, which
        // becomes 0 and hides the fee rows.
        myFee = (fee * value).toLong()
        findViewById<AppCompatTextView>(R.id.tv_xx_cost).text = StringUtils.formatNumber(myFee.toString())
        showFeeView(myFee != 0L)
    }

    private fun showFeeView(isShow: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_packet_fee_title).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_xx_cost).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the two remaining-balance texts and the recharge link together.
     */
    private fun showNotEnough(notEnough: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_packet_to_remain).visibility = if (notEnough) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_packet_remain).visibility = if (notEnough) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.tv_go_to_recharge).visibility = if (notEnough) View.VISIBLE else View.GONE

    }

    /**
     * A balance below atLeast hides the chip row and shows the recharge prompt. For example, a
     * balance of 80 with a minimum of 100 shows the prompt.
     */
    fun setIsShowRecharge(){
        if (LoginManager.getDiamondBalance().toLong() < atLeast) {
            showNotEnough(true)
            findViewById<LinearLayout>(R.id.tv_list_auto).visibility = View.GONE
        } else {
            showNotEnough(false)
            findViewById<LinearLayout>(R.id.tv_list_auto).visibility = View.VISIBLE
        }
    }
}
