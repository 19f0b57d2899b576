/*
 * Reports the device's connection state and its Wi-Fi and hardware identifiers, read from Android
 * system services. To label the network type it checks the active network, prefers a Wi-Fi link
 * that is connected or connecting, and otherwise maps the TelephonyManager radio type to one of
 * the companion's labels. The connectivity checks read the active NetworkInfo, and the Wi-Fi name
 * and BSSID come from WifiManager. On newer releases that read waits behind a runtime
 * location-permission request. The device MAC is read by one of three strategies chosen by SDK
 * level, and the two used from M onward return an empty string on failure.
 */
package com.mivinia.common_module.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.util.Collections

/**
 * 描述: 网络相关的工具类
 */
class NetUtils {
    companion object {
        /**
         * Labels returned by getNetworkState. Callers compare against these strings, so changing a
         * value changes what they match.
         */
        val NETWORK_NONE = "none"
        val NETWORK_MOBILE = "cellular"
        val NETWORK_WIFI = "WiFi"
        val NETWORK_4G = "4G"
        val NETWORK_3G = "3G"
        val NETWORK_2G = "2G"
        val NETWORK_5G = "5G"

        /**
         * 得到当前的网络状态，如wifi、2g/3g/4g
         *
         * @param pContext contexts
         * @return 当前的网络类型的描述
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getNetworkState(pContext: Context): String {
            // Returns NETWORK_NONE when there is no connectivity service or no available active
            // network. Otherwise Wi-Fi is checked before the cellular radio, so a live Wi-Fi link
            // wins over any telephony type.
            val connectManager = pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectManager?.let {
                val info = connectManager.activeNetworkInfo
                if (info == null || !info.isAvailable) {
                    return NETWORK_NONE
                } else {
                    // Wifi
                    val state = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    if (state != null) {
                        val wifi = state.state
                        // CONNECTING also counts, so a Wi-Fi link that is still being set up is
                        // already reported as WiFi.
                        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                            return NETWORK_WIFI
                        }
                    }
                    // Mobile network
                    val telephonyManager = pContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // Reached only when Wi-Fi is neither connected nor connecting. From here the
                    // label depends only on the telephony radio type.
                    val networkType = telephonyManager.networkType
                    when (networkType) {
                        TelephonyManager.NETWORK_TYPE_GPRS // ~ 50-100 kbps
                            , TelephonyManager.NETWORK_TYPE_EDGE // ~14-64 kbps
                            , TelephonyManager.NETWORK_TYPE_CDMA // ~ 14-64 kbps
                            , TelephonyManager.NETWORK_TYPE_1xRTT // ~ 50-100 kbps
                            , TelephonyManager.NETWORK_TYPE_IDEN// ~ 25 kbps
                            -> return NETWORK_2G
                        TelephonyManager.NETWORK_TYPE_UMTS // ~ 400-7000 kbps
                            , TelephonyManager.NETWORK_TYPE_EVDO_0 // ~ 400-1700 kbps
                            , TelephonyManager.NETWORK_TYPE_EVDO_A // ~ 600-1400 kbps
                            , TelephonyManager.NETWORK_TYPE_HSDPA // ~ 2-14 Mbps
                            , TelephonyManager.NETWORK_TYPE_HSPA // ~ 700-1700 kbps
                            , TelephonyManager.NETWORK_TYPE_HSUPA // ~ 1-23 Mbps
                            , TelephonyManager.NETWORK_TYPE_EVDO_B // ~ 5 Mbps
                            , TelephonyManager.NETWORK_TYPE_EHRPD // ~ 1-2 Mbps
                            , TelephonyManager.NETWORK_TYPE_HSPAP // ~ 10-20 Mbps
                            -> return NETWORK_3G
                        TelephonyManager.NETWORK_TYPE_LTE // ~ 10+ Mbps
                            -> return NETWORK_4G
                        // NR maps to 5G. Any type not listed above, including an unknown type,
                        // falls to the else branch and is reported as 4G.
                        TelephonyManager.NETWORK_TYPE_NR // 5G
                            -> return NETWORK_5G
                        else -> return NETWORK_4G

                    }
                }
            } ?: return NETWORK_NONE
        }

        /**
         * Check if there is any connectivity
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun isNetConnected(context: Context): Boolean {
            // True only when an active network exists, reports isConnected and has a state of
            // exactly CONNECTED. A missing connectivity service gives false.
            val manager = context
                    .getSystemService(Activity.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (manager != null) {
                val info = manager.activeNetworkInfo
                if (null != info && info.isConnected) {
                    if (info.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }


        /**
         * 判断WIFI网络是否可用
         */
        @SuppressLint("MissingPermission")
        @Synchronized
        @JvmStatic
        fun isWifiConnected(context: Context): Boolean {
            // @Synchronized locks on the companion object, the same lock getMacAddress uses.
            // Ethernet counts here as well as Wi-Fi. Any other active type, or no active network,
            // returns false.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetInfo = connectivityManager?.activeNetworkInfo
            activeNetInfo?.let {
                val netType = activeNetInfo.type
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    return activeNetInfo.isConnected
                } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                    return activeNetInfo.isConnected
                }
                return false
            } ?: return false
        }

        /**
         * 获取wifi名称，或者mac地址
         */
        @JvmStatic
        fun getWifiNameOrMacAddress(activity: FragmentActivity, type: Int): String {
            // Both results start empty and stay empty when neither Wi-Fi nor Ethernet is
            // connected, so the caller then gets an empty string.
            var wifiName = ""
            var macAddress = ""
            if (isWifiConnected(activity)) {
                // Below O_MR1 the connection info is read directly. On O_MR1 and later, fine
                // location is first requested through RxPermissions, and the callback fills the
                // captured variables only when permission is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    val wifiManager = activity
                            .applicationContext
                            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    wifiManager?.let {
                        val wifiInfo = wifiManager.connectionInfo
                        if (wifiInfo != null) {
                            wifiName = wifiInfo.ssid
                            // The SSID arrives wrapped in double quotes, which are stripped, so a
                            // quoted Office becomes Office.
                            wifiName = wifiName.replace("\"", "")
                            macAddress = wifiInfo.bssid
                        }
                    }
                } else {
                    RxPermissions(activity)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean) {
                                    if (t) {
                                        val wifiManager = activity.
                                                applicationContext.getSystemService(Context.WIFI_SERVICE)
                                                as WifiManager?
                                        wifiManager?.let {
                                            val wifiInfo = wifiManager.connectionInfo
                                            if (wifiInfo != null) {
                                                wifiName = wifiInfo.ssid
                                                macAddress = wifiInfo.bssid
                                                wifiName = wifiName.replace("\"", "")
                                            }
                                        }
                                    }

                                }

                            })

                }
            }
            // A type of 1 selects the Wi-Fi name. Every other value returns the BSSID held in
            // macAddress.
            return if (1 == type) {
                wifiName
            } else {
                macAddress
            }
        }

        /**
         * Gets the MAC address of the device
         * @param context Activity context
         * @return MAC address, or an empty string if not found
         */
        @Synchronized
        @JvmStatic
        fun getMacAddress(context: Context): String {
            // Picks a strategy by SDK level. Below M it uses WifiManager, at exactly M it reads
            // the wlan0 sysfs file through a shell command, and above M it enumerates network
            // interfaces.
            return when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> getMacAddressBelowMarshmallow(context)
                Build.VERSION.SDK_INT == Build.VERSION_CODES.M -> getMacAddressBetweenMarshmallowWithNougat(context)
                else -> getMacAddressBetweenAboveNougat(context)
            }

        }

        /**
         * Looks for the first interface named wlan0, in any letter case, and formats its hardware
         * address. A matching interface with no hardware address returns an empty string at once
         * without checking the rest.
         */
        private fun getMacAddressBetweenAboveNougat(context: Context): String {
            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (networkInterface in interfaces) {
                    if (networkInterface.name.toUpperCase() != "WLAN0") continue
                    val bytes = networkInterface.hardwareAddress ?: return ""
                    val stringBuilderMac = StringBuilder()
                    for (aMac in bytes) {
                        // %02X on a Byte prints the unsigned value, so -1 becomes FF. For example,
                        // bytes 0x0A and 0x1B build 0A:1B:, and the trailing colon is then cut to
                        // give 0A:1B.
                        stringBuilderMac.append(String.format("%02X:", aMac))
                    }
                    if (stringBuilderMac.isNotEmpty()) {
                        stringBuilderMac.deleteCharAt(stringBuilderMac.length - 1)
                    }
                    return stringBuilderMac.toString()
                }
            } catch (ex: java.lang.Exception) {
                // Any failure, such as a SocketException from enumerating interfaces, is logged,
                // and the method falls through to return an empty string.
                ex.printStackTrace()
            }
            return ""
        }
        private fun getMacAddressBetweenMarshmallowWithNougat(context: Context): String {
            // Runs cat on the wlan0 address file in a child process and keeps the first line it
            // prints, trimmed. An exception while starting the process or reading from it returns
            // an empty string without trying eth0.
            val macSerial = try {
                val commandLine = "cat /sys/class/net/wlan0/address"

                val process = Runtime.getRuntime().exec(commandLine)
                val inputStream = process.inputStream
                val inputStreamReader = InputStreamReader(inputStream)
                val lineNumberReader = LineNumberReader(inputStreamReader)
                var line = ""
                // readLine's null is mapped to an empty string, so line is never null. The loop
                // therefore ends after one read, leaving an empty string when the process printed
                // nothing.
                while (true) {
                    line = lineNumberReader.readLine() ?: ""
                    if (line != null) {
                        break
                    }
                }
                lineNumberReader.close()
                process.destroy()
                line.trim()
            } catch (ex: java.lang.Exception) {
                return ""
            }
            // Only an empty result from wlan0 leads to the eth0 attempt.
            if (macSerial != "") {
                return macSerial
            }
            // wlan0 gave no address, fall back to eth0
            try {
                // Upper-cases the eth0 address and keeps its first 17 characters, the length of
                // six colon-separated hex pairs, which drops any trailing newline. A missing or
                // shorter file throws, and the method returns an empty string.
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17)
            } catch (ex: java.lang.Exception) {
            }
            return ""
        }

        @Throws(IOException::class)
        private fun loadFileAsString(fileName: String): String {
            // Reads the whole file as text, then closes the reader once reading has finished.
            val reader = FileReader(fileName)
            val text = loadReaderAsString(reader)
            reader.close()
            return text
        }

        @Throws(IOException::class)
        private fun loadReaderAsString(reader: FileReader): String {
            val builder = StringBuilder()
            // Reads 4096 characters at a time until read returns -1. For example, a
            // 10000-character file takes reads of 4096, 4096 and 1808.
            val buffer = CharArray(4096)
            var readLength = reader.read(buffer)
            while (readLength >= 0) {
                builder.append(buffer, 0, readLength)
                readLength = reader.read(buffer)
            }
            return builder.toString()
        }

        private fun getMacAddressBelowMarshmallow(context: Context): String {
            // Uses the given context and the Wi-Fi service's connection info with no null checks,
            // and returns whatever address WifiManager reports.
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            return wifiInfo.macAddress
        }
    }
}
