/*
 * Holds one product ID, which Gson writes under "product_id".
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.entity.InfoOrderEntity

data class InfoCoupon(@SerializedName("product_id") val productID: Int? = null) {
    /**
     * Copies only productID from the order entity.
     */
    constructor(info: InfoOrderEntity) : this(info.productID)
}
