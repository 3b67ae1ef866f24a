/*
 * Loads the promotion list from the REST service and exposes the database handle that
 * PromotionFragment reads order counts from. Each request's subscription goes into one disposable
 * container, which is cleared with the ViewModel.
 */
package com.fensaria.a360malls.ui.promotion

import com.fensaria.a360malls.api.response.PromotionResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.storage.AppDatabase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PromotionViewModel(val dao: AppDatabase) : BaseViewModel() {

    private var apiGetInterface: ApiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun getPromotion(onSuccess: (PromotionResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        // The network call runs on an IO thread and the callbacks run on the main thread. Clearing
        // the container drops the results of any requests still in flight.
        compositeDisposable.add(apiGetInterface.getPromotion()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ onSuccess(it) }, { onFailed(it) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
