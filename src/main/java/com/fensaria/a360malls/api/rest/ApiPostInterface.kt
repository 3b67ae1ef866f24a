/*
 * Declares the Retrofit POST endpoints for checkout, coupons, stock checks, account actions and
 * payment order calls, each returning an RxJava Observable. Methods with @Body hand their object
 * to the converter configured on the Retrofit instance. @FormUrlEncoded methods send their @Field
 * arguments as form body pairs. None of these methods carries a locale parameter.
 */
package com.fensaria.a360malls.api.rest

import com.fensaria.a360malls.api.response.CheckOrderProductResponse
import com.fensaria.a360malls.api.response.ErkeMemberResponse
import com.fensaria.a360malls.api.response.KBZCreateOrderResponse
import com.fensaria.a360malls.api.response.KBZQueryOrderResponse
import com.fensaria.a360malls.api.response.LoginResponse
import com.fensaria.a360malls.api.response.RequestKBZOrder
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.model.InfoCancelOrder
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoCouponSubmit

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiPostInterface {

    @POST("checkout-orders")
    fun checkOutOrder(@Body body: InfoCheckOutOrder): Observable<ResultResponse>

    @POST("apply-coupon")
    fun getCoupon(@Body body: InfoCouponSubmit): Observable<ResultResponse>

    @POST("check-instock-items")
    fun checkProductOrder(@Body body: InfoCheckOutOrder): Observable<CheckOrderProductResponse>

    @POST("cancel-order")
    fun cancelOrder(@Body body: InfoCancelOrder): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("upload-payslip")
    fun onPaySlipUpload(
        @Field("order_id") orderID: Int,
        @Field("payslip_image") payslipImg: String?,
        @Field("payment_type") paymentType: String,
        @Field("order_type") orderType: Int
    ): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("send-notification")
    fun onSendToken(
        @Field("device_token") deviceToken: String,
        @Field("platform") platform: String
    ): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("change-password")
    fun onChangePassword(
        @Field("reset_by") resetBy: String,
        @Field("phone") phoneNo: String,
        @Field("password") password: String
    ): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("update-profile")
    fun onUpdateProfile(
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("name") userName: String,
        @Field("address") address: String,
        @Field("user_id") userID: Int
    ): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("FindMemberbyCardNo")
    fun onGetMemberCode(
        @Field("CardNo") cardNo: String
    ): Observable<ErkeMemberResponse>

    @FormUrlEncoded
    @POST("user-register")
    fun onRegistration(
        @Field("phone") phoneNo: String,
        @Field("register_by") register_by: String,
        @Field("password") password: String,
        @Field("status") status: String,
        @Field("otp") otp: String
    ): Observable<ResultResponse>

    @FormUrlEncoded
    @POST("user-login")
    fun onLogin(
        @Field("phone") phoneNo: String,
        @Field("password") password: String
    ): Observable<LoginResponse>

    @POST("precreate")
    fun createQueryOrder(
        @Body info: RequestBody
    ): Observable<KBZCreateOrderResponse>

    @POST("queryorder")
    fun checkQueryOrder(
        @Body info: RequestKBZOrder
    ): Observable<KBZQueryOrderResponse>

}
