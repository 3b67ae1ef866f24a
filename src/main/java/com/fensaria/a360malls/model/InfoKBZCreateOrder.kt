/*
 * Holds a create-order reply parsed by Gson; each field reads the JSON key named in its
 * annotation, or its own property name when none is given, and stays null if absent.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

class InfoKBZCreateOrder(val result : String? = null, val code : String? = null, @SerializedName("msg") val message : String? = null, @SerializedName("prepay_id") val prepayID : String? = null,
                               @SerializedName("merch_order_id") val merchOrderID : String? = null, @SerializedName("nonce_str") val nonceStr : String? = null, @SerializedName("sign_type") val signType : String? = null,
                               val sign : String? = null)
