package com.icbc.axa.framework.activity

internal class MainActivityRegisterMethodInlinedRunLambda11x1(private val owner: LoginResultHandler): Runnable{

    override fun run() {
        owner.activity.bridgeWebView!!.clearHistory()
    }
}
