/*
 * Opens a store link as a view intent; packageName is read once, when the object is first used.
 */
package app.check

import android.content.Intent
import android.net.Uri
import app.util.AppContextHelper

/**
 * Opens the app's page in the device's app store.
 */
object MarketLauncher {
    @JvmField
    val packageName: String = AppContextHelper.packageName

    /** Opens a market:// link; false when no store can take it. */
    @JvmStatic
    fun launch(url: String): Boolean {
        // NEW_TASK allows the start from a non-activity context; any exception while starting
        // turns into false.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            Navigator.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
