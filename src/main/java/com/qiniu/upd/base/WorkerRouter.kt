/*
 * Holds the worker page route string, which resolves to "/worker/workerPage".
 */
package com.qiniu.upd.base

object WorkerRouter {
    private const val rootPath = "/worker"

    object WorkerPage{
        const val path ="$rootPath/workerPage"
    }
}
