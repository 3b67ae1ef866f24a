/*
 * Models the JSON reply for one order's details: status, message, items from "order_items", the
 * order itself from "order" and reasons from "reason_list"; each field is nullable, so callers
 * must null-check them.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoOrderHistoryDetail
import com.fensaria.a360malls.model.InfoReason
import com.fensaria.a360malls.model.InfoSubHistoryDetail

data class HistoryDetailResponse(
    @SerializedName("status")  val status: Int? = null,
    @SerializedName("message")  val message: String? = null,
    @SerializedName("order_items")  val infoOrderHistoryDetail: MutableList<InfoOrderHistoryDetail>? = null,
    @SerializedName("order")  val infoSubHistoryDetail: InfoSubHistoryDetail? = null ,
    @SerializedName("reason_list")  val infoReasonList: MutableList<InfoReason>? = null
)
