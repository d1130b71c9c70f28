/*
 * Start-up hook whose init only writes one debug line through Log2.
 */
package l6

import app.util.Log2

/**
 * Start-up of the third-party SDKs that need no privacy consent.
 */
object SdkInitializer {
    fun init() {
        Log2.logDebug("SDKs ready")
    }
}
