package com.hray.library.ui.base.mvp

/** A screen part that a [HMvpPresenter] reports to. */
interface HMvpView
