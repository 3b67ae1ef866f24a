/*
 * Sends a profile update on the IO scheduler and passes the response or error to the caller's
 * callbacks on the main thread. Each request's subscription is kept in a CompositeDisposable tied
 * to this ViewModel's lifetime.
 */
package com.fensaria.a360malls.ui.account.editprofile

import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EditProfileViewModel : BaseViewModel() {

    private var apiPostInterface: ApiPostInterface
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // The API interface is built once for each ViewModel instance and reused by every update.
        apiPostInterface = RetrofitApiClient.getClient(context).create(ApiPostInterface::class.java)
    }

    fun onUpdateProfile(
        userID: Int,
        phone: String,
        name: String,
        address: String,
        email: String,
        onSuccess: (ResultResponse) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // The API method takes email first and userID last, which differs from this method's
        // parameter order.
        compositeDisposable.add(
            apiPostInterface.onUpdateProfile(email,
                phone,
                name,
                address,
                userID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    onSuccess(it)
                }, {
                    onFailed(it)
                })
        )
    }

    /**
     * Clearing disposes any pending request, so a late response never reaches onSuccess or
     * onFailed after the screen is gone.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

}
