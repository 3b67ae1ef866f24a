/*
 * Declares the Retrofit GET endpoints, plus one form POST, each returning an RxJava Observable of
 * a typed response. Most methods take an optional locale query parameter whose default is read
 * from Global.locale on every call, so changing that property affects later requests without
 * callers passing it.
 */
package com.fensaria.a360malls.api.rest

import com.fensaria.a360malls.api.response.CategoryListResponse
import com.fensaria.a360malls.api.response.CheckOutRegionResponse
import com.fensaria.a360malls.api.response.HistoryDetailResponse
import com.fensaria.a360malls.api.response.HistoryListResponse
import com.fensaria.a360malls.api.response.HomeListResponse
import com.fensaria.a360malls.api.response.ProductDetailResponse
import com.fensaria.a360malls.api.response.ProductListResponse
import com.fensaria.a360malls.api.response.PromotionResponse
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.response.TimeListResponse
import com.fensaria.a360malls.common.Global

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiGetInterface {

    @GET("get-home")
    fun getHomeList(@Query("locale") locale: String? = Global.locale): Observable<HomeListResponse>

    @GET("get-product-list")
    fun getProductList(
        @Query("id") id: Int,
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("locale") locale: String? = Global.locale,
        @Query("keywords") keywords: String
    ): Observable<ProductListResponse>

    @GET("get-product-detail")
    fun getProductDetail(
        @Query("id") id: Int,
        @Query("locale") locale: String? = Global.locale
    ): Observable<ProductDetailResponse>

    @GET("get-orders-detail")
    fun getOrderHistoryDetail(
        @Query("order_id") orderID: Int,
        @Query("locale") locale: String? = Global.locale
    ): Observable<HistoryDetailResponse>

    @GET("get-orders-history")
    fun getOrderHistoryList(
        @Query("user_id") userID: Int,
        @Query("status") status: String,
        @Query("locale") locale: String? = Global.locale
    ): Observable<HistoryListResponse>

    @GET("get-category-list")
    fun getCategoryList(@Query("locale") locale: String? = Global.locale): Observable<CategoryListResponse>

    @GET("get-promotion-list")
    fun getPromotion(@Query("locale") locale: String? = Global.locale): Observable<PromotionResponse>

    @GET("get-search-product-list")
    fun getSearchData(): Observable<ResultResponse>

    @GET("get-order-delivery-time")
    fun getTimeList(
        @Query("is_fresh") isFresh: Int,
        @Query("locale") locale: String? = Global.locale
    ): Observable<TimeListResponse>

    @GET("get-delivery-info")
    fun getDeliveryInfo(
        @Query("user_id") userID: Int,
        @Query("is_erke") isErke: Int,
        @Query("is_fresh") isFresh: Int,
        @Query("subtotal") subTotal: Int,
        @Query("locale") locale: String? = Global.locale
    ): Observable<CheckOutRegionResponse>

    @GET("get-app-version")
    fun getAppVersion(): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("get-otp-code")
    fun getOTPCode(
        @Field("name") userName: String,
        @Field("phone") phoneNo: String,
        @Field("register_by") register_by: String,
        @Field("status") status: String,
        @Query("locale") locale: String? = Global.locale
    ): Observable<ResultResponse>

}
