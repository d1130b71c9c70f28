/*
 * Lets a type that supplies a Context start activities and find the Activity behind that context;
 * startActivity and openActivityOfClass use the same context, and getCurrentActivity walks the
 * chain of wrapper base contexts.
 */
package app.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

interface ActivityHost {
    fun getContext(): Context

    fun startActivity(intent: Intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(getContext() is Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        getContext().startActivity(intent)
    }

    fun openActivityOfClass(clazz: Class<out Activity?>) {
        startActivity(Intent(getContext(), clazz))
    }

    // Unwraps context wrappers until an Activity is found.
    fun getCurrentActivity(): Activity? {
        var context: Context? = getContext()
        while (true) {
            when (context) {
                is Activity -> return context

                is ContextWrapper -> {
                    val baseContext = context.baseContext
                    if (baseContext == null) {
                        return null
                    }
                    context = baseContext
                }

                else -> return null
            }
        }
    }
}
