// Stand-in for the Aliyun Player SDK's native library loader (not served by any registry): there
// is no native code here, so load() loads nothing.
package loader;

public final class LibraryLoader {
    private LibraryLoader() {
    }

    public static void load() {
    }
}
