/*
 * Pairs two private strings, readable only through the explicit getters below.
 */
package com.zaldetra.funnysdk.unitywrapper.model

data class GlobalEventForUnity(
    private val mark: String, // 标识事件类型
    private val value: String // 标识事件的具体值
) {

    fun getMark(): String = mark

    fun getValue(): String = value
}
