/*
 * Declares a Retrofit endpoint that posts a map of query parameters to fetch version data wrapped
 * in a base entity, tagged with a domain-name header.
 */
package com.dalvoza.host.data.network.api

import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface HSYService {
    @Headers("Domain-Name: " + Api.HSY_DOMAIN_NAME)
    @POST("/AppApi/Update/GetVersion")
    fun GetVersion(@QueryMap map: Map<String, String>): Call<BaseEntity<VersionEntity>>

}
