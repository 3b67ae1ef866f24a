/*
 * Sends the change-password request through the Retrofit post interface and hands the response or
 * error to the caller's callbacks. Each call's subscription goes into one CompositeDisposable,
 * which is cleared with the view model so pending requests stop calling back.
 */
package com.fensaria.a360malls.ui.account.changepassword

import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ChangePasswordViewModel : BaseViewModel() {
    private val apiPostInterface = RetrofitApiClient.getClient(context).create(
        ApiPostInterface::class.java)
    private val compositeDisposable = CompositeDisposable()

    /**
     * phoneNo receives whichever contact value matches resetBy, so it holds an email when resetBy
     * is "email".
     */
    fun onChangePassword(
        resetBy: String,
        phoneNo: String,
        password: String,
        onSuccess: (ResultResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiPostInterface.onChangePassword(
                resetBy,
                phoneNo,
                password
            )
                .observeOn( AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ onSuccess(it) }, { onFailed(it) })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every added subscription but leaves the container usable.
        compositeDisposable.clear()
    }
}
