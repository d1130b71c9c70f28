/*
 * Holds two process-wide mutable switches, both off by default, shared through static fields.
 */
package openid;

public class ConfigFlags {
    public static boolean loggingEnabled = false;
    public static boolean debugEnabled = false;
}
