package com.fensaria.a360malls.api.rest

import android.content.Context
import com.fensaria.a360malls.R
import retrofit2.Retrofit

/**
 * The KBZPay gateway (precreate, queryorder); its base URL is the setting R.string.base_url_kbz.
 */
object RetrofitApiClientKBZ {
    private var retrofit: Retrofit? = null

    fun getClient(context: Context): Retrofit =
        retrofit ?: RetrofitApiClient.build(context.getString(R.string.base_url_kbz)).also { retrofit = it }
}
