package com.hray.library.util.rx

import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Binds Rx streams to lifecycles through AutoDispose, and switches their threads. */
object RxLifecycleUtils {

    /**
     * A converter for a stream that no lifecycle ends: it runs until it completes or fails, or
     * its subscriber disposes it.
     */
    @JvmStatic
    fun <T> bindLifecycle(): AutoDisposeConverter<T> = AutoDispose.autoDisposable(ScopeProvider.UNBOUND)

    /** A converter that disposes the stream when [owner] reaches the matching end event (none: unbound). */
    @JvmStatic
    fun <T> bindLifecycle(owner: LifecycleOwner?): AutoDisposeConverter<T> =
        if (owner == null) bindLifecycle() else AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner))

    /** Subscribes upstream on the io scheduler and delivers on the main thread. */
    @JvmStatic
    fun <T> applySchedulers(): IoToMain<T> = IoToMain()

    /** The io-to-main switch, for both Observable and Flowable streams. */
    class IoToMain<T> : ObservableTransformer<T, T>, FlowableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): ObservableSource<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        override fun apply(upstream: Flowable<T>): Flowable<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
