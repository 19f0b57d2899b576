/*
 * Lets the user pick one of three map apps that is installed and opens it with a driving route
 * from the current place to a store. normalMapFlow checks three fixed package names and fills two
 * lists, display names and packages, in the same order. The dialog's item index picks from both
 * lists. openMap then builds a deep-link URI in the chosen app's own scheme and sends an
 * ACTION_VIEW intent bound to that package.
 */
package com.icbc.axa.framework.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils.isAppInstalled
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 描述: 选择已安装的地图应用，从当前位置导航到门店（坐标为gcj02）
 */
class AmapAlertUtils {
    companion object {
        private const val AMAP_PACKAGE = "com.autonavi.minimap"
        private const val BAIDU_PACKAGE = "com.baidu.BaiduMap"
        private const val TENCENT_PACKAGE = "com.tencent.map"

        /**
         * 弹出地图选择框，选中后打开对应地图导航
         * @param curLng 当前经度
         * @param curLat 当前纬度
         * @param curAddress 当前地址
         * @param lng 门店经度
         * @param lat 门店纬度
         * @param storeAddress 门店地址
         */
        @JvmStatic
        fun normalMapFlow(
            activity: Activity,
            curLng: String, curLat: String, curAddress: String,
            lng: String, lat: String, storeAddress: String
        ) {
            // Each install check adds to both lists, so names and packages stay aligned and the
            // dialog position maps straight to a package; with only Baidu and Tencent installed,
            // which = 1 selects the Tencent package.
            val names = ArrayList<String>()
            val packages = ArrayList<String>()
            if (isAppInstalled(AMAP_PACKAGE)) {
                names.add("高德地图")
                packages.add(AMAP_PACKAGE)
            }
            if (isAppInstalled(BAIDU_PACKAGE)) {
                names.add("百度地图")
                packages.add(BAIDU_PACKAGE)
            }
            if (isAppInstalled(TENCENT_PACKAGE)) {
                names.add("腾讯地图")
                packages.add(TENCENT_PACKAGE)
            }
            // With none of the three apps installed, no dialog appears and only a toast is shown.
            if (packages.isEmpty()) {
                Toast.makeText(activity, "您尚未安装地图应用", Toast.LENGTH_SHORT).show()
                return
            }
            AlertDialog.Builder(activity)
                .setTitle("请选择地图")
                .setItems(names.toTypedArray()) { dialog, which ->
                    openMap(activity, packages[which], curLng, curLat, curAddress, lng, lat, storeAddress)
                    // Reports the item click to the Sensors Data auto-track helper after the map
                    // app launch has been attempted.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
                .setNegativeButton("取消", null)
                .show()
        }

        private fun openMap(
            activity: Activity, packageName: String,
            curLng: String, curLat: String, curAddress: String,
            lng: String, lat: String, storeAddress: String
        ) {
            // Only the two addresses are URI-encoded because they go into query values;
            // coordinates are inserted unchanged, and every scheme below puts latitude before
            // longitude.
            val from = Uri.encode(curAddress)
            val to = Uri.encode(storeAddress)
            val uri = when (packageName) {
                AMAP_PACKAGE -> "amapuri://route/plan/?sourceApplication=" + Uri.encode(activity.packageName) +
                        "&slat=$curLat&slon=$curLng&sname=$from&dlat=$lat&dlon=$lng&dname=$to&dev=0&t=0"
                BAIDU_PACKAGE -> "baidumap://map/direction?origin=latlng:$curLat,$curLng|name:$from" +
                        "&destination=latlng:$lat,$lng|name:$to&coord_type=gcj02&mode=driving" +
                        "&src=andr." + activity.packageName
                else -> "qqmap://map/routeplan?type=drive&from=$from&fromcoord=$curLat,$curLng" +
                        "&to=$to&tocoord=$lat,$lng&referer=" + activity.packageName
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Binding the intent to the chosen package keeps any other app for the same scheme
            // from receiving it; if that package cannot handle the URI, startActivity throws
            // ActivityNotFoundException and a failure toast is shown instead.
            intent.setPackage(packageName)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "打开地图失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
