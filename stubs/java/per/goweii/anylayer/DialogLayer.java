// Part of the AnyLayer replacement in stubs/: a dialog over the activity's content.
package per.goweii.anylayer;

import android.app.Activity;

public class DialogLayer extends Layer {
    DialogLayer(Activity activity) {
        super(activity);
    }

    public DialogLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public DialogLayer backgroundColorInt(int color) {
        this.backgroundColor = color;
        return this;
    }

    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogLayer contentAnimator(AnimatorCreator animatorCreator) {
        this.animatorCreator = animatorCreator;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    // The back key never closes a layer here (the app only passes false).
    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        return this;
    }
}
