/*
 * Declares the Retrofit endpoints for a node's app-clone feature. One GET reads the node's clone
 * configuration as SupportMulti, and one DELETE reports that the clone was removed. Both are
 * suspend calls that carry the SignRequired header and NoGenericFilter.
 */
package com.qiniu.upd.module_worker.api

import com.qiniu.upd.base.http.ant.NoGenericFilter
import com.qiniu.upd.module_worker.appclone.SupportMulti
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface AppCloneApi {
    /**
     * 查询节点 APP 多开配置
     *
     * @param nodeId 节点 ID
     */
    @NoGenericFilter
    @Headers("SignRequired: true")
    @GET("/v1/nodes/{nodeID}/minibox")
    suspend fun appCloneConfig(
        @Path("nodeID") nodeId: String
    ): SupportMulti


    /**
     * 上报 APP 多开删除成功
     *
     */
    @NoGenericFilter
    @Headers("SignRequired: true", "Content-Type:application/json; charset=utf-8")
    @DELETE("/v1/nodes/{nodeID}/multiapp")
    suspend fun reportDelete(
        @Path("nodeID") nodeId: String
    ): Any
}
