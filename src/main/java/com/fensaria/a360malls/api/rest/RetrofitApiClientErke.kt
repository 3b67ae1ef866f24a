package com.fensaria.a360malls.api.rest

import android.content.Context
import com.fensaria.a360malls.R
import retrofit2.Retrofit

/**
 * The membership service (FindMemberbyCardNo); its base URL is the setting R.string.base_url_erke.
 */
object RetrofitApiClientErke {
    private var retrofit: Retrofit? = null

    fun getClient(context: Context): Retrofit =
        retrofit ?: RetrofitApiClient.build(context.getString(R.string.base_url_erke)).also { retrofit = it }
}
