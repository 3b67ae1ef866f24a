/*
 * Room entity for a cached product name, with a constructor that builds it from an InfoProduct and
 * a timestamp string.
 */
package com.fensaria.a360malls.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fensaria.a360malls.model.InfoProduct

@Entity(tableName = "info_product")
data class InfoProductEntity(
    @PrimaryKey val productID: Int? = null,
    @ColumnInfo(name = "product_name") val productName: String,
    @ColumnInfo(name = "created_time") val createdTime: String
) {
    /**
     * Throws when the source product name is null, because the !! assertion runs before the row is
     * built.
     */
    constructor(info: InfoProduct, dateTime: String) : this(info.id, info.productName!!, dateTime)

}
