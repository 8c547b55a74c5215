package com.hray.library.util.http

/**
 * A failed request: the server's result code and message, or a local code for a failure that
 * never reached the server's envelope.
 */
class HttpErrorException(@get:JvmName("codeValue") val code: Int, message: String?) : Exception(message) {

    companion object {
        /** The request could not be sent or its answer could not be read. */
        const val CODE_NETWORK = -1
    }

    /** The server's sub-code of the failure, 0 none. */
    var subCode: Int = 0

    /** The same as [code]. */
    fun getCode(): Int = code
}
