/*
 * Describes one delivery time option read from JSON, plus a mutable recentPosition that Gson
 * matches by its own name and that defaults to 0.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoTime(
    @field:SerializedName("delivery_time_id")
    var deliveryTimeID: String? = null,

    @field:SerializedName("name")
    var name: String? = null,

    @field:SerializedName("description")
    var description: String? = null,

    var recentPosition: Int = 0
)
