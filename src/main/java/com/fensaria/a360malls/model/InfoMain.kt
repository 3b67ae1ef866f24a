/*
 * Holds one titled product section from JSON; key id fills viewAllID and key datas fills
 * infoProductList, a mutable list.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoMain(@SerializedName("type") var type: String? = null,
                           @SerializedName("title") var title: String? = null,
                           @SerializedName("id") var viewAllID: Int? = null,
                           @SerializedName("datas") var infoProductList: MutableList<InfoProduct>? = null)
