// Part of the AnyLayer replacement in stubs/: show() puts the content layout, on a full-screen
// background of the given colour that takes every touch, over the activity; dismiss() removes it.
package per.goweii.anylayer;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Builds the overlay anew on each show: data is bound once the layer is attached, then the
 * in-animator runs on the content; getView needs show first.
 */
public class Layer {
    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    private final Activity activity;
    int layoutId;
    int backgroundColor;
    int gravity;
    boolean cancelableOnTouchOutside = true;
    AnimatorCreator animatorCreator;
    private DataBinder dataBinder;
    private FrameLayout background;
    private View content;

    Layer(Activity activity) {
        this.activity = activity;
    }

    public Layer bindData(DataBinder dataBinder) {
        this.dataBinder = dataBinder;
        return this;
    }

    public View getView(int id) {
        return content.findViewById(id);
    }

    public void show() {
        background = new FrameLayout(activity);
        background.setBackgroundColor(backgroundColor);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });
        content = LayoutInflater.from(activity).inflate(layoutId, background, false);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = gravity;
        // Keeps taps on the content from reaching the background's dismiss.
        content.setClickable(true);
        background.addView(content);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(background,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dataBinder != null) {
            dataBinder.bindData(this);
        }
        if (animatorCreator != null) {
            animatorCreator.createInAnimator(content).start();
        }
    }

    // Removed at once, with or without the out animation asked for.
    public void dismiss(boolean withAnim) {
        if (background != null && background.getParent() != null) {
            ((ViewGroup) background.getParent()).removeView(background);
        }
    }
}
