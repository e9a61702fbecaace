/*
 * Does nothing with the value that window.setBirthDay returns to evaluateJavascript.
 */
package com.zaldetra.funnysdk.user.people.ui

import android.webkit.ValueCallback

/**
 * @description setBirthDay 执行结果回调，忽略返回值
 */
internal object FunnyPeopleDatePickerValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
