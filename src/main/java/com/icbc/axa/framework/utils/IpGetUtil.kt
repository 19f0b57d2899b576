/*
 * Looks up the device's current IP and MAC addresses. getIPAddress prefers the WifiManager address
 * when the active network is a connected Wi-Fi network. Otherwise it scans all network interfaces
 * for an IPv4 address. The MAC comes from NetUtils, called with the global app context.
 */
package com.icbc.axa.framework.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.format.Formatter
import com.blankj.utilcode.util.Utils
import com.mivinia.common_module.utils.NetUtils
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

/**
 * 描述: 获取IP地址、MAC地址
 */
class IpGetUtil {
    companion object {

        /**
         * 获取IP地址：WiFi下取WifiManager的地址，其他网络取第一个非回环的IPv4地址
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getIPAddress(context: Context): String? {
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            // On connected Wi-Fi, formatIpAddress turns WifiManager's int address into dotted-quad
            // text; mobile data or no active network falls through to the interface scan.
            if (info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI) {
                val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                return Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
            }
            try {
                // The first non-loopback IPv4 address in interface order wins and IPv6 addresses
                // are skipped; null is returned if none is found or the interface list cannot be
                // read.
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (address in Collections.list(networkInterface.inetAddresses)) {
                        if (!address.isLoopbackAddress && address is Inet4Address) {
                            return address.hostAddress
                        }
                    }
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * 获取MAC地址：即 NetUtils.getMacAddress 所读的地址
         */
        @JvmStatic
        fun getMacAddress(): String = NetUtils.getMacAddress(Utils.getApp())
    }
}
