/*
 * Lets the user pick a birthday, shows the age and zodiac derived from it on two bar rows, and
 * reports the chosen date when the screen closes. start passes the current birthday as the "value"
 * extra. initView parses it as yyyy-MM-dd to fill the rows, makes the age row open the picker, and
 * opens the picker automatically 400 ms later. Each pick rewrites the rows and replaces oldValue,
 * the one piece of shared state. finish then posts oldValue on EventBus as UserEditBus code 5.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import com.live.voice_room.bussness.user.userInfo.dialog.PickBirthdayDialog
import com.live.voice_room.event.UserEditBus
import ff.ViewClickUtil
import org.greenrobot.eventbus.EventBus
import nk.AgeZodiacUtils
import utils.ImageLoader
import java.util.Calendar
import java.util.Date

class UserEditBirthdayActivity : HActivity<HMvpPresenter<*>>() {


    /**
     * Birthday in yyyy-MM-dd form; it comes from the intent extra (empty when absent), is replaced
     * by every pick, and is read by finish, so it must be assigned in initView before either of
     * those runs.
     */
    private lateinit var oldValue: String

    // 按 id 缓存已查找到的视图
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Looks each id up once and stores it; when findViewById yields null, the non-local return
     * inside the inline getOrPut exits with null without caching, so a missing id is looked up
     * again next time.
     */
    private fun <T : View> getCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T>(viewId) ?: return null
        } as T
    }

    companion object {
        fun start(context: Context, value: String) {
            context.startActivity(
                Intent(context, UserEditBirthdayActivity::class.java).putExtra(
                    "value",
                    value
                )
            )
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.user_activity_edit_birthday
    }

    override fun initView() {
        oldValue = intent.getStringExtra("value") ?: ""
        // An empty value skips parsing, so both rows keep whatever the layout shows.
        if (oldValue.isNotEmpty()) {
            val simpleDateFormat = ImageLoader.getDateFormat("yyyy-MM-dd")
            val date = simpleDateFormat.parse(oldValue)
            updateAgeDisplay(date)
        }

        ViewClickUtil.setClickListener(getCachedView<BarView>(R.id.ageBar)!!) {
            showBirthdayPicker()
        }

        // 延迟 400ms 自动弹出生日选择框
        runDelayed(400L) {
            showBirthdayPicker()
        }

    }

    /**
     * Age comes from AgeZodiacUtils; the zodiac needs month and day taken through Calendar.
     */
    private fun updateAgeDisplay(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val age = AgeZodiacUtils.getAge(date)

        // 显示年龄和星座
        val simpleAge = "$age" + if (age == 1) getString(R.string.year_old) else getString(R.string.year_old2)

        getCachedView<BarView>(R.id.ageBar)!!.setRightText(simpleAge)

        val yue = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so a March birthday reads 2 and getZodiac receives 3.
        val zodiac = AgeZodiacUtils.getZodiac(yue + 1, day)
        getCachedView<BarView>(R.id.zodiac_bt)!!.setRightText(zodiac)
    }

    private fun showBirthdayPicker() {
        // The picker opens at oldValue, so reopening it starts from the last pick rather than the
        // original extra.
        PickBirthdayDialog.showDialog(
            this@UserEditBirthdayActivity,
            oldValue,
            object : PickBirthdayDialog.OnBirthdayPickListener {
                // age arrives as a string and is converted with toInt only for the singular check;
                // birthDay becomes the value that finish reports.
                override fun onBirthdayPicked(
                    age: String,  // 年龄
                    zodiac: String?,  // 星座
                    birthDay: String  // 完整日期
                ) {
                    // 更新年龄显示
                    val simpleAge =
                        "$age" + if (age.toInt() == 1) getString(R.string.year_old) else getString(
                            R.string.year_old2
                        )
                    getCachedView<BarView>(R.id.ageBar)!!.setRightText(simpleAge)

                    // 更新星座显示
                    getCachedView<BarView>(R.id.zodiac_bt)!!.setRightText(zodiac)

                    // 更新原始值
                    oldValue = birthDay

                }
            }
        )
    }

    override fun finish() {
        // Posted on every close, even when nothing was picked, so the receiver gets the unchanged
        // date or an empty string.
        EventBus.getDefault().post(
            UserEditBus(
                5, oldValue
            )
        )
        super.finish()
    }


}
