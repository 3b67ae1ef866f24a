/*
 * Sends login requests through a Retrofit service and returns each outcome to the caller through a
 * success or failure callback. Every subscription goes into one CompositeDisposable, and onCleared
 * clears it, so no callback runs after the model is dropped.
 */
package com.fensaria.a360malls.ui.login

import com.fensaria.a360malls.api.response.LoginResponse
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginViewModel : BaseViewModel() {

    /**
     * Built once per model from RetrofitApiClient, using the context value inherited from
     * BaseViewModel.
     */
    private var apiPostInterface: ApiPostInterface = RetrofitApiClient.getClient(context).create(ApiPostInterface::class.java)
    private var compositeDisposable = CompositeDisposable()

    fun onLogin(
        phoneNo: String,
        password: String,
        onSuccess: (LoginResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {

        // subscribeOn runs the request on the IO scheduler wherever it sits in the chain, while
        // observeOn delivers both outcomes on the main thread, so the callbacks can touch views.
        compositeDisposable.add(
            apiPostInterface.onLogin(phoneNo,password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        onSuccess(it)
                    },
                    {
                        onFailed(it)
                    }
                )
        )

    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the pending requests, so a response that arrives later reaches neither
        // callback.
        compositeDisposable.clear()
    }
}
