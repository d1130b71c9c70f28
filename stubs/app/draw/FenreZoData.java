// Stand-in for the trim-path content of Lottie (com.airbnb.android:lottie, not on the class path),
// the item type app.draw.DrawableStack collects: the part of a path to keep, as fractions of its
// length from start to end, shifted by offset (also a fraction of the length).
package app.draw;

public class FenreZoData {
    public float start;
    public float end = 1f;
    public float offset;

    public FenreZoData() {
    }

    public FenreZoData(float start, float end, float offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }
}
