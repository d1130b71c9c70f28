/*
 * Reports whether a file or directory exists at the given path.
 */
package app.check;

import java.io.File;

public final class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
