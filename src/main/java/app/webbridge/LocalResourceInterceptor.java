/*
 * Maps a requested URL to the file path VideoPreloader keeps for it, and when that file exists,
 * wraps it as an mp4 response for a WebView. Every other case returns null, so the request goes to
 * the network.
 */
package app.webbridge;

import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.exam.preload.VideoPreloader;

/**
 * Serves a video the page asks for from its pre-downloaded copy, when there is one.
 */
public final class LocalResourceInterceptor {
    private LocalResourceInterceptor() {
    }

    /** The local copy of the URL's video as a response, or null to load it from the network. */
    public static WebResourceResponse intercept(String url) {
        // Null and non-http(s) URLs are skipped before any path is computed.
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        File file = new File(VideoPreloader.toLocalPath(url));
        if (!file.isFile()) {
            return null;
        }
        try {
            // The MIME type is always video/mp4 and the encoding null; if the file disappears
            // after the check, opening throws FileNotFoundException and the result is null.
            return new WebResourceResponse("video/mp4", null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
