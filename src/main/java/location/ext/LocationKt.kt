package location.ext

import android.location.Location

val Location.latitude: Double
    get() {
        return latitude
    }

val Location.longitude: Double
    get() {
        return longitude
    }
