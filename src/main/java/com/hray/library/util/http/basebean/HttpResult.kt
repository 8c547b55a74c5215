package com.hray.library.util.http.basebean

/**
 * The backend's result envelope: [code] 1 is success, [subCode] refines it for calls whose
 * callers read the envelope itself, [obj] carries the data.
 */
class HttpResult<T> {
    @JvmField
    var code: Int = 0

    @JvmField
    var msg: String? = null

    @JvmField
    var subCode: Int = 0

    @JvmField
    var obj: T? = null

    val isSuccess: Boolean
        get() = code == CODE_SUCCESS

    companion object {
        const val CODE_SUCCESS = 1
    }
}
