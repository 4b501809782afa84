package com.tordevo.kawasaki.rideology.domain.interactors

import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts a use case with a listener of the given interface and waits (the use cases run on the
 * app's executors) for its first callback; returns the callback's name and arguments.
 */
fun <T> call(listenerType: Class<T>, start: (T) -> Unit): Pair<String, List<Any?>> {
    val latch = CountDownLatch(1)
    var result: Pair<String, List<Any?>>? = null
    val listener = Proxy.newProxyInstance(listenerType.classLoader, arrayOf(listenerType)) { proxy, method, args ->
        when (method.name) {
            "toString" -> listenerType.simpleName
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> {
                if (result == null) result = method.name to (args?.toList() ?: emptyList())
                latch.countDown()
                null
            }
        }
    }
    start(listenerType.cast(listener))
    check(latch.await(10, TimeUnit.SECONDS)) { "${listenerType.simpleName}: no callback" }
    return result!!
}
