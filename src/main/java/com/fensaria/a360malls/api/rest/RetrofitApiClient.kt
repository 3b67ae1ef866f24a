package com.fensaria.a360malls.api.rest

import android.content.Context
import com.fensaria.a360malls.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shop's server; its base URL is the setting R.string.base_url.
 */
object RetrofitApiClient {
    private var retrofit: Retrofit? = null

    fun getClient(context: Context): Retrofit =
        retrofit ?: build(context.getString(R.string.base_url)).also { retrofit = it }

    /**
     * Gson for the bodies, RxJava2 for the calls; the base URL ends in "/".
     */
    internal fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
