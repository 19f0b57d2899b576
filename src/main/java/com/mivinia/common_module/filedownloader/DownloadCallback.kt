/*
 * Download results: success carries a message and the saved path, failure only a message.
 */
package com.mivinia.common_module.filedownloader

interface DownloadCallback {
    fun onSuccess(msg: String, filePath: String)
    fun onFail(msg: String)
}
