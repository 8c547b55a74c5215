/*
 * Receives WeChat SDK responses through the social library's callback activity, and acts only on
 * payment responses. For those it posts a PayResultEvent for success, cancel or common error.
 * Cancel and error results carry the SDK message, or a localized fallback when that message is
 * null or empty. Any other error code posts nothing.
 */
package com.live.voice_room.wxapi

import com.fengyou.books.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import event.EventDispatcher
import event.PayResultEvent

class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        super.onResp(resp)
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //微信支付结果回调，结果码：1 成功，2 失败，3 取消
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    EventDispatcher.getDefault().post(PayResultEvent(2, 1, ""))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    EventDispatcher.getDefault().post(PayResultEvent(2, 3, resp.errStr.let { if (it.isNullOrEmpty()) getString(R.string.pay_cancel) else resp.errStr }))
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    EventDispatcher.getDefault().post(PayResultEvent(2, 2, resp.errStr.let { if (it.isNullOrEmpty()) getString(R.string.pay_failure) else resp.errStr }))
                }
            }
        }
    }
}
