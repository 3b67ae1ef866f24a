/*
 * Carries order fields under snake_case JSON keys set by the annotations; biz_content nests an
 * InfoKBZ value, so Gson handles it as an inner JSON object.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

class InfoKBZOrder(val timestamp : String? = null, val method : String? = null, @SerializedName("notify_url") val notifyUrl : String? = null,  @SerializedName("nonce_str") val nonceStr : String? = null,  @SerializedName("sign_type") val signType : String? = null,
                        val sign : String? = null, val version : String? = null, @SerializedName("biz_content") val bizContent : InfoKBZ? = null)
