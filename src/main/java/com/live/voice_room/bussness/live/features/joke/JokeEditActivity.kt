/*
 * Lets a user write or edit a short joke entry tied to a gift and a quantity, then sends it to the
 * server through JokeApi. The screen starts with an optional JokeItemBean: null means add mode,
 * while a bean means edit mode and pre-fills the content and quantity. The gift list loads
 * asynchronously, and once it arrives the selected gift's diamondNum drives the displayed total.
 * Gift selection is tracked twice, by isSelect flags on the adapter's items and by selectedGiftId.
 * Text watchers on the two fields keep the counter, clamped quantity, stepper icons and submit
 * opacity in sync, and buildBean reads the screen state on demand.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.CustomEditText
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import ext.SimpleTextWatcher
import ff.ViewClickUtil
import nk.StringUtils
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class JokeEditActivity : HActivity<HMvpPresenter<*>>() {

    private var popupWindow: PopupWindow? = null
    private var editBean: JokeItemBean? = null
    /**
     * Stays 0 until a gift is selected; isInputValid treats 0 as no choice, so submit stays
     * dimmed.
     */
    private var selectedGiftId: Int = 0
    /**
     * Null until the gift list arrives, so buildBean leaves giftId and diamondNum at the bean's
     * defaults before then.
     */
    private var giftAdapter: BaseQuickAdapter<JokeGiftBean, BaseViewHolder>? = null
    private var jokeAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    companion object {
        fun start(context: Context, bean: JokeItemBean? = null) {
            val intent = Intent(context, JokeEditActivity::class.java)
            // The extra is put even when bean is null, so the safe cast in initView yields null
            // and the screen opens in add mode.
            intent.putExtras(Bundle().apply { putSerializable("editJokeBean", bean) })
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.live_joke_activity_edit

    override fun showDefaultTitleBar(): Boolean = false

    override fun initView() {
        editBean = intent.getSerializableExtra("editJokeBean") as? JokeItemBean

        ViewClickUtil.setClickListener(findViewById<ImageView>(R.id.delImg)) { onBackClick(it) }
        ViewClickUtil.setClickListener(findViewById<ImageView>(R.id.rightImg)) { onSubmitClick(it) }
        findViewById<ImageView>(R.id.ivJokeSub).setOnClickListener { onMinusClick(it) }
        findViewById<ImageView>(R.id.ivJokeAdd).setOnClickListener { onPlusClick(it) }

        findViewById<CustomEditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length against 16; for example, typing "hello" shows "5/16".
                findViewById<TextView>(R.id.tvSurplus).text = "${s.length}/16"
                updateSubmitAlpha()
            }
            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<CustomEditText>(R.id.etSum).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                updateSubmitAlpha()
                // Clearing the field stops here after dimming submit, so the total and the icons
                // keep their last values.
                if (s.isNullOrEmpty()) return

                var num = s.toString().toInt()
                // A value above 5200 is rewritten; setText fires this watcher again with 5200,
                // which passes both checks. For example, typing 6000 leaves 5200 with the cursor
                // at the end.
                if (num > 5200) {
                    num = 5200
                    findViewById<CustomEditText>(R.id.etSum).apply {
                        setText(5200.toString())
                        setSelection(length())
                    }
                }
                // Zero becomes 1, so together with the cap above, an accepted quantity is kept
                // within 1..5200.
                if (num == 0) {
                    num = 1
                    findViewById<CustomEditText>(R.id.etSum).apply {
                        setText(1.toString())
                        setSelection(length())
                    }
                }
                // The total is the selected gift's diamondNum times the quantity; for example, 20
                // × 3 shows the formatted 60. Before the gift list loads, this uses the bean's
                // default diamondNum.
                findViewById<TextView>(R.id.tvTotalJokeDim).text =
                    StringUtils.formatNumber((buildBean().diamondNum * num).toString())

                // At 1 the minus icon switches to its non-light image, and at 5200 the plus icon
                // dims; otherwise both show their active images.
                when {
                    num == 1 -> {
                        findViewById<ImageView>(R.id.ivJokeSub).setImageResource(R.mipmap.ic_joke_sub)
                        findViewById<ImageView>(R.id.ivJokeAdd).setImageResource(R.mipmap.ic_joke_add)
                    }
                    num == 5200 -> {
                        findViewById<ImageView>(R.id.ivJokeSub).setImageResource(R.mipmap.ic_joke_sub_light)
                        findViewById<ImageView>(R.id.ivJokeAdd).setImageResource(R.mipmap.ic_joke_add_dim)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.ivJokeSub).setImageResource(R.mipmap.ic_joke_sub_light)
                        findViewById<ImageView>(R.id.ivJokeAdd).setImageResource(R.mipmap.ic_joke_add)
                    }
                }
            }
        })

        findViewById<CustomEditText>(R.id.etSum).setOnFocusChangeListener { v, hasFocus -> onQuantityFocusChange(v, hasFocus) }
        // Runs after the watchers are attached, so the pre-filled values also update the counter,
        // total, icons and submit opacity.
        if (editBean != null) fillEditFields()

        findViewById<ImageView>(R.id.iv_more).apply {
            setupPopup(this)
            setOnClickListener { onMoreClick(it) }
        }
        loadGiftList()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        if (!isInputValid()) return
        submitJoke()
    }

    private fun submitJoke() {
        val bean = buildBean()
        // bean.giftId comes from the adapter item flagged isSelect, which can differ from the
        // selectedGiftId that isInputValid checked.
        if (bean.giftId <= 0) {
            ToastUtils.show(R.string.select_gift)
            return
        }
        // Add sends the gift id, content and quantity, and update also sends the edited bean's id.
        // Both finish only in onSuccess; the overridden onError does nothing, so the screen stays
        // open on failure.
        if (isAddMode()) {
            JokeApi.instance.jokeAdd(
                bean.giftId.toString(),
                bean.themeContent,
                "${bean.giftQuantity}"
            )?.`as`(RxLifecycleUtils.bindLifecycle<Any>())
                ?.subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                    override fun onError(e: HttpErrorException?) {}
                    override fun onSuccess(result: Any?) { finish() }
                })
        } else {
            JokeApi.instance.jokeUpdate(
                bean.id.toString(),
                bean.giftId.toString(),
                bean.themeContent,
                "${bean.giftQuantity}"
            )?.`as`(RxLifecycleUtils.bindLifecycle<Any>())
                ?.subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                    override fun onError(e: HttpErrorException?) {}
                    override fun onSuccess(result: Any?) { finish() }
                })
        }
    }

    /** 组装编辑数据 Bean */
    private fun buildBean(): JokeItemBean {
        // Builds a fresh bean from the current field text on each call instead of changing
        // editBean, and its id is 0 in add mode.
        return JokeItemBean().apply {
            id = editBean?.id ?: 0L
            themeContent = findViewById<CustomEditText>(R.id.etContent).text.toString()
            // Callers reach this only with non-empty quantity text: the sum watcher returns early
            // on empty, and submitJoke runs after isInputValid.
            giftQuantity = findViewById<CustomEditText>(R.id.etSum).text.toString().toInt()

            if (giftAdapter?.data?.isNotEmpty() == true) {
                giftAdapter?.data?.find { it.isSelect }?.let { selected ->
                    giftId = selected.giftId
                    diamondNum = selected.diamondNum
                }
            }
        }
    }

    private fun onMinusClick(view: View) {
        val str = findViewById<CustomEditText>(R.id.etSum).text.toString()
        // Empty counts as 1, and 1 is not decremented, so this step never goes below 1. The
        // watcher then refreshes the total and icons.
        var num = if (TextUtils.isEmpty(str)) 1 else str.toInt()
        if (num > 1) findViewById<CustomEditText>(R.id.etSum).setText((--num).toString())
        findViewById<CustomEditText>(R.id.etSum).setSelection(findViewById<CustomEditText>(R.id.etSum).length())
    }

    private fun onPlusClick(view: View) {
        val str = findViewById<CustomEditText>(R.id.etSum).text.toString()
        // Empty becomes 1; an increment past 5200 is clamped back by the quantity watcher.
        if (TextUtils.isEmpty(str)) findViewById<CustomEditText>(R.id.etSum).setText("1")
        else findViewById<CustomEditText>(R.id.etSum).setText((str.toInt() + 1).toString())
        findViewById<CustomEditText>(R.id.etSum).setSelection(findViewById<CustomEditText>(R.id.etSum).length())
    }

    private fun onQuantityFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus && findViewById<CustomEditText>(R.id.etSum).text.toString().isEmpty()) {
            findViewById<CustomEditText>(R.id.etSum).setText("1")
        }
    }

    private fun onMoreClick(view: View) {
        // Drops the preset list below the more icon, offset 8dp down and aligned to its end.
        popupWindow?.showAsDropDown(findViewById<ImageView>(R.id.iv_more), 0, DensityUtils.dp2px(8.0f), Gravity.END)
    }

    private fun setupPopup(anchor: View) {
        val popupView = LayoutInflater.from(this).inflate(R.layout.live_joke_view_pop_down, null, false)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerView)
        val pw = PopupWindow(popupView, DensityUtils.dp2px(200.0f), DensityUtils.dp2px(148.0f))
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
        pw.isFocusable = true
        popupWindow = pw
        pw.isOutsideTouchable = true

        jokeAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.live_joke_view_pop_down_item
        ) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val textView = helper.getView<TextView>(R.id.tv_text)
                textView.text = item
                // Picking a preset replaces the content, puts the cursor at the end and closes the
                // popup; the content watcher then updates the counter and submit opacity.
                textView.setOnClickListener {
                    findViewById<CustomEditText>(R.id.etContent).setText(item)
                    findViewById<CustomEditText>(R.id.etContent).setSelection(findViewById<CustomEditText>(R.id.etContent).text.length)
                    popupWindow?.dismiss()
                }
            }
        }.also { recyclerView.adapter = it }

        // Each dismissal resets the window alpha to fully opaque.
        popupWindow?.setOnDismissListener { restoreWindowAlpha() }

        try {
            val array = resources.getStringArray(R.array.jokeList)
            jokeAdapter?.setList(array.toList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun restoreWindowAlpha() {
        val lp = window.attributes
        lp.alpha = 1f
        window.attributes = lp
    }

    private fun loadGiftList() {
        // Requests the gift list with argument 1. A null or empty result never builds giftAdapter,
        // so no gift can be chosen and submit stays dimmed.
        JokeApi.instance.jokeGiftList(1)?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(object : HttpObserver<List<JokeGiftBean>?>() {
            override fun onError(e: HttpErrorException?) {}
            override fun onSuccess(result: List<JokeGiftBean>?) {
                if (!result.isNullOrEmpty()) showGiftList(result)
            }
        })
    }

    private fun showGiftList(list: List<JokeGiftBean>) {
        giftAdapter = object : BaseQuickAdapter<JokeGiftBean, BaseViewHolder>(
            R.layout.live_joke_edit_gift_item
        ) {
            override fun convert(helper: BaseViewHolder, item: JokeGiftBean) {
                helper.setText(R.id.giftNameTv, item.giftName)
                helper.setText(R.id.giftDiamondTv, StringUtils.formatNumber(item.diamondNum.toString()))
                helper.getView<View>(R.id.giftNameTv).isSelected = item.isSelect
                helper.getView<View>(R.id.giftDiamondTv).isSelected = item.isSelect
                ImageLoader.loadImage(context, helper.getView<ImageView>(R.id.giftImg), item.iconUrl)
                helper.getView<View>(R.id.rootView).isSelected = item.isSelect

                // The selected row recomputes the total on every bind, so notifyDataSetChanged
                // after a selection change shows the new gift's total.
                if (item.isSelect) {
                    val qty = findViewById<CustomEditText>(R.id.etSum).text.toString()
                    if (!TextUtils.isEmpty(qty)) {
                        findViewById<TextView>(R.id.tvTotalJokeDim).text =
                            StringUtils.formatNumber((item.diamondNum * qty.toInt()).toString())
                    }
                }
                helper.getView<View>(R.id.rootView).setOnClickListener {
                    // Tapping an unselected gift clears every flag, marks this one, records its id
                    // and rebinds all rows. Tapping the already selected gift does nothing.
                    if (!item.isSelect) {
                        giftAdapter?.data?.forEach { it.isSelect = false }
                        selectedGiftId = item.giftId
                        item.isSelect = true
                        giftAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        // Edit mode preselects the gift whose id matches the edited bean. If none matches, nothing
        // is selected and selectedGiftId stays 0. Add mode picks the first gift, and loadGiftList
        // only calls this with a non-empty list.
        if (editBean != null) {
            list.find { it.giftId == editBean?.giftId }?.let {
                selectedGiftId = it.giftId
                it.isSelect = true
            }
        } else {
            selectedGiftId = list[0].giftId
            list[0].isSelect = true
        }

        findViewById<RecyclerView>(R.id.rv_gift).apply {
            layoutManager = LinearLayoutManager(this@JokeEditActivity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = giftAdapter
        }
        giftAdapter?.setList(list)
        // Re-evaluates submit opacity now that selectedGiftId may have been set.
        updateSubmitAlpha()
    }

    private fun isAddMode(): Boolean = editBean == null

    private fun isInputValid(): Boolean {
        val content = findViewById<CustomEditText>(R.id.etContent).text
        val sum = findViewById<CustomEditText>(R.id.etSum).text
        // The same check gates submission and sets the submit icon's opacity.
        return !content.isNullOrEmpty() && !sum.isNullOrEmpty() && selectedGiftId > 0
    }

    private fun updateSubmitAlpha() {
        // Full opacity when input is valid, 0.3 otherwise.
        findViewById<ImageView>(R.id.rightImg).alpha = if (isInputValid()) 1f else 0.3f
    }

    private fun fillEditFields() {
        findViewById<CustomEditText>(R.id.etContent).setText(editBean?.themeContent ?: "")
        // A missing quantity becomes "0", which the quantity watcher turns into 1.
        findViewById<CustomEditText>(R.id.etSum).setText((editBean?.giftQuantity ?: 0).toString())
    }

    fun isFeatureEnabled(): Boolean = false
}
