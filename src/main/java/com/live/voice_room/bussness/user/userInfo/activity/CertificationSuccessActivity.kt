/*
 * Shows the certified name and a masked ID code. Both arrive as extras that start() puts on the
 * intent, and a missing extra is shown as an empty string.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.fengyou.books.R.id as ViewIds

class CertificationSuccessActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_CODE = "code"

        fun start(context: Context, name: String?, code: String?) {
            Intent(context, CertificationSuccessActivity::class.java).apply {
                putExtra(KEY_NAME, name)
                putExtra(KEY_CODE, code)
                context.startActivity(this)
            }
        }
    }

    override fun getLayoutId() = R.layout.user_activity_certification_success

    override fun initView() {
        // The name is shown unmasked.
        findViewById<TextView>(ViewIds.tv_name).text = intent.getStringExtra(KEY_NAME) ?: ""
        findViewById<TextView>(ViewIds.tv_id_code).text =
            maskCode(intent.getStringExtra(KEY_CODE) ?: "")
    }

    /**
     * Keeps the first and last characters and replaces every character between them with '*'. For
     * example, "12345" becomes "1***5". A one-character code like "A" is kept as "A", because
     * index 0 is also the last index. A two-character code is not masked at all.
     */
    private fun maskCode(code: String): String {
        if (TextUtils.isEmpty(code)) return ""
        return code.foldIndexed(StringBuffer()) { index, acc, c ->
            acc.apply {
                if (index == 0 || index == code.length - 1) {
                    append(c)
                } else {
                    append("*")
                }
            }
        }.toString()
    }

}
