package com.bratatro.ehugroup.radapter

import com.bratatro.ehugroup.request.Resource
import io.reactivex.Scheduler
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts service methods declared to return Resource<X> through LiveCallAdapter (the call's body
 * is X); other return types are left to the next factory.
 */
class LiveCallAdapterFactory private constructor(private val scheduler: Scheduler?) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Resource::class.java || returnType !is ParameterizedType) return null
        return LiveCallAdapter<Any>(getParameterUpperBound(0, returnType), scheduler)
    }

    companion object {
        fun create() = LiveCallAdapterFactory(null)
    }
}
