package com.hray.library.widget.refresh.page

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import gk.ApiClient
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Loads the pages of a list path of the backend: posts [params] with `pageNum` and `pageSize` and
 * reads the rows of `result` as [type]; `totalPage` tells whether more follow. An empty list (2)
 * and a page past the end (3) give an empty page; other errors give null, and the list shown
 * stays as it is.
 */
class PageHttpSource<T>(
    private val path: String,
    private val type: Class<T>,
    private val params: Map<String, String>,
    private val pageSize: Int = PAGE_SIZE,
) {
    private var call: Disposable? = null

    /** Loads page [page]; [done] gets its rows (null when it failed) and whether more pages follow. */
    fun load(page: Int, done: (List<T>?, Boolean) -> Unit) {
        call?.dispose()
        val form = HashMap(params).apply {
            put("pageNum", page.toString())
            put("pageSize", pageSize.toString())
        }
        call = ApiClient.getInstance().create(Calls::class.java).page(path, form).toData()
            .subscribe({ obj ->
                val rows = obj.getJSONArray("result")?.let { JSON.parseArray(it.toJSONString(), type) }.orEmpty()
                done(rows, page < obj.getIntValue("totalPage"))
            }, { e ->
                val ended = e is HttpErrorException && (e.code == 2 || e.code == 3)
                if (!ended) e.printStackTrace()
                done(if (ended) emptyList() else null, false)
            })
    }

    @JvmSuppressWildcards
    interface Calls {
        @FormUrlEncoded
        @POST
        fun page(@Url path: String, @FieldMap form: Map<String, String>): Observable<HttpResult<JSONObject>>
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
