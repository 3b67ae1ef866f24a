/*
 * Fetches one page of products for an id, type and search keyword through the REST interface and
 * returns the result or error through the caller's callbacks. Each request is tracked in a
 * CompositeDisposable that is cleared when the view model is cleared.
 */
package com.fensaria.a360malls.ui.product

import com.fensaria.a360malls.api.response.ProductListResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductViewModel(val orderEntityDao: InfoOrderEntityDao) : BaseViewModel() {
    private var apiGetInterface: ApiGetInterface
    private var compositeDisposable: CompositeDisposable

    init {
        apiGetInterface =
            RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
        compositeDisposable = CompositeDisposable()
    }

    // get product
    fun getProductList(
        page: Int,
        id: Int,
        type: String,
        searchKey: String,
        onSuccess: (ProductListResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(apiGetInterface.getProductList(
            id, type, page, keywords = searchKey
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                onSuccess.invoke(it)
            }, {
                onFailed.invoke(it)
            })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so their callbacks do not run after the screen that owns this
        // view model is gone.
        compositeDisposable.clear()
    }
}
