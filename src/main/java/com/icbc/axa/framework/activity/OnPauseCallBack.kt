/*
 * A shared bridge callback that ignores every response it receives.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction

internal object OnPauseCallBack : CallBackFunction{
    override fun onCallBack(data: String?) {}
}
