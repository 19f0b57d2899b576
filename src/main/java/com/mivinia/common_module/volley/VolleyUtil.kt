/*
 * Enqueues any request into one app-wide Volley RequestQueue, which is built from the application
 * context on the first add.
 */
package com.mivinia.common_module.volley

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.mivinia.common_module.config.APPApplication

/**
 * 描述: 全局唯一的Volley请求队列
 */
class VolleyUtil {
    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still create only one
         * queue.
         */
        private val requestQueue: RequestQueue by lazy {
            Volley.newRequestQueue(APPApplication.getMyApplicationContext())
        }

        @JvmStatic
        fun <T> addMethod(request: Request<T>) {
            requestQueue.add(request)
        }
    }
}
