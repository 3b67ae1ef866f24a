/*
 * Backs the checkout screen with network calls and local cart totals. Remote requests go through
 * three Retrofit clients: RetrofitApiClient for the ordinary get and post endpoints,
 * RetrofitApiClientKBZ for KBZ order creation and query, and RetrofitApiClientErke for member
 * lookup. Each request runs on the io scheduler and delivers its result or error to the caller's
 * callbacks on the main thread. Each is held in one CompositeDisposable that onCleared empties.
 * Cart reads go straight to InfoOrderEntityDao on the calling thread, and several of them cache
 * their last result in private fields.
 */
package com.fensaria.a360malls.ui.checkout

import com.fensaria.a360malls.api.response.CheckOutRegionResponse
import com.fensaria.a360malls.api.response.ErkeMemberResponse
import com.fensaria.a360malls.api.response.HistoryDetailResponse
import com.fensaria.a360malls.api.response.KBZCreateOrderResponse
import com.fensaria.a360malls.api.response.KBZQueryOrderResponse
import com.fensaria.a360malls.api.response.RequestKBZOrder
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.response.TimeListResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.api.rest.RetrofitApiClientErke
import com.fensaria.a360malls.api.rest.RetrofitApiClientKBZ
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoCouponSubmit
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao
import com.fensaria.a360malls.model.entity.InfoOrderEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

class CheckOutViewModel(val orderEntityDao: InfoOrderEntityDao) : BaseViewModel() {
    private var infoOrderList: List<InfoOrderEntity>? = null
    private var infoProductOrderList: List<InfoProductOrder>? = null
    /**
     * Shared by getSalePriceTotal, getNotFocAndPromotionTotal and getFocTotal, so it holds
     * whichever of the three ran last, including a null DAO result.
     */
    private var salePriceTotal: Int? = null
    /**
     * Built from RetrofitApiClient.getClient(context); the KBZ and Erke fields below use their own
     * client classes in the same way.
     */
    private var apiGetInterface: ApiGetInterface = RetrofitApiClient
        .getClient(context)
        .create(ApiGetInterface::class.java)
    private var apiPostInterface: ApiPostInterface = RetrofitApiClient
        .getClient(context)
        .create(ApiPostInterface::class.java)
    /**
     * Every subscription below is added here so that onCleared can dispose all of them at once.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var apiPostInterfaceKBZ: ApiPostInterface = RetrofitApiClientKBZ
        .getClient(context)
        .create(ApiPostInterface::class.java)
    private var apiPostInterfaceErke: ApiPostInterface = RetrofitApiClientErke
        .getClient(context)
        .create(ApiPostInterface::class.java)

    /**
     * subTotal is sent to the delivery endpoint as an Int alongside the isErke and isFresh flags.
     */
    fun getDeliveryInfo(
        userID: Int,
        isErke: Int,
        isFresh: Int,
        subTotal: Int,
        onSuccess: (CheckOutRegionResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // Pattern shared by every request here: subscribeOn(io) runs the call off the main thread
        // wherever it appears in the chain, and observeOn(main) lets onSuccess and onFailed touch
        // views. Errors reach onFailed instead of being thrown.
        compositeDisposable.add(
            apiGetInterface
                .getDeliveryInfo(userID, isErke, isFresh, subTotal)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    fun getCouponAmount(
        info: InfoCouponSubmit,
        onSuccess: (ResultResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterface
                .getCoupon(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    fun checkOutOrder(
        info: InfoCheckOutOrder,
        onSuccess: (ResultResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterface
                .checkOutOrder(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    fun onGetMemberCode(
        memberCode: String,
        onSuccess: (ErkeMemberResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // Goes to the Erke client, not the main API.
        compositeDisposable.add(
            apiPostInterfaceErke
                .onGetMemberCode(memberCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    /**
     * Runs the DAO query synchronously on the caller's thread and keeps the list in infoOrderList.
     */
    fun getAllOrder(): List<InfoOrderEntity> {
        return orderEntityDao.getAll().also { infoOrderList = it }
    }

    /**
     * Empties the local order table; the cached lists keep their old contents.
     */
    fun deleteAll() {
        orderEntityDao.deleteAll()
    }

    fun getInfoProductOrderList(): List<InfoProductOrder> {
        // Reads the table again rather than reusing infoOrderList, wrapping each entity in an
        // InfoProductOrder; an empty table gives an empty list.
        val list = orderEntityDao.getAll().map {
            InfoProductOrder(it)
        }
        infoProductOrderList = list
        return list
    }

    fun getSalePriceTotal(): Int? {
        return orderEntityDao.getSalePriceTotal().also { salePriceTotal = it }
    }

    fun getNotFocAndPromotionTotal(): Int? {
        return orderEntityDao.getNotFocAndPromotionTotal(true, false).also { salePriceTotal = it }
    }

    fun getFocTotal(): Int? {
        return orderEntityDao.getFocTotal(true).also { salePriceTotal = it }
    }

    fun getOrderHistoryDetail(
        orderID: Int,
        onSuccess: (HistoryDetailResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiGetInterface
                .getOrderHistoryDetail(orderID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    /**
     * playSlip may be null and is passed to the endpoint as is.
     */
    fun onPaySlipUpload(
        orderID: Int,
        playSlip: String?,
        paymentType: String,
        orderType: Int,
        onSuccess: (ResultResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterface
                .onPaySlipUpload(orderID, playSlip, paymentType, orderType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    /**
     * Takes a prebuilt RequestBody, so the caller builds the KBZ payload; checkQueryOrder below
     * takes a typed RequestKBZOrder instead.
     */
    fun createQueryOrder(
        info: RequestBody,
        onSuccess: (KBZCreateOrderResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterfaceKBZ
                .createQueryOrder(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    fun checkQueryOrder(
        info: RequestKBZOrder,
        onSuccess: (KBZQueryOrderResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterfaceKBZ
                .checkQueryOrder(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    fun getTimeList(
        isFresh: Int,
        onSuccess: (TimeListResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiGetInterface
                .getTimeList(isFresh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailed)
        )
    }

    /**
     * clear disposes all pending requests, so no callback runs after the ViewModel is cleared, and
     * the container stays usable.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
