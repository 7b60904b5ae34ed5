package com.qiniu.droidutil

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A generic type built at run time, e.g. HttpResp<T> for a T known only as a Class.
 */
class ParameterizedTypeImpl(
    private val args: Array<Type>,
    private val raw: Type,
    private val owner: Type?
) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> = args.clone()

    override fun getRawType(): Type = raw

    override fun getOwnerType(): Type? = owner
}
