/*
 * Reverse-geocodes a Location with the platform Geocoder and returns the result as a JSON string.
 * Longitude and latitude are always written. Address fields are added only when the geocoder
 * returns at least one match. Any exception from the lookup is caught, so the method then falls
 * back to the coordinates alone.
 */
package com.icbc.axa.framework.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.mivinia.common_module.utils.MLog
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class LocationUtils {
    companion object
    {
        @Throws(JSONException::class)
        @JvmStatic
        fun getAddress(context: Context, location: Location): String {
            var addresses:List<Address>? = null
            val addressJson = JSONObject()
            try {
                val geoCoder = Geocoder(context, Locale.getDefault())
                // Asks for at most one result in the device's default locale; only the first
                // address is read.
                addresses = geoCoder.getFromLocation(location.latitude, location.longitude,
                        1)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if ((addresses != null) && (addresses.size > 0)) {
                addressJson.put("longitude", location.longitude)
                addressJson.put("latitude", location.latitude)
                // JSONObject.put with a null value removes the key, so address parts the geocoder
                // left empty are missing from the output rather than written as null.
                addressJson.put("province", addresses[0].adminArea)
                addressJson.put("city", addresses[0].locality)
                addressJson.put("district", addresses[0].subLocality)
                addressJson.put("township", addresses[0].subAdminArea)
                addressJson.put("street", addresses[0].thoroughfare)
                // The road value joins the street name and number, with nulls treated as empty, so
                // the key is always present. For example, "Main St" and "12" give "Main St12".
                addressJson.put("road", (addresses[0].thoroughfare ?: "") + (addresses[0].subThoroughfare ?: ""))
                addressJson.put("building", addresses[0].featureName)

                MLog.e("address", addressJson.toString())
            } else {

                addressJson.put("longitude", location.longitude)
                addressJson.put("latitude", location.latitude)

            }
            return addressJson.toString()
        }
    }
}
