/*
 * Exposes a Location's latitude and longitude as read-only properties.
 */
package location.ext

import android.location.Location

val Location.latitude: Double
    get() {
        return getLatitude()
    }

val Location.longitude: Double
    get() {
        return getLongitude()
    }
