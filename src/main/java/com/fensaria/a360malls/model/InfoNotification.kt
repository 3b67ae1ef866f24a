/*
 * Pairs a status flag read from JSON key status with a device token that can be set later.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoNotification(@SerializedName("status") val status : Boolean? = null, var deviceToken : String? = null)
