package app.image.callback;

/**
 * The same callback as {@link imageloader.ImageLoadCallback}, under the name these callers import.
 */
public interface ImageLoadCallback extends imageloader.ImageLoadCallback {
}
