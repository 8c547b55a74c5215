// Stands in for the certification result bean of the module com.vlive.module_common_business,
// which can't be had; the app's UserService reads it from the backend.
package com.vlive.module_common_business.certify.data.bean

/** The real-name certification of the user: 0 none, 1 in review, 2 passed, 3 refused. */
class CertifyResultBean {
    var auditStatus: Int = 0
    var name: String? = null
    var idcard: String? = null

    /** Why a refused certification (3) was refused. */
    var errorInfo: String? = null
}
