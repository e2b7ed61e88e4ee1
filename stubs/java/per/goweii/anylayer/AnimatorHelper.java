// Part of the AnyLayer replacement in stubs/: zoom animators for a layer's content.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scales X and Y together between 0.8 and 1, animating nothing else.
 */
public class AnimatorHelper {
    public static Animator createZoomInAnim(View target) {
        return zoom(target, 0.8f, 1f);
    }

    public static Animator createZoomOutAnim(View target) {
        return zoom(target, 1f, 0.8f);
    }

    private static Animator zoom(View target, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", from, to), ObjectAnimator.ofFloat(target, "scaleY", from, to));
        return set;
    }
}
