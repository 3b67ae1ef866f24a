/*
 * Supplies the cart screen with its order data: synchronous reads of the saved order rows and the
 * sale price total from the database DAO, plus a network check of the checkout order. The check
 * runs as an RxJava subscription held in a CompositeDisposable, which onCleared clears when the
 * ViewModel ends.
 */
package com.fensaria.a360malls.ui.cart

import com.fensaria.a360malls.api.response.CheckOrderProductResponse
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.storage.AppDatabase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CartListViewModel constructor(val dao: AppDatabase) : BaseViewModel() {

    private var infoOrderList: List<InfoOrderEntity>? = null
    private var infoProductOrderList: List<InfoProductOrder>? = null
    private var salePriceTotal: Int? = null

    private val apiPostInterface: ApiPostInterface = RetrofitApiClient.getClient(BaseViewModel.context).create(ApiPostInterface::class.java)
    private val compositeDisposable = CompositeDisposable()

    //Order
    fun checkProductOrder(info: InfoCheckOutOrder, onSuccess: (info: CheckOrderProductResponse) -> Unit, onFailed: (throwable: Throwable) -> Unit) {
        // The request is subscribed on the io scheduler, and its result or error is delivered on
        // the main thread so that both callbacks can touch views.
        compositeDisposable.add(
                apiPostInterface.checkProductOrder(info)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> onSuccess(result) },
                                { throwable -> onFailed(throwable) }
                        ))

    }

    fun getInfoProductOrderList(): List<InfoProductOrder> {
        // The DAO query runs on the calling thread, each stored row is wrapped in an
        // InfoProductOrder, and the list is kept in a field before it is returned.
        infoProductOrderList = dao.orderEntityDao().getAll().map {
            InfoProductOrder(it)
        }
        return infoProductOrderList!!
    }

    fun getAllOrder(): List<InfoOrderEntity> {
        infoOrderList = dao.orderEntityDao().getAll()
        return infoOrderList!!
    }

    fun getSalePriceTotal(): Int? {
        // The DAO result is passed back as a nullable Int, so callers must handle a null total.
        salePriceTotal = dao.orderEntityDao().getSalePriceTotal()
        return salePriceTotal
    }

    override fun onCleared() {
        super.onCleared()
        // This drops any pending checks so that their callbacks no longer run after the ViewModel
        // is cleared.
        compositeDisposable.clear()
    }
}
