package pe

import com.hray.library.ui.base.mvp.HMvpView

/** The view type of the screens on the login path. */
interface LoginView : HMvpView
