/*
 * Fetches one product's detail from the REST service and hands either the response or the error to
 * callbacks the caller supplies. Each request's subscription is kept in one shared disposable
 * container, and that container is cleared together with the ViewModel.
 */
package com.fensaria.a360malls.ui.productdetail

import com.fensaria.a360malls.api.response.ProductDetailResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductDetailViewModel(val orderEntityDao: InfoOrderEntityDao) : BaseViewModel() {

    private var apiGetInterface: ApiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * The request runs on an IO-scheduler thread and both callbacks run on the Android main
     * thread. Once onCleared has run, a request still pending calls neither callback.
     */
    fun getProductDetail(productID: Int, onSuccess: (ProductDetailResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(apiGetInterface.getProductDetail(productID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ onSuccess(it) }, { onFailed(it) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
