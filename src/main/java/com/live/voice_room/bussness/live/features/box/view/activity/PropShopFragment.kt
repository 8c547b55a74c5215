/*
 * Shows a paged list of props for one business type and lets the user buy them with diamonds.
 * initView sets the three description texts and sets the list to load "mall/goods/list" with
 * bussType as a parameter. Each row's PropItemView reports a quantity, and payProp checks the cost
 * against the cached diamond balance before a confirm dialog. payPropHttp then sends the exchange.
 * On success it stores the new balance, posts an ActivityCoinBus event, updates the row's
 * remaining count and shows a result dialog whose callback reloads the list. selectedIndex and
 * selectedProp carry the tapped row from the click to the later response.
 */
package com.live.voice_room.bussness.live.features.box.view.activity

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.features.box.view.PropPayDialog
import com.live.voice_room.bussness.live.features.box.view.PropPayResultDialog
import com.live.voice_room.bussness.live.features.box.view.widget.PropItemView
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.ActivityCoinBus
import org.greenrobot.eventbus.EventBus
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import nk.UserSession
import we.DensityUtils
import we.ToastUtils

/**
 * 道具商店
 *  盲盒
 *  女神
 */
class PropShopFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * bussType 3 picks the lucky-box description texts and ActivityCoinBus flag 1. Any other value
     * picks the goddess texts and flag 0. newInstance keeps it in the arguments, so a recreated
     * fragment has it too.
     */
    private val bussType get() = arguments?.getInt("bussType", 3) ?: 3
    /**
     * Adapter position of the row whose buy action fired last. It is -1 until a row is tapped, and
     * any value outside the adapter's data makes onSuccess stop before the result dialog.
     */
    private var selectedIndex: Int = -1
    /**
     * Prop of that same row, handed to the result dialog. It is kept beside selectedIndex because
     * the response arrives after the click has returned.
     */
    private var selectedProp: PropVo? = null

    companion object {
        fun newInstance(bussType: Int): PropShopFragment {
            val fragment = PropShopFragment()
            // Kept in arguments rather than passed to a constructor, because Android recreates
            // fragments through their no-argument constructor.
            fragment.arguments = bundleOf("bussType" to bussType)
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_prop_shop
    }

    override fun initView(view: View) {
        initView()
    }

    override fun initData() {
        // Does nothing while the view is null. The result dialog's callback also calls this to
        // reload the list after a purchase.
        view?.findViewById<HPageRefreshRecyclerLayout<PropVo>>(ViewIds.refresh_layout)?.getData()
    }

    /**
     * Switches between the list and the state view. When empty, the list is hidden and view_state
     * is set to state 3. Otherwise the list is shown and view_state is hidden.
     */
    fun showEmptyView(show: Boolean) {
        requireView().findViewById<HPageRefreshRecyclerLayout<PropVo>>(ViewIds.refresh_layout).isVisible = !show
        if (show) {
            requireView().findViewById<ViewState>(ViewIds.view_state).setState(3)
        } else {
            requireView().findViewById<ViewState>(ViewIds.view_state).isVisible = false
        }
    }

    fun initView() {
        val isLuckyBox = bussType == 3
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_desc_1).text = getString(
            if (isLuckyBox)
                R.string.str_prop_activity_desc_1
            else
                R.string.str_prop_activity_goddess_desc_1
        )
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_desc_2).text = getString(
            if (isLuckyBox)
                R.string.str_prop_activity_desc_2
            else
                R.string.str_prop_activity_goddess_desc_2
        )
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_desc_3).text = getString(
            if (isLuckyBox)
                R.string.str_prop_activity_desc_3
            else
                R.string.str_prop_activity_goddess_desc_3
        )
        // If the layout is missing, the description texts stay set but no list is configured.
        val layout =
            requireView().findViewById(ViewIds.refresh_layout) as HPageRefreshRecyclerLayout<PropVo>? ?: return
        // Pull-to-refresh is off, so reloads only happen through initData.
        layout.enableRefresh(false)
        val map: HashMap<String?, String?> = HashMap<String?, String?>()
        map.put("bussType", bussType.toString())
        // The request carries bussType as a string, for example "3" or "4" for the two tabs.
        layout.initHttpInfo("mall/goods/list", PropVo::class.java, map)
        layout.setRecyclerItemDecoration(
            1, Color.parseColor("#0A000000"), DensityUtils.dp2px(1f)
        )
        layout.setTDataManager(object : HRefreshRecyclerLayout.TDataManager<PropVo>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_prop_shop
            }

            override fun convert(
                holder: BaseViewHolder, item: PropVo
            ) {
                holder.getView<PropItemView>(R.id.propItemView).also {
                    it.initData(item)
                    // Rows are recycled, so the listener is set again on each bind.
                    // adapterPosition is read when the click happens, not when the row is bound.
                    it.setListener { payNum, propVo ->
                        selectedIndex = holder.adapterPosition
                        selectedProp = propVo
                        payProp(payNum, propVo)
                    }
                }
            }
        })
        layout.setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<PropVo> {
            override fun onPageLoaded(list: MutableList<PropVo?>?, reload: Boolean) {
            }

            override fun onEmptyChanged(isEmpty: Boolean) {
                showEmptyView(isEmpty)
            }
        })
    }

    fun payProp(quantity: Int, prop: PropVo?) {
        if (prop == null) {
            return
        }
        // Total cost is the unit price times the quantity. For example, 50 × 3 = 150 against a
        // cached balance of 120 shows the top-up dialog without any request. The server can still
        // refuse with code 5.
        if (prop.diamond * quantity > UserSession.getDiamondBalance()) {
            showNotEnoughDiamondsDialog()
        } else {
            PropPayDialog.Companion.show(context, quantity, prop) {
                // Only result 1 from the confirm dialog sends the exchange. Any other result does
                // nothing.
                if (it == 1)
                    payPropHttp(prop.goodsFlag, quantity)
            }
        }
    }

    fun payPropHttp(goodsFlag: String?, quantity: Int) {
        ActivityKoiApi.getInstance().propExchange(goodsFlag, quantity)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<PropExchangeVo?>() {
                override fun onError(e: HttpErrorException?) {
                    // Code 5 leads to the same top-up dialog as the local check. Any other error
                    // toasts its message, which is null when e is null.
                    if (e?.getCode() == 5) {
                        showNotEnoughDiamondsDialog()
                    } else {
                        ToastUtils.show(e?.message)
                    }
                }

                override fun onSuccess(data: PropExchangeVo?) {
                    // A null body is ignored entirely: no balance update, no event and no dialog.
                    if (data == null) {
                        return
                    }
                    // The server's balance replaces the cached one, so the next payProp check uses
                    // it.
                    UserSession.setDiamondBalance(data.diamondBalance)
                    EventBus.getDefault()
                        .post(ActivityCoinBus(if (bussType == 3) 1 else 0, data.totalGiveNum))
                    // Finds the tapped row. The index must be within the adapter's data. That
                    // item's surplusNum is overwritten so later binds show the new count. Then the
                    // row's PropItemView is fetched, which is null when the row is off screen. If
                    // any step yields null, the method returns before setMaxNum and the result
                    // dialog.
                    val propItemView = selectedIndex.let { index ->
                        requireView().findViewById<HPageRefreshRecyclerLayout<PropVo>>(
                            ViewIds.refresh_layout
                        ).recyclerView?.adapter
                            ?.let { adapter ->
                                return@let adapter as? BaseQuickAdapter<*, *>
                            }
                            ?.takeIf { index >= 0 && index < it.data.size }
                            ?.let {
                                (it.data.get(index) as PropVo).surplusNum = data.surplusNum
                                val indexView = it.getViewByPosition(index, R.id.propItemView)
                                indexView as? PropItemView
                            }
                    } ?: return

                    // Caps the quantity the row can select at the new remaining count.
                    propItemView.setMaxNum(data.surplusNum)

                    // Closing the result dialog runs initData, which reloads the list from the
                    // server.
                    PropPayResultDialog.show(
                        this@PropShopFragment.context,
                        bussType,
                        quantity,
                        selectedProp,
                        data
                    ) { initData() }
                }
            })
    }

    /**
     * Offers two buttons, cancel then top up, and cannot be cancelled. The host context must be an
     * AppCompatActivity, because its fragment manager shows the dialog.
     */
    private fun showNotEnoughDiamondsDialog() {
        TipsDialog.Builder().setTitle("").setContent(getHostContext().getString(R.string.str_not_money_hint))
            .addButton(context?.getString(R.string.cancel))
            .addButton(context?.getString(R.string.top_up)).setCancelable(false)
            .show((context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener { result: Int ->
                handleTipsResult(
                    result
                )
            }
    }

    fun handleTipsResult(result: Int) {
        // Result 1 opens the recharge screen. Other results do nothing here.
        if (result == 1) {
            RechargeMasonryNewActivity.start(getHostContext())
        }
    }
}
