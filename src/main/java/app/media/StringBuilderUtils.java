/*
 * Appends four strings to a builder in argument order; RecordLauncher builds its scripts with it.
 */
package app.media;

public final class StringBuilderUtils {
    public static void appendAll(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }
}
