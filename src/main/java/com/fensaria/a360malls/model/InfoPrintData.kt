/*
 * Carries the four text values of one order line that are kept for printing.
 */
package com.fensaria.a360malls.model

data class InfoPrintData(var description: String? = null,
                         var orderQty: String? = null,
                         var salesPrice: String? = null,
                         var subTotal: String? = null
){
    /**
     * Copies productName into description and passes the quantity, sales price and subtotal
     * strings through unchanged; the other detail fields are dropped.
     */
    constructor(info: InfoOrderHistoryDetail): this(
            info.productName,
            info.orderQty,
            info.salesPrice,
            info.subTotal
    )
}
