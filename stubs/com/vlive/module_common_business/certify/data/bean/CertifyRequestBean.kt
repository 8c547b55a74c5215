// Stands in for the certification request bean of the module com.vlive.module_common_business,
// which can't be had; the backend answers a submitted certification with it.
package com.vlive.module_common_business.certify.data.bean

/** A submitted certification: its audit status (1 in review). */
class CertifyRequestBean {
    var auditStatus: Int = 0
}
