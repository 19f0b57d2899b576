/*
 * Handles the result of the storage permission request for the file-chooser bridge call. When
 * permission is granted, it parses the page's JSON options. For a pdf request it then opens a
 * single-file selector, and the chosen file comes back to the activity under CHOOSE_FILE_CODE
 * rather than to this class.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.zlylib.fileselectorlib.FileSelector
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject

class ChooseFilePermissionConsumer (private val handler: NewChooseFileHandler,private val data: String?,
                                    private val function: CallBackFunction) : Consumer<Boolean> {
    override fun accept(granted: Boolean?) {
        if(granted!!){
            try {
                val option = JSONObject(data)
                val fileType = option.optString("fileType")
                val limitSize = option.optInt("limitSize")
                // limitSize is stored on the activity as a float before the type check, so it is
                // updated even for non-pdf requests; optInt gives 0 when the key is absent.
                handler.activity.pdfSize = limitSize.toFloat()
                if(fileType == "pdf"){
                    // The callback is kept on the activity because the selected file arrives later
                    // through the activity, not through this method.
                    handler.activity.chooseFileCallBack = function
                    FileSelector
                            .from(handler.activity)
                            .setMaxCount(1)
                            .setFileTypes("pdf")
                            .requestCode(Constants.CHOOSE_FILE_CODE)
                            .start()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }else{
            AppUtils.failCallBack(function,handler.activity.getString(R.string.no_write_permission))
        }
    }

}
