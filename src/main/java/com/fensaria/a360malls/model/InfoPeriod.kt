/*
 * Holds a titled group of InfoTime entries that Gson reads from the JSON keys title and datas.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoPeriod(@SerializedName("title")
                      val title: String? = null,
                      @SerializedName("datas")
                      val infoTimeList: List<InfoTime>? = null
)
