/*
 * Keeps one ActivityResource per Activity in a lazily created shared instance and destroys
 * resources on demand. getInstance builds the instance together with a ConcurrentHashMap.
 * register, release and keepOnly all return early while that map is null. reset destroys every
 * resource through keepOnly(null), then nulls the map and the instance, so any reference kept from
 * before does nothing afterwards.
 */
package app.activity

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

class ActivityRegistry {

    private var activityMap: MutableMap<Activity, ActivityResource>? = null

    fun register(activity: Activity?, resource: ActivityResource?) {
        if (activity == null || resource == null) {
            return
        }
        activityMap ?: return
        // A repeat registration is ignored: the first resource stays and the new one is not
        // destroyed.
        if (activityMap!!.containsKey(activity)) {
            return
        }
        activityMap!![activity] = resource
    }

    // Destroys every registered resource except the one of the given activity, which stays registered
    fun keepOnly(activity: Activity?) {
        activityMap ?: return
        val entrySet = activityMap!!.entries
        var currentActivityResource: ActivityResource? = null
        if (entrySet.isEmpty()) {
            return
        }
        for (entry in entrySet) {
            val tmpActivity = entry.key
            val tmpActivityResource = entry.value
            // Identity match. A null activity destroys every entry.
            if (activity == null || tmpActivity !== activity) {
                tmpActivityResource.destroy()
            } else {
                currentActivityResource = tmpActivityResource
            }
        }
        // Clearing and then re-adding leaves just the kept entry. For example, three entries with
        // one match end as one entry.
        activityMap?.clear()
        if (activity == null || currentActivityResource == null) {
            return
        }
        activityMap!![activity] = currentActivityResource
    }

    fun release(activity: Activity?): Boolean {
        activity ?: return false
        activityMap ?: return false
        val resource = activityMap!![activity]
        // Returns true only if a resource was found, destroyed and removed.
        return if (null == resource) {
            false
        } else {
            resource.destroy()
            activityMap?.remove(activity)
            true
        }
    }

    companion object {
        private val lock = Any()
        private var instance: ActivityRegistry? = null

        fun reset(){
            instance?.apply {
                keepOnly(null)
                activityMap = null
            }
            instance = null
        }

        fun getInstance(): ActivityRegistry? {
            return instance ?: synchronized(lock) {
                instance ?: ActivityRegistry().apply {
                    instance = this
                    activityMap = ConcurrentHashMap()
                }
            }
        }
    }
}
