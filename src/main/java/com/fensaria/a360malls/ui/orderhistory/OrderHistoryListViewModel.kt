/*
 * Fetches a user's order history for one status through the Retrofit GET interface and passes
 * either the response or the error to callbacks supplied by the caller. Each request's
 * subscription goes into one CompositeDisposable, which is cleared when the view model is cleared,
 * so no callbacks run after that.
 */
package com.fensaria.a360malls.ui.orderhistory

import com.fensaria.a360malls.api.response.HistoryListResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OrderHistoryListViewModel : BaseViewModel() {
    /**
     * Built once for each view model, using the context provided by the base class.
     */
    private val apiGetInterface: ApiGetInterface =
        RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private val compositeDisposable = CompositeDisposable()


    fun getOrderHistoryList(
        userID: Int,
        status: String,
        onSuccess: (HistoryListResponse) -> Unit, onFailed: (Throwable) -> Unit,
    ) {
        // The request runs on an IO thread and both callbacks run on the main thread, so they can
        // safely update views.
        compositeDisposable.add(apiGetInterface.getOrderHistoryList(userID, status)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({
                onSuccess(it)
            }, {
                onFailed(it)
            }))
    }


    override fun onCleared() {
        super.onCleared()
        // clear disposes pending requests but leaves the container usable.
        compositeDisposable.clear()
    }
}
