/*
 * Registers ActivityHolder's instance for lifecycle callbacks right after base onCreate, before
 * any activity is created.
 */
package w3;

import android.app.Application;

import app.activity.ActivityHolder;

/**
 * Base application: tracks the activity stack from the first activity on.
 */
public class CoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityHolder.instance);
    }
}
