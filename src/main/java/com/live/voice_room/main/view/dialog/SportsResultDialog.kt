/*
 * Shows a centered popup about a returned amount from SportsResultVo and lets the user claim it.
 * cusType picks both the message text (0 for the sports string, 1 for the dart string) and which
 * claim request the confirm button sends. The amount inside the message is colored. Each claim
 * shows loading, sends the result's date or today's, hides loading on either outcome, toasts a
 * message chosen by subCode, and dismisses only on success. launch opens the popup only for a
 * positive amount and an Activity that is not finishing.
 */
package com.live.voice_room.main.view.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import gk.ApiClient
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.main.data.bean.SportsResultVo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import ff.setClickListener
import ff.setSpanColor
import com.hray.library.util.http.HttpObserver
import se.CacheManager
import utils.DateUtil
import we.DensityUtils
import we.ToastUtils

class SportsResultDialog(context: Context) : CenterPopupView(context) {

    /**
     * Assigned by launch before show. If it is null, the content text is not set and the confirm
     * button does nothing.
     */
    private var mData: SportsResultVo? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_sports_result
    }

    /**
     * Lets the popup span the full screen width instead of the library's default limit.
     */
    override fun getMaxWidth(): Int {
        return DensityUtils.screenWidth()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<AppCompatImageView>(R.id.ivClose).setClickListener{dismiss()}
        findViewById<HTextView>(R.id.tvConfirm).setClickListener{
            // Any cusType other than 0 or 1, including null, makes the button do nothing.
            when(mData?.cusType){
                0 -> {
                    receiveLottery()
                }

                1 ->{
                    receiveLotteryDart()
                }
            }
        }
        if(mData !=null){
            val awardStr = context.getString(R.string.str_coin_diamond,mData?.returnIntegral.toString())
            // Stays empty for cusType values other than 0 and 1.
            var freeText: String =""
            when(mData?.cusType){
                0 -> {
                    freeText = context.getString(R.string.str_sports_result_lottery_text,awardStr)
                }

                1 ->{
                    freeText = context.getString(R.string.str_dart_result_lottery_text,awardStr)
                }
            }
            val span = SpannableString(freeText)
            // Colors the first occurrence of the amount text. With index 5 and an amount string of
            // length 4, the color covers characters 5 to 8.
            val indexC = span.indexOf(awardStr)
            span.setSpanColor(
                ContextCompat.getColor(context, R.color.color_FF334C),
                indexC,
                indexC + (awardStr.length)
            )
            findViewById<AppCompatTextView>(R.id.content_tv).text = span
        }
    }

    private fun receiveLottery(){
        // Falls back to today's date as formatted by DateUtil when the result has no returnDate,
        // or an empty one.
        val receiveReturnDate = if(mData?.returnDate.isNullOrEmpty()) DateUtil.formatDate(System.currentTimeMillis()) else {mData?.returnDate!!}
        CacheManager.getInstance().showLoading()
        ApiClient.getApi().receiveSportsLottery(receiveReturnDate)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<HttpResult<String>>() {
                override fun onError(e: HttpErrorException?) {
                    CacheManager.getInstance().hideLoading()
                    // On error the popup stays open, so the button can be pressed again.
                    ToastUtils.show(e?.message)
                }

                override fun onSuccess(result: HttpResult<String>?) {
                    CacheManager.getInstance().hideLoading()
                    // subCode 1, 2 and 3 show success, already received and expired. Any other or
                    // null code shows the failure text, and the popup is dismissed in every
                    // success-callback case.
                    ToastUtils.show(when(result?.subCode){
                        1 -> R.string.str_receive_success
                        2 -> R.string.str_received
                        3 -> R.string.str_receive_expired
                        else -> R.string.str_redpacket_draw_fail
                    })

                    dismiss()
                }
            })
    }

    private fun receiveLotteryDart(){
        // Same flow as receiveLottery, but the request goes to the dart endpoint.
        val receiveReturnDate = if(mData?.returnDate.isNullOrEmpty()) DateUtil.formatDate(System.currentTimeMillis()) else {mData?.returnDate!!}
        CacheManager.getInstance().showLoading()
        ApiClient.getApi().receiveDartLottery(receiveReturnDate)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<HttpResult<String>>() {
                override fun onError(e: HttpErrorException?) {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(e?.message)
                }

                override fun onSuccess(result: HttpResult<String>?) {
                    CacheManager.getInstance().hideLoading()
                    ToastUtils.show(when(result?.subCode){
                        1 -> R.string.str_receive_success
                        2 -> R.string.str_received
                        3 -> R.string.str_receive_expired
                        else -> R.string.str_redpacket_draw_fail
                    })

                    dismiss()
                }
            })
    }

    companion object {
        fun launch(context: Context?,vo: SportsResultVo?) {
            // A null argument or a returnIntegral of zero or less opens nothing. A finishing
            // Activity is also skipped before the builder is created.
            if (context != null && vo != null && vo.returnIntegral>0) {
                if(context is Activity && (context as Activity).isFinishing)return
                XPopup.Builder(context)
                    .asCustom(SportsResultDialog(context).also {
                        it.mData = vo
                    })
                    .show()
            }
        }
    }
}
