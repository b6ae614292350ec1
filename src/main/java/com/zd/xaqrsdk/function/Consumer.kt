/*
 * A single-method callback that takes one value and returns nothing.
 */
package com.zd.xaqrsdk.function

interface Consumer<T> {

    fun accept(t: T)
}
