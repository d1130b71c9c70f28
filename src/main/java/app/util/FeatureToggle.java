/*
 * Holds one process-wide on/off flag, true by default, reached through a lazily created shared
 * instance.
 */
package app.util;

public class FeatureToggle {
    /**
     * Being volatile means a thread that sees a non-null instance here also sees it fully built
     * after the double-checked lock in getInstance.
     */
    public volatile static FeatureToggle instance;

    public static FeatureToggle getInstance() {
        if (instance == null) {
            synchronized (FeatureToggle.class) {
                if (instance == null) {
                    instance = new FeatureToggle();
                }
            }
        }

        return instance;
    }

    public boolean enabled;

    public FeatureToggle() {
        enabled = true;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
