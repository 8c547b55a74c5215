// Stands in for the upload callback of the module com.vlive.module_common_business, which can't be
// had; the stand-in FileUploadUtil answers through it.
package com.vlive.module_common_business.upload

/** Result of an upload: the files' URLs in the order given, or why it failed. */
interface UploadCallback {
    fun onSuccess(urls: List<String>)

    fun onFailure(code: Int, message: String)
}
