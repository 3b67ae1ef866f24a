/*
 * Gives the account screen the app database through the public dao property. It also builds a REST
 * interface and a disposable container when constructed.
 */
package com.fensaria.a360malls.ui.account

import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.storage.AppDatabase
import io.reactivex.disposables.CompositeDisposable

class AccountProfileViewModel(val dao: AppDatabase): BaseViewModel() {
    private var compositeDisposable: CompositeDisposable
    private var apiGetInterface: ApiGetInterface

    override fun onCleared() {
        super.onCleared()
        // clear disposes any held subscriptions but leaves the container usable.
        compositeDisposable.clear()
    }

    init {
        // context comes from BaseViewModel.
        apiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
        compositeDisposable = CompositeDisposable()
    }
}
