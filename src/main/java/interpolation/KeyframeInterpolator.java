/*
 * Maps animation progress to output by linear interpolation between evenly spaced keyframes, with
 * keyframe i placed at input i times step.
 */
package interpolation;

import android.view.animation.Interpolator;

public abstract class KeyframeInterpolator implements Interpolator {

    public final float[] keyframes;
    public final float    step;

    public KeyframeInterpolator(float[] values) {
        keyframes = values;
        // Needs at least two values; for example, five values give a step of 0.25.
        step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs at or past either end return exactly 0 or 1, not the first or last keyframe.
        if (input >= 1f) {
            return 1f;
        } else if (input <= 0f) {
            return 0f;
        }

        // The min clamp keeps lowIndex+1 inside the array. With values {0, 1, 0.5}, an input of
        // 0.75 gives lowIndex 1 and frameProgress (0.75-0.5)/0.5 = 0.5, so the result is 1 +
        // (0.5-1)*0.5 = 0.75.
        int lowIndex = Math.min((int) ((keyframes.length - 1) * input), keyframes.length - 2);
        float frameProgress = (input - lowIndex * step) / step;

        return (keyframes[lowIndex + 1] - keyframes[lowIndex]) * frameProgress
                + keyframes[lowIndex];
    }

}
