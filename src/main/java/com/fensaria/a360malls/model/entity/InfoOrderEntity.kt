/*
 * Room entity for one order line in info_order, holding the quantity, the price and the flags that
 * the InfoOrderEntityDao queries filter and total on.
 */
package com.fensaria.a360malls.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "info_order")
data class InfoOrderEntity(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    @ColumnInfo(name = "productID") val productID: Int? = null,
    @ColumnInfo(name = "productName") val productName: String,
    @ColumnInfo(name = "productImage") var productImage: String,
    @ColumnInfo(name = "barcodeID") var barcodeID: Int,
    @ColumnInfo(name = "stockQty") var stockQty: Int,
    @ColumnInfo(name = "orderQuality") var orderQuality: Int,
    @ColumnInfo(name = "salePrice") var salePrice: Int,
    @ColumnInfo(name = "isColor") var isColor: Int,
    @ColumnInfo(name = "isSize") var isSize: Int,
    @ColumnInfo(name = "color") var color: String,
    @ColumnInfo(name = "size") var size: String,
    @ColumnInfo(name = "isDeliveryFree") var isDeliveryFree: Boolean,
    @ColumnInfo(name = "isFresh") var isFresh: Boolean,
    @ColumnInfo(name = "isErkeCounting") var isErkeCounting: Boolean,
    @ColumnInfo(name = "isFoc") var isErkeFoc: Boolean,
    @ColumnInfo(name = "createdDate") var createdDate: String
)
