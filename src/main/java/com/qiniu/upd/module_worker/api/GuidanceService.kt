/*
 * Declares one Retrofit suspend call that posts the node ID, channel, OS version and app version
 * as form fields to /v1/appguidance, and returns the guidance window data as a WindowBean.
 */
package com.qiniu.upd.module_worker.api

import com.qiniu.upd.base.http.ant.NoGenericFilter
import com.qiniu.upd.module_worker.guidance.WindowBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface GuidanceService {
    @FormUrlEncoded
    @NoGenericFilter
    @Headers("headerForm2Json: true", "SignRequired: true")
    @POST("/v1/appguidance")
    suspend fun claimAppGuidance(
        @Field("nodeId") nodeId: String,
        @Field("channelName") channelName: String,
        @Field("osVersion") os: String,
        @Field("appVersion") version: String
    ): WindowBean
}
