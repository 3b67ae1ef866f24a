/*
 * Gives the home fragment its order DAO and fetches the home list from the REST API. The fetch
 * reports either the response or the error through the caller's callbacks, and pending requests
 * are dropped when the view model is cleared.
 */
package com.fensaria.a360malls.ui.home

import com.fensaria.a360malls.api.response.HomeListResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HomeFragmentViewModel(val orderEntityDao: InfoOrderEntityDao) : BaseViewModel() {
    private val apiGetInterface =
        RetrofitApiClient.getClient(context)
            .create(ApiGetInterface::class.java)
    private val compositeDisposable = CompositeDisposable()


    /**
     * subscribeOn puts the request on the io scheduler wherever it sits in the chain. observeOn
     * delivers both callbacks on the main thread.
     */
    fun getHomeList(page: Int, onSuccess: (HomeListResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(
                apiGetInterface.getHomeList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer {
                            onSuccess.invoke(it)
                        }, Consumer {
                            onFailed.invoke(it)
                        })
        )
    }
    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests means no callback reaches a fragment whose view model has
        // been cleared.
        compositeDisposable.clear()
    }
}
