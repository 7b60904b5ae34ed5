/*
 * A Retrofit endpoint that fetches update configuration for one node. nodeID fills the path,
 * devType is fixed in the query, and callers must invoke it from a coroutine.
 */
package com.qiniu.upd.bzcomp_updater

import com.qiniu.upd.base.http.ant.NoGenericFilter
import com.qiniu.upd.core.model.JarvisUpdConf
import retrofit2.http.GET
import retrofit2.http.Path

interface UpdateService {
    @NoGenericFilter
    @GET("/v1/jarvisconf/{nodeID}?devType=droid.A")
    suspend fun getJarvisUpdConf(@Path("nodeID") nodeID: String): JarvisUpdConf?
}
