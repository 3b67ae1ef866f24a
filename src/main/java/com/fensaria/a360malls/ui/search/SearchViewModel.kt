/*
 * Fetches the searchable product list with one GET request. The request runs on the RxJava io
 * scheduler, and the ResultResponse or the error is delivered to the caller's callbacks on the
 * Android main thread. The subscription is held in a CompositeDisposable that is cleared together
 * with the ViewModel. productEntityDao is taken in the constructor and exposed as a public
 * property.
 */
package com.fensaria.a360malls.ui.search

import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.dao.InfoProductEntityDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SearchViewModel(val productEntityDao: InfoProductEntityDao) : BaseViewModel() {

    private var apiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private var compositeDisposable = CompositeDisposable()

    fun getSearchData(onSuccess: (ResultResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(apiGetInterface.getSearchData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(onSuccess, onFailed))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops the callbacks from reaching a screen that has already finished.
        compositeDisposable.clear()
    }
}
