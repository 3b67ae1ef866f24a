/*
 * Reads an order-query reply, mapping msg and trade_status onto camelCase properties; missing keys
 * stay null.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

class InfoKBZQueryOrder(val result : String? = null, val code : String? = null, @SerializedName("msg") val message : String? = null, @SerializedName("trade_status")
val tradeStatus : String? = null)
