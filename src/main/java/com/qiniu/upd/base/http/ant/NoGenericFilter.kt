package com.qiniu.upd.base.http.ant

/**
 * Marks a Retrofit method whose answer is not wrapped in HttpResp: JsonResponseBodyConverter then
 * parses the body as the return type itself.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class NoGenericFilter
