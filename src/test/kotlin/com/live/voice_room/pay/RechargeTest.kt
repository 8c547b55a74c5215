/*
 * Drives the recharge flow end to end under Robolectric. Each test signs in the seeded user
 * through mainAsBob, opens the recharge center, and goes from a package or a custom amount to the
 * channel screen. The helpers wait with host.run on a predicate before touching views, so every
 * step relies on the previous screen having become host.top. Balances are read back from
 * host.server.state and stay at 500 until a test marks an order paid itself. The WeChat callback,
 * the low-balance prompts and a deep link back into RechargeChannelActivity are checked through
 * the latest toast.
 */
package com.live.voice_room.pay

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftBalanceEnoughDialog
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.pay.dialog.PayCustomMoneyDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.dialog.ToastDialog
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import com.live.voice_room.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.PayOrder
import server.orders

/** Recharge from the main screen against the backend stand-in, whose payments stay unpaid. */
@RunWith(RobolectricTestRunner::class)
class RechargeTest {

    /**
     * The host owns the server and the activities, and tearDown closes it after each test.
     */
    private val host = AppHost()
    /**
     * Set by mainAsBob, so it is 0 until that runs. Balance checks look the user up by this id.
     */
    private var bobId = 0L

    @After
    fun tearDown() = host.close()

    /**
     * Must run before anything that reads host.top. It clears the click guard and the first-use
     * dialog, then stores the server's login result as the session. It then launches the launcher
     * intent and waits for MainActivity.
     */
    private fun mainAsBob(): MainActivity {
        AppHost.resetClickGuard()
        UserPrivatePermissionDialog.markFirstUseDone()
        // The !! fails the test at once if the seeded user is missing.
        val bob = host.server.state.userByPhone(13800000002)!!
        bobId = bob.id
        // Both session calls come before launch, so the app starts with the same signed-in user
        // that the server knows.
        UserSession.saveUserInfo(host.server.state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        // host.run's Boolean result is asserted, so a timeout fails here instead of at the cast on
        // the next line.
        assertTrue(host.run(60_000) { host.top is MainActivity })
        return host.top as MainActivity
    }

    /**
     * Returns the center only once its list holds 6 packages, so callers may use positions 0 to 5.
     */
    private fun openRecharge(): RechargeMasonryNewActivity {
        RechargeMasonryNewActivity.start(host.top)
        assertTrue(host.run(5_000) { host.top is RechargeMasonryNewActivity })
        val center = host.top as RechargeMasonryNewActivity
        // An adapter that is not set yet counts as 0 items through ?: 0, so the wait keeps polling
        // instead of throwing.
        assertTrue(host.run(5_000) { (center.findViewById<RecyclerView>(R.id.rv_recharge_list).adapter?.itemCount ?: 0) == 6 })
        return center
    }

    /**
     * Measures the list at 1080 px wide and up to 4000 px tall, then lays it out. This gives view
     * holders for findViewHolderForAdapterPosition without a real window.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView = rv.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /** Taps package [position] of the recharge list. */
    private fun tapPackage(packages: RecyclerView, position: Int) {
        // The row may not be bound yet, so the test waits for its holder first. The 600 ms run
        // afterwards lets the tap's effects land.
        assertTrue(host.run(2_000) { packages.findViewHolderForAdapterPosition(position) != null })
        host.tap(packages.findViewHolderForAdapterPosition(position)!!.itemView)
        host.run(600)
    }

    /**
     * Returns only once 3 channels are listed, because pay() uses positions 0, 1 and 2.
     */
    private fun payScreen(): RechargeChannelActivity {
        assertTrue(host.run(5_000) { host.top is RechargeChannelActivity })
        val pay = host.top as RechargeChannelActivity
        assertTrue(host.run(5_000) { (pay.findViewById<RecyclerView>(R.id.channelRecyclerView).adapter?.itemCount ?: 0) == 3 })
        return pay
    }

    /** Picks channel [position] and pays; answers the toast. */
    private fun pay(pay: RechargeChannelActivity, position: Int?): String? {
        // Resetting the toast shadow means the returned text can only come from this attempt. A
        // null position skips choosing a channel.
        ShadowToast.reset()
        // The channel list is laid out first so the holder exists, and the item view is clicked
        // directly.
        if (position != null) laidOut(pay.findViewById(R.id.channelRecyclerView)).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.tap(pay.findViewById(R.id.confirmPayButton))
        // Waits up to 1 s for a toast, then 600 ms more, so the last toast shown is the one
        // returned. The result is null if none appeared.
        host.run(1_000) { ShadowToast.getTextOfLatestToast() != null }
        host.run(600)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun packagesAndACustomAmountGoToPayWhichAnswersUnpaid() {
        mainAsBob()
        // the balance and the packages
        val center = openRecharge()
        // 500 is the starting balance, and every later balance check expects it unchanged until an
        // order is paid.
        assertEquals("500", center.findViewById<TextView>(R.id.tv_diamond_num).text.toString())
        val packages = center.findViewById<RecyclerView>(R.id.rv_recharge_list)
        assertTrue(host.run(2_000) { packages.findViewHolderForAdapterPosition(2) != null })
        // Package 2 shows 1,030 diamonds, formatted with a thousands separator.
        assertEquals("1,030", packages.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tv_diamond_num).text.toString())

        // the link to recharge on the web opens its page
        host.tap(center.findViewById(R.id.tv_recharge))
        assertTrue(host.run(5_000) { host.top is H5Activity })
        // Closing the web page must bring back the same center instance (===), not a new one.
        host.top!!.finish()
        assertTrue(host.run(5_000) { host.top === center })

        // the custom amount: 0 is turned into 1 (below the minimum of 10, so no confirming), 50 goes on
        host.tap(center.findViewById(R.id.cardview_custom_pay))
        host.run(600)
        // single() fails if the custom-amount dialog is missing or shown twice.
        val custom = center.supportFragmentManager.fragments.filterIsInstance<PayCustomMoneyDialog>().single()
        val view = custom.requireView()
        host.tap(view.findViewById(R.id.tv_zero))
        assertEquals("1", view.findViewById<TextView>(R.id.et_amount).text.toString())
        assertTrue(!view.findViewById<View>(R.id.tv_sure).isEnabled)
        host.tap(view.findViewById(R.id.iv_delete))
        val keys = view.findViewById<RecyclerView>(R.id.rv_keyboard)
        // The key is found by its label rather than by its position. After the delete empties the
        // field, 5 then 0 gives 50.
        host.tap((0 until keys.childCount).map { keys.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_number).text == "5" })
        host.tap(view.findViewById(R.id.tv_zero))
        assertEquals("50", view.findViewById<TextView>(R.id.et_amount).text.toString())
        assertTrue(view.findViewById<View>(R.id.tv_sure).isEnabled)
        host.tap(view.findViewById(R.id.tv_sure))

        // 50 for 500 diamonds; no channel picked is refused, WeChat and Alipay answer unpaid
        val pay = payScreen()
        assertEquals("500", pay.findViewById<TextView>(R.id.diamondsText).text.toString())
        // With no channel the refusal string is shown. The toasts show that positions 0, 1 and 2
        // are WeChat, Alipay and PayPal.
        assertEquals(pay.getString(R.string.please_select_pay_channel), pay(pay, null))
        assertEquals("WeChat Pay is not available: not paid", pay(pay, 0))
        assertEquals("Alipay is not available: not paid", pay(pay, 1))
        // Still 500 after two unpaid answers, so an unpaid result credits nothing.
        assertEquals(500L, host.server.state.users[bobId]!!.diamondBalance)

        // a package goes to the same screen with its price
        pay.finish()
        assertTrue(host.run(5_000) { host.top is RechargeMasonryNewActivity })
        tapPackage(packages, 1)
        val second = payScreen()
        // Package 1 is worth 310, the same number of diamonds that the paid order in the third
        // test adds.
        assertEquals("310", second.findViewById<TextView>(R.id.diamondsText).text.toString())
        assertEquals("PayPal is not available: not paid", pay(second, 2))
        assertEquals(500L, host.server.state.users[bobId]!!.diamondBalance)
    }

    @Test
    fun weChatCallbackResultsAndTheRechargePrompts() {
        mainAsBob()
        // Package 0 is picked only to reach the channel screen.
        tapPackage(openRecharge().findViewById(R.id.rv_recharge_list), 0)
        val pay = payScreen()
        // WeChat's three answers reach the pay screen through WXEntryActivity
        fun wechat(code: Int): String? {
            // Each call builds a fresh WXEntryActivity and gives it a PayResp with the given
            // errCode. The open pay screen answers with a toast.
            ShadowToast.reset()
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { errCode = code })
            host.run(300)
            return ShadowToast.getTextOfLatestToast()
        }
        // ERR_COMM maps to failure, ERR_USER_CANCEL to cancel and ERR_OK to success. Only after
        // success does the pay screen leave the top.
        assertEquals(pay.getString(R.string.pay_failure), wechat(BaseResp.ErrCode.ERR_COMM))
        assertEquals(pay.getString(R.string.pay_cancel), wechat(BaseResp.ErrCode.ERR_USER_CANCEL))
        assertEquals(pay.getString(R.string.wechat_pay_success), wechat(BaseResp.ErrCode.ERR_OK))
        assertTrue(host.run(3_000) { host.top !is RechargeChannelActivity })

        // the "balance not enough" prompts lead to the recharge center
        GiftBalanceEnoughDialog.show(host.top)
        // The prompt is a Dialog, not a fragment, so its button is reached through the window's
        // decor view.
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        host.dialogs().last().window!!.decorView.findViewById<View>(R.id.goRechargeTv).performClick()
        // Both must hold: the center is on top and the prompt has been dismissed.
        assertTrue(host.run(5_000) { host.top is RechargeMasonryNewActivity && host.dialogs().isEmpty() })
        // The center is closed before the second prompt so that prompt opens over the screen
        // beneath.
        host.top!!.finish()
        host.run(600)
        PacketRechargeTipDialog.show(host.top!!)
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        host.dialogs().last().window!!.decorView.findViewById<View>(R.id.tv_recharge).performClick()
        assertTrue(host.run(5_000) { host.top is RechargeMasonryNewActivity })

        // the timed toast dialog closes itself and says so
        var timed: Boolean? = null
        // timed holds the callback's argument. Waiting for true after the 2000 ms duration shows
        // that the dialog closed on its timer.
        ToastDialog.show(host.top, "Not enough wishing cards", 2000) { timed = it }
        assertTrue(host.run(1_000) { host.visibleTexts().contains("Not enough wishing cards") })
        assertTrue(host.run(3_000) { timed == true })
    }

    @Test
    fun aPayProvidersLinkBackShowsTheOrderState() {
        mainAsBob()
        openRecharge()
        // Only this test marks orders: the stand-in itself never makes one paid.
        val orders = host.server.state.orders
        // The last argument is the diamonds the order adds. Status 2 and 1 mark the failed and
        // paid orders, and the first keeps the constructor's status.
        orders["o-processing"] = PayOrder("o-processing", bobId, 6.0, 60)
        orders["o-failed"] = PayOrder("o-failed", bobId, 6.0, 60).apply { status = 2 }
        orders["o-paid"] = PayOrder("o-paid", bobId, 30.0, 310).apply { status = 1 }
        fun linkBack(orderId: String, expected: Int): Boolean {
            ShadowToast.reset()
            // Every link says status=1, so the toast shown follows the server's order state and
            // not that parameter.
            host.launch(Intent(host.app, RechargeChannelActivity::class.java)
                .setData(Uri.parse("exampleapp://codapaynotify?orderId=$orderId&status=1")))
            // the screen's own channel request may toast too: the order's state is among its toasts
            val shown = host.run(3_000) { ShadowToast.showedToast(host.app.getString(expected)) }
            (host.top as? RechargeChannelActivity)?.takeIf { orderId != "o-paid" }?.finish()
            host.run(300)
            return shown
        }
        assertTrue(linkBack("o-processing", R.string.pay_receive_continue))
        assertTrue(linkBack("o-failed", R.string.pay_failure))
        assertEquals(500L, host.server.state.users[bobId]!!.diamondBalance)
        // a paid order adds its diamonds once and closes the pay and recharge screens
        assertTrue(linkBack("o-paid", R.string.pay_success))
        // 500 + 310 = 810 on the server, and the same value must then reach UserSession.
        assertEquals(810L, host.server.state.users[bobId]!!.diamondBalance)
        assertTrue(host.run(5_000) { host.top is MainActivity && UserSession.getDiamondBalance() == 810L })
    }
}
