/*
 * Wraps the two registration network calls, requesting an OTP code and then submitting the
 * registration, so each runs on the RxJava io scheduler and reports to the caller's callbacks on
 * the Android main thread. Both subscriptions go into one CompositeDisposable, which is cleared
 * when the ViewModel is cleared, so no callback fires after the owning screen is gone.
 */
package com.fensaria.a360malls.ui.register

import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RegistrationViewModel : BaseViewModel() {

    private var apiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private var apiPostInterface = RetrofitApiClient.getClient(context).create(ApiPostInterface::class.java)

    /**
     * Holds every request this ViewModel starts; clear() disposes them all but still accepts later
     * adds.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * Each call fires one request; onSuccess receives the ResultResponse and onFailed receives any
     * error, both on the main thread.
     */
    fun getOTPCode(userName: String, phoneNo: String, registerBy: String, status: String, onSuccess: (ResultResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(apiGetInterface.getOTPCode(userName, phoneNo, registerBy, status)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(onSuccess, onFailed))
    }

    /**
     * Follows the same threading and callback pattern as getOTPCode, sending the OTP together with
     * the registration fields.
     */
    fun onRegistration(phoneNo: String, password: String, registerBy: String, status: String, otp: String, onSuccess: (ResultResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(apiPostInterface.onRegistration(phoneNo, registerBy, password, status, otp)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(onSuccess, onFailed))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here drops pending results, so callbacks that capture the screen are not run
        // after it is destroyed.
        compositeDisposable.clear()
    }
}
