/*
 * Room access for info_product, a local list of product names that can be searched by substring,
 * wiped with deleteAll and refilled with insert.
 */
package com.fensaria.a360malls.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.fensaria.a360malls.model.entity.InfoProductEntity

@Dao
interface InfoProductEntityDao {

    @Query("SELECT * FROM info_product")
    fun getAll(): List<InfoProductEntity>

    @Transaction
    @Query("SELECT * FROM info_product WHERE product_name LIKE '%' || :search || '%'")
    fun getAllProduct(search: String): List<InfoProductEntity>

    /**
     * Returns one row with no ordering, read for its created_time, which the InfoProductEntity
     * constructor stamps on each row.
     */
    @Transaction
    @Query("SELECT * FROM info_product LIMIT 1")
    fun getDateTime(): InfoProductEntity

    @Query("DELETE FROM info_product")
    fun deleteAll()

    @Insert
    fun insert(infoProduct: List<InfoProductEntity>)

    @Insert
    fun insert(infoProduct: InfoProductEntity)

}
