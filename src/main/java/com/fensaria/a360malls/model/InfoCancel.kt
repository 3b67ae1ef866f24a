/*
 * Gson-mapped cancel item carrying one detail_id, which can be built straight from an
 * order-history detail.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoCancel(
    @SerializedName("detail_id") val detailID: Int? = null
) {
    constructor(info: InfoOrderHistoryDetail) : this(info.detailID)
}
