/*
 * Clears the owner activity's bridge web view history; throws if the view is null.
 */
package com.icbc.axa.framework.activity

internal class LoginDelayedRunnable(private val owner: LoginResultHandler): Runnable{

    override fun run() {
        owner.activity.bridgeWebView!!.clearHistory()
    }
}
