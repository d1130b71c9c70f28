package app.webbridge;

import uj.i_2;

/**
 * Returns true for URLs the implementer accepts.
 */
public interface StringFilter {
    boolean accept(@i_2 String url);
}
