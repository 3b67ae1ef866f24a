/*
 * Fetches the category list through Retrofit with RxJava and gives the fragment access to the
 * database. Requests run on the io scheduler and deliver their results on the main thread.
 * Subscriptions are collected in a CompositeDisposable, which is cleared in onCleared so no
 * callback fires after the view model ends.
 */
package com.fensaria.a360malls.ui.category

import com.fensaria.a360malls.api.response.CategoryListResponse
import com.fensaria.a360malls.api.rest.ApiGetInterface
import com.fensaria.a360malls.api.rest.RetrofitApiClient
import com.fensaria.a360malls.base.BaseViewModel
import com.fensaria.a360malls.storage.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CategoryViewModel(
    private val dao: AppDatabase
) : BaseViewModel() {

    /**
     * The client is built once, at construction, from the context supplied by BaseViewModel.
     */
    private var apiGetInterface: ApiGetInterface =
        RetrofitApiClient.getClient(context).create(ApiGetInterface::class.java)

    private var compositeDisposable = CompositeDisposable()

    /**
     * The fragment reads the order count from this database directly.
     */
    fun getDao(): AppDatabase {
        return dao
    }

    fun getCategoryList(onSuccess: (CategoryListResponse) -> Unit, onFailed: (Throwable) -> Unit) {
        compositeDisposable.add(
            apiGetInterface.getCategoryList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ onSuccess(it) }, { onFailed(it) })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes any request still in flight, so its callbacks never reach a finished
        // fragment.
        compositeDisposable.clear()
    }

}
