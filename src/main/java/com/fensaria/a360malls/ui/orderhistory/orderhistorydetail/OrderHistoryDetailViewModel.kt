/*
 * Runs the order detail fetch and the cancel-order post through Retrofit Rx interfaces, handing
 * each result or error to the caller's callbacks. Both methods follow one pattern: the request
 * runs on the IO scheduler, its callbacks run on the main thread, and its subscription joins a
 * shared CompositeDisposable that onCleared empties.
 */
package com.fensaria.a360malls.ui.orderhistory.orderhistorydetail

import com.fensaria.a360malls.api.response.HistoryDetailResponse
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.InfoCancelOrder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OrderHistoryDetailViewModel : BaseViewModel() {

    private val apiGetInterface: ApiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private val apiPostInterface: ApiPostInterface = RetrofitApiClient.getClient(context).create(ApiPostInterface::class.java)
    private val compositeDisposable = CompositeDisposable()

    fun getOrderHistoryDetail(orderID: Int, onSuccess: (data: HistoryDetailResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        // subscribeOn applies to the upstream wherever it sits in the chain, so the request still
        // runs on IO while onSuccess and onFailed run on the main thread.
        compositeDisposable.add(
                apiGetInterface.getOrderHistoryDetail(orderID)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { onSuccess(it) },
                                { onFailed(it) }
                        )
        )
    }

    fun cancelOrder(info: InfoCancelOrder, onSuccess: (data: ResultResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(
                apiPostInterface.cancelOrder(info)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { onSuccess(it) },
                                { onFailed(it) }
                        )
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every request still in flight, so neither callback fires after the ViewModel is
        // cleared.
        compositeDisposable.clear()
    }
}
