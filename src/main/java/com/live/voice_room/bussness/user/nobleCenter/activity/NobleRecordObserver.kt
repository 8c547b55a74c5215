package com.live.voice_room.bussness.user.nobleCenter.activity

import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.event.OpenNoble
import nk.UserSession

/**
 * Takes the user's noble record into the session and the noble center: the first answer builds
 * the level tabs, a later one with another level or expiry updates the pages' buttons.
 */
class NobleRecordObserver(showLoading: Boolean, private val activity: NobleNewActivity) :
    HttpObserver<NobleRecord>(ApiObserverOptions().setShowLoading(showLoading)) {

    override fun onSuccess(record: NobleRecord) {
        val changed = record.nobleType != UserSession.getNobleType() || record.expireTime != activity.expireTime
        UserSession.setNobleType(record.nobleType)
        UserSession.saveNobleOpenType(record.nobleOpenType)
        UserSession.setDiamondBalance(record.diamondBalance)
        activity.nobleRecord = record
        if (activity.findViewById<ViewPager2>(R.id.viewpager).adapter == null) {
            activity.expireTime = record.expireTime
            activity.initTabs()
        } else if (changed) {
            activity.updateFragments(OpenNoble(record.expireTime))
        }
    }

    /** Without a record the tabs still show, as for a user with no noble. */
    override fun onError(e: HttpErrorException) {
        if (activity.findViewById<ViewPager2>(R.id.viewpager).adapter == null) activity.initTabs()
    }
}
