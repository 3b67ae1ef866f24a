/*
 * Represents one product as Gson parses it from a JSON response, with @SerializedName linking each
 * key to a property whose Kotlin name may differ (sku_image becomes imgProduct, icon becomes
 * category_icon). Prices come in two forms: the amount keys are strings and the price keys are
 * integers. Most properties are nullable and default to null, so a missing key leaves null.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor, which Gson uses;
 * defaults such as false, 0 and " Ks" then stay when keys are absent. The unannotated vars
 * orderQty, itemOrderCount and isOrder are mutable and count in the generated equals and hashCode,
 * so changing them changes equality.
 */
data class InfoProduct(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("icon")
    val category_icon: String? = null,

    @SerializedName("main_category_name")
    val main_category_name: String? = null,

    @SerializedName("category_name")
    val categoryName: String? = null,

    @SerializedName("slide_icon")
    val slide_icon: String? = null,

    @SerializedName("sku_image")
    val imgProduct: String? = null,

    @SerializedName("product_name")
    val productName: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("brand_name")
    val brandName: String? = null,

    @SerializedName("barcode_id")
    val barcodeID: Int? = null,

    @SerializedName("quantity")
    val quantity: Int? = null,

    @SerializedName("original_amount")
    val originalAmount: String? = null,

    @SerializedName("original_price")
    val originalPrice: Int? = null,

    @SerializedName("sale_amount")
    val saleAmount : String? = null,

    @SerializedName("sale_price")
    val salesPrice: Int? = null,

    @SerializedName("sku_images")
    val imageList: List<String>? = null,

    @SerializedName("detail_images")
    val detailImageList : List<String>? = null,

    @SerializedName("colorlist")
    val infoColorList: List<InfoColor>? = null,

    @SerializedName("sizelist")
    val infoSizeList: List<InfoSize>? = null,

    @SerializedName("is_size")
    val isSize:Int?=null,

    @SerializedName("is_color")
    val isColor:Int? =null,

    @SerializedName("direct_addtocart")
    val directAddToCart:Int? =null,

    @SerializedName("is_delivery_free")
    val isDeliveryFree:Boolean?=null,

    @SerializedName("is_buy_all_cities")
    val isBuyAllCities: Boolean? =null,

    @SerializedName("is_refilling")
    val isRefilling: Boolean? =null,

    @SerializedName("is_fresh")
    val isFresh: Boolean? =null,

    @SerializedName("is_erke_counting")
    val isErkeCounting: Boolean =false,

    @SerializedName("is_erke_foc")
    val isErkeFoc: Boolean =false,

    @SerializedName("canbuy_cities")
    val infoCanByCity:List<InfoCanByCity>? =null,

    var orderQty : Int = 0,
    var itemOrderCount :Int =0,
    var isOrder: Boolean = false,

    val currencyEng :String = " Ks"
)
