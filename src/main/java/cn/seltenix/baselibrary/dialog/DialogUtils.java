/*
 * Declares a final class that has no fields or methods.
 */
package cn.seltenix.baselibrary.dialog;

public final class DialogUtils {
}
