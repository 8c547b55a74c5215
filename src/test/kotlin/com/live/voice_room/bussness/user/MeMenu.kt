package com.live.voice_room.bussness.user

import android.view.View
import android.view.ViewGroup
import com.fengyou.books.R
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import org.junit.Assert.assertTrue

/**
 * Opens the "me" menu as the app joins it: on the newest main screen, the own page's tab, then
 * the last icon of its title bar (edit, settings).
 */
fun AppHost.openMeMenu(): UserSetActivity {
    val main = started.last { it is MainActivity && !it.isFinishing } as MainActivity
    main.findViewById<View>(R.id.mainTabMe).performClick()
    run(300)
    val page = main.supportFragmentManager.fragments.first { it is UserMainNewFragment }
    val icons = page.requireView().findViewById<TitleBar>(R.id.titleBar).let { it.getChildAt(it.childCount - 1) as ViewGroup }
    assertTrue(run(5_000) { icons.childCount == 2 })
    run(600)
    icons.getChildAt(1).performClick()
    assertTrue(run(5_000) { top is UserSetActivity })
    return top as UserSetActivity
}
