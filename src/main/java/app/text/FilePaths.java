/*
 * Starts a mutable builder seeded with the given text, for callers to append parts to.
 */
package app.text;

/**
 * Builds a path or url from parts: a StringBuilder that starts with the given text.
 */
public final class FilePaths {
    private FilePaths() {
    }

    public static StringBuilder pathBuilder(String start) {
        // A null start yields the four letters null.
        return new StringBuilder(String.valueOf(start));
    }
}
