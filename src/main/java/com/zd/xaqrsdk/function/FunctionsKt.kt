/*
 * Names the Java facade class FunctionsKt and aliases one-argument lambdas as Function.
 */
@file:JvmName("FunctionsKt")

package com.zd.xaqrsdk.function

typealias Function<T, R> = (T) -> R
