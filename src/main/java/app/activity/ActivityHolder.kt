/*
 * Tracks the app's activities through the Application lifecycle callbacks, so its state only
 * changes once this single instance is registered with the Application. Creation and destruction
 * maintain the activities list and currentActivity. The start and stop counts decide foreground,
 * and the resume and pause counts decide visible and lastActivity. Registered ActivityCallbacks
 * are told at four points: the first activity is created, the start count goes from 0 to 1, it
 * drops back to 0, and the list becomes empty.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity-stack tracker: the app's activities in creation order, the one in front, whether the
 * app is in the foreground, and callbacks for entering and leaving the foreground.
 */
class ActivityHolder private constructor() : Application.ActivityLifecycleCallbacks {

    interface ActivityCallbacks {
        fun onAppForeground(activity: Activity)
        fun onFirstActivityCreated(activity: Activity)
        fun onAppBackground(activity: Activity)
        fun onLastActivityDestroyed(activity: Activity)
    }

    private val activities = ArrayList<Activity>()
    private val callbacks = ArrayList<ActivityCallbacks>()
    private var startedCount = 0
    private var resumedCount = 0

    /** The activity in front: the last one created or resumed that is not destroyed. */
    var currentActivity: Activity? = null
        private set

    /** The activity most recently left (paused). */
    var lastActivity: Activity? = null
        private set

    val foreground: Boolean
        get() = startedCount > 0

    val visible: Boolean
        get() = resumedCount > 0

    fun register(callback: ActivityCallbacks) {
        // Registering the same callback twice has no effect, so each callback hears each event
        // once.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun unregister(callback: ActivityCallbacks) {
        callbacks.remove(callback)
    }

    fun containsActivity(activity: Activity): Boolean = activities.contains(activity)

    /**
     * Matches the exact class, not subclasses; a null class matches nothing.
     */
    fun hasActivity(activityClass: Class<*>?): Boolean = activities.any { it.javaClass == activityClass }

    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && activities.contains(activity) && !activity.isFinishing && !activity.isDestroyed

    /** Finishes every tracked activity whose class is not the given one. */
    fun finishOthers(keep: Class<*>?) {
        // Iterates over a copy, because each finished activity is later removed from activities by
        // onActivityDestroyed; with keep null, every tracked activity is finished.
        for (activity in ArrayList(activities)) {
            if (activity.javaClass != keep) activity.finish()
        }
    }

    fun finishAll() {
        for (activity in ArrayList(activities)) activity.finish()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        currentActivity = activity
        // callbacks is copied before dispatch, so a callback may register or unregister while it
        // is being notified.
        if (activities.size == 1) callbacks.toList().forEach { it.onFirstActivityCreated(activity) }
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 notifies. Going from screen A to B starts B before A stops, so
        // the count goes 1, 2, 1 and no foreground or background event fires.
        startedCount++
        if (startedCount == 1) callbacks.toList().forEach { it.onAppForeground(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCount--
        lastActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount == 0) callbacks.toList().forEach { it.onAppBackground(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        if (lastActivity === activity) lastActivity = null
        // Example: A then B are created and B is destroyed while current, so currentActivity
        // becomes A, the newest one left; with none left it becomes null.
        if (currentActivity === activity) currentActivity = activities.lastOrNull()
        if (activities.isEmpty()) callbacks.toList().forEach { it.onLastActivityDestroyed(activity) }
    }

    companion object {
        @JvmField
        val instance = ActivityHolder()

        @JvmStatic
        fun getInstance(): ActivityHolder = instance
    }
}
