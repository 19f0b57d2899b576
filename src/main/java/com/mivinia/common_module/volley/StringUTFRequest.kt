/*
 * A Volley StringRequest that always decodes the body as UTF-8, ignoring the Content-Type charset
 * that StringRequest would use and its ISO-8859-1 fallback.
 */
package com.mivinia.common_module.volley

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest

/**
 * 描述: 返回内容按UTF-8解析的StringRequest
 */
open class StringUTFRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        val parsed = String(response.data, Charsets.UTF_8)
        // Cache headers are still parsed from the response, so caching behaves as in
        // StringRequest.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
    }
}
