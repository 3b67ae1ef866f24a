/*
 * Room data access for the info_order table, whose rows are order lines keyed by barcode. Callers
 * add or replace whole rows with insert, then change quantities in place through the barcode-based
 * UPDATE queries. Totals come from the SUM queries, and rows are cleared by barcode, by the FOC
 * flag or all at once. Boolean arguments are compared against columns that Room stores as 0 and 1,
 * and most totals leave out rows whose isFresh flag is set.
 */
package com.fensaria.a360malls.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.fensaria.a360malls.model.entity.InfoOrderEntity

@Dao
interface InfoOrderEntityDao {

    @Query("SELECT * FROM info_order ORDER BY productID")
    fun getAll(): List<InfoOrderEntity>

    /**
     * Sums quantities over every row, fresh and FOC rows included.
     */
    @Query("SELECT SUM(orderQuality) FROM info_order")
    fun getOrderQuality(): Int

    @Query("SELECT SUM(orderQuality) FROM info_order WHERE isFresh = 0 AND isErkeCounting = :isErkeCounting AND isFoc = :isFoc")
    fun getBuyItemQty(isErkeCounting: Boolean, isFoc: Boolean): Int

    /**
     * Reads the quantity of one row with this barcode whatever its flags, while getProductQty
     * below looks only at fresh rows.
     */
    @Query("SELECT orderQuality FROM info_order WHERE barcodeID = :barcodeID LIMIT 1")
    fun getProductQuality(barcodeID: Int): Int

    @Query("SELECT SUM(orderQuality*salePrice) FROM info_order WHERE isFresh = 0 AND isFoc = :isFoc")
    fun getFocTotal(isFoc: Boolean): Int

    @Query("SELECT SUM(orderQuality*salePrice) FROM info_order WHERE isFresh = 0 AND isFoc = :isFoc AND isErkeCounting = :isErkeCounting")
    fun getNotFocAndPromotionTotal(isErkeCounting: Boolean, isFoc: Boolean): Int

    /**
     * Value total of the non-fresh rows: a row of quantity 2 at 500 and one of quantity 1 at 300
     * give 2*500 + 1*300 = 1300.
     */
    @Query("SELECT SUM(orderQuality*salePrice) FROM info_order WHERE isFresh = 0")
    fun getSalePriceTotal(): Int

    @Query("SELECT orderQuality FROM info_order WHERE barcodeID = :barcodeID AND isFresh == 1 LIMIT 1")
    fun getProductQty(barcodeID: Int): Int

    /**
     * Counts FOC rows with this barcode; 0 means none.
     */
    @Query("SELECT count(id) FROM info_order WHERE barcodeID = :barcodeID AND isFoc =  1 LIMIT 1")
    fun getFocSameBarcode(barcodeID: Int): Int

    @Transaction
    @Query("DELETE FROM info_order WHERE barcodeID = :barcodeID")
    fun deleteItem(barcodeID: Int)

    @Transaction
    @Query("DELETE FROM info_order WHERE isFoc = :isFoc")
    fun deleteFocProduct(isFoc: Boolean)

    @Transaction
    @Query("DELETE FROM info_order WHERE barcodeID = :barcodeID AND isFoc = :isFoc")
    fun deleteOutOfStockProduct(barcodeID: Int, isFoc: Boolean)

    /**
     * Sets the quantity rather than adding to it, and returns how many rows changed; with the
     * default salePrice, only rows priced 0 match.
     */
    @Transaction
    @Query("UPDATE info_order SET orderQuality = :orderQty WHERE barcodeID = :barcodeID AND salePrice = :salePrice AND isFoc = :isFoc")
    fun updateInStockProduct(barcodeID: Int, orderQty: Int, salePrice: Int = 0, isFoc: Boolean): Int

    /**
     * Despite the name, this only adds the quantity to an existing row of the barcode and never
     * adds a row; a result of 0 means nothing matched.
     */
    @Transaction
    @Query("UPDATE info_order SET orderQuality = orderQuality + :orderQty WHERE barcodeID = :skuID")
    fun insertOrder(skuID: Int, orderQty: Int): Int

    /**
     * Subtracts from every row that shares the barcode and returns the number of rows changed.
     */
    @Transaction
    @Query("UPDATE info_order SET orderQuality = orderQuality - :orderQty WHERE barcodeID = :barcodeID")
    fun decreaseOrder(barcodeID: Int, orderQty: Int): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(constant: InfoOrderEntity)

    /**
     * A null id makes Room generate a new row, so REPLACE only takes effect when an existing id is
     * passed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(infoOrder: InfoOrderEntity)

    @Delete
    fun delete(constant: InfoOrderEntity)

    @Query("DELETE FROM info_order")
    fun deleteAll()

}
