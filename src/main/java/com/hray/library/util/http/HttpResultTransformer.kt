package com.hray.library.util.http

import com.hray.library.util.http.basebean.HttpResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the call on the io scheduler and answers on the main thread with the envelope's data.
 * A code other than success, or a success without data, fails with the envelope's code and
 * message, which [HttpObserver.onError] then receives.
 */
fun <T : Any> Observable<HttpResult<T>>.toData(): Observable<T> =
    subscribeOn(Schedulers.io())
        .map { result ->
            val data = result.obj
            if (result.isSuccess && data != null) data else throw HttpErrorException(result.code, result.msg)
        }
        .observeOn(AndroidSchedulers.mainThread())
