package app.webbridge;

import uj.i_2;

/**
 * Delivers a single string result.
 */
public interface StringResultCallback {
    void onResult(@i_2 String result);
}
