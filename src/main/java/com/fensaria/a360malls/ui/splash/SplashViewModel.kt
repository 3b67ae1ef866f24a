/*
 * Wraps two Retrofit calls for the splash screen, one fetching the app version and one posting the
 * device token with its platform. Both run as RxJava streams on the io scheduler and hand results
 * or errors to the caller's lambdas on the Android main thread. Every subscription is held in one
 * CompositeDisposable, which onCleared clears.
 */
package com.fensaria.a360malls.ui.splash

import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.ApiPostInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.model.dao.InfoProductEntityDao

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SplashViewModel(private val productEntityDao: InfoProductEntityDao) : BaseViewModel() {
    private var apiGetInterface: ApiGetInterface = RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)
    private var compositeDisposable = CompositeDisposable()
    private var apiPostInterface: ApiPostInterface = RetrofitApiClient.getClient(context).create(ApiPostInterface::class.java)


    /**
     * The subscription goes into compositeDisposable so onCleared can cancel a request still in
     * flight.
     */
    fun getAppVersion(onSuccess: (result: ResultResponse) -> Unit, onFailed: (error: Throwable) -> Unit) {
        compositeDisposable.add(apiGetInterface.getAppVersion().observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()).subscribe({ onSuccess(it) }) { onFailed(it) })
    }

    fun sendToken(token: String, platform: String,
                         onSuccess: (result: ResultResponse) -> Unit,
                         onFailed: (error: Throwable) -> Unit) {
        // The platform string is sent as given; SplashActivity passes "ANDROID".
        compositeDisposable.add(apiPostInterface.onSendToken(token, platform)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ onSuccess(it) }) { onFailed(it) })
    }

    /**
     * Disposing the pending calls keeps their callbacks from reaching an activity that has already
     * finished; clear, unlike dispose, leaves the container usable for later calls.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
