/*
 * Applies the header and more-menu layout that the web page sends as JSON to views held by
 * MainActivity. The header part shows or hides the title bar, back and home buttons, and stores
 * the back and home links on the activity. The more part shows or hides the share and settings
 * entries and binds the share click listeners with the page callback. Every step runs in order
 * inside one try, so a JSONException from a missing key skips the rest while earlier view changes
 * stay.
 */
package com.icbc.axa.framework.activity

import android.text.TextUtils
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.mivinia.common_module.utils.MLog
import org.json.JSONException
import org.json.JSONObject

class LayoutHeaderHandler(val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        // 头部标题按钮
        MLog.e("NativejsbridgeMethodTag","layoutHeader_data:$data")
        val option: JSONObject
        try {
            option = JSONObject(data)
            // headerShow, back and close are all required here; getBoolean or getJSONObject throws
            // if one is absent.
            if (option.getBoolean("headerShow")) {
                activity.rlTitle!!.visibility = View.VISIBLE
                if (option.getJSONObject("back").getBoolean("show")) {
                    activity.rlGoback!!.visibility = View.VISIBLE
                } else {
                    activity.rlGoback!!.visibility = View.GONE
                }
                if (option.getJSONObject("close").getBoolean("show")) {
                    activity.rlHome!!.visibility = View.VISIBLE
                } else {
                    activity.rlHome!!.visibility = View.GONE
                }
                // rlClose ends up hidden whichever way close.show is set.
                if (option.getJSONObject("close").getBoolean("show")) {
                    activity.rlClose!!.visibility = View.GONE
                } else {
                    activity.rlClose!!.visibility = View.GONE
                }
                val backData = option.getJSONObject("back").toString()
                // The key is found by searching the object's JSON text for "link". A non-empty
                // link turns off the default back handling and is stored; otherwise the default is
                // restored and the link cleared.
                if (backData.contains("link")) {
                    val backLink = option.getJSONObject("back").getString("link")
                    if (!TextUtils.isEmpty(backLink)) {
                        activity.isDefaultBackEvent = false
                        activity.backLink = backLink
                    } else {
                        activity.isDefaultBackEvent = true
                        activity.backLink = ""
                    }
                } else {
                    activity.isDefaultBackEvent = true
                    activity.backLink = ""
                }

                val homeData = option.getJSONObject("close").toString()
                // Unlike the back link, an empty or missing close link leaves any earlier homeLink
                // on the activity unchanged.
                if (homeData.contains("link")) {
                    val homeLink = option.getJSONObject("close").getString("link")
                    if (!TextUtils.isEmpty(homeLink)) {
                        activity.homeLink = homeLink
                    }
                }
            } else {
                // With the header hidden, every stored link is cleared and back returns to its
                // default handling.
                activity.rlTitle!!.visibility = View.GONE
                activity.isDefaultBackEvent = true
                activity.backLink = ""
                activity.homeLink = ""
                activity.closeLink = ""
            }


            // 头部更多按钮
            val more = option.getJSONObject("more")
            // more is required even when the header is hidden; if it is missing, the call throws
            // and the menu stays as it was.
            if (more.toString().contains("share")) {
                val share = more.getJSONObject("share")
                if (share.getBoolean("show")) {
                    // channel selects the share targets: 0 shows both, 1 friend only, 2 timeline
                    // only. A missing key gives -1, which hides both, as does any other value.
                    val channel = share.optInt("channel", -1)
                    when (channel) {
                        0 -> {
                            activity.layoutMenuShareFriend!!.visibility = View.VISIBLE
                            activity.layoutMenuShareTimeline!!.visibility = View.VISIBLE
                        }
                        1 -> {
                            activity.layoutMenuShareFriend!!.visibility = View.VISIBLE
                            activity.layoutMenuShareTimeline!!.visibility = View.GONE
                        }
                        2 -> {
                            activity.layoutMenuShareFriend!!.visibility = View.GONE
                            activity.layoutMenuShareTimeline!!.visibility = View.VISIBLE
                        }
                        else -> {
                            activity.layoutMenuShareFriend!!.visibility = View.GONE
                            activity.layoutMenuShareTimeline!!.visibility = View.GONE
                        }
                    }

                    // The listeners are rebound on every call, so clicks use the latest share
                    // object and callback.
                    activity.layoutMenuShareFriend!!.setOnClickListener(ShareFriendClickListener(this,share,function))

                    activity.layoutMenuShareTimeline!!.setOnClickListener(ShareTimelineClickListener(this,share,function))
                } else {
                    activity.layoutMenuShareFriend!!.visibility = View.GONE
                    activity.layoutMenuShareTimeline!!.visibility = View.GONE
                }
            } else {
                activity.layoutMenuShareFriend!!.visibility = View.GONE
                activity.layoutMenuShareTimeline!!.visibility = View.GONE
                // The share container itself is hidden only when more has no share entry.
                activity.layoutMenuShare!!.visibility = View.GONE
            }

            if (more.toString().contains("setting")) {
                val showSetting = more.getJSONObject("setting").getBoolean("show")
                activity.layoutMenuSetting!!.visibility = if (showSetting) View.VISIBLE else View.GONE
            } else {
                activity.layoutMenuSetting!!.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
