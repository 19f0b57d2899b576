package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction

internal object MainActivityOnPauseClosure1x1 : CallBackFunction{
    override fun onCallBack(data: String?) {}
}
