// Stand-in for the smooth ease-in-out interpolator the monitor screens give their gauge; the class comment says what it does.
package ui.interpolator.view.animation;

import android.view.animation.Interpolator;

/**
 * Stand-in for the smooth ease-in-out interpolator the monitor screens give their gauge
 * animators: slow start, fast middle, slow end (smoothstep 3t^2 - 2t^3).
 */
public class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * (3f - 2f * input);
    }
}
