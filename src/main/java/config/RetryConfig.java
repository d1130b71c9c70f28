/*
 * Holds constants only; the private constructor keeps it from being instantiated.
 */
package config;

/**
 * How often a failed check may be tried again.
 */
public final class RetryConfig {
    /** Attempts of the face check before it counts as failed. */
    public static final int MAX_TRY_NUM = 3;

    private RetryConfig() {
    }
}
