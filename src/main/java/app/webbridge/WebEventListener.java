package app.webbridge;

import uj.i_2;

/**
 * Receives event strings, and a VideoEventCallback through onAttach.
 */
public interface WebEventListener {
    void onEvent(@i_2 String event);
    void onAttach(@i_2 VideoEventCallback callback);
}
