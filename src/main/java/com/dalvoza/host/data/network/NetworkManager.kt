/*
 * A lazily created singleton that builds the Retrofit client once and hands out its HSYService
 * proxy through getInstance().getApi(). Because the base URL is fixed when the client is built,
 * tests point calls elsewhere with RetrofitUrlManager.putDomain rather than by rebuilding the
 * client.
 */
package com.dalvoza.host.data.network

import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.data.network.api.HSYService
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The HSY API; the Domain-Name header of each call picks its base through RetrofitUrlManager.
 */
class NetworkManager private constructor() {
    private val api: HSYService = Retrofit.Builder()
        .baseUrl(Api.APP_HSY_DOMAIN)
        .client(RetrofitUrlManager.getInstance().with(OkHttpClient.Builder()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(HSYService::class.java)

    fun getApi(): HSYService = api

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val manager by lazy { NetworkManager() }

        fun getInstance(): NetworkManager = manager
    }
}
