// Stand-in for the animation helper of Material Components (not on the class path): linear
// interpolation between two ints, as transition.BoundsHelper uses it for indicator edges.
package anim;

public final class MathUtils {
    private MathUtils() {
    }

    /** start at fraction 0, end at fraction 1, rounded to the nearest int in between. */
    public static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
