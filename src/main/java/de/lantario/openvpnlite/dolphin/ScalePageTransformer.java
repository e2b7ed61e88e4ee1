/*
 * Scales the two background layers of each ViewPager page by how far the page sits from the
 * centre, and slides neighbouring pages toward the middle. Position 0 is the centred page and -1
 * and 1 its neighbours; pages beyond that range get fixed end values equal to what the middle
 * branches reach at -1 and 1, so the motion joins without jumps. Each page must contain both
 * RelativeLayout ids looked up here.
 */
package de.lantario.openvpnlite.dolphin;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import de.lantario.openvpnlite.R;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_TRANSLATE = 250.0f; // 最大平移距离
    private static final float MIN_SCALE = 0.75f; // 最小缩放比例
    private static final float MIN_SCALE2 = 0.2f; // 最小缩放比例
    private static final float MAX_ROTATION = 20.0f; // 最大旋转角度

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages past the left neighbour keep the values the next branch reaches at -1: translation
        // 250, top scale 0.75 and bottom scale 0.2.
        if (position < -1) {
            page.setTranslationX(MAX_TRANSLATE);
            RelativeLayout layoutTop = page.findViewById(R.id.sh_item_layout_bg_top);
            layoutTop.setScaleX(MIN_SCALE);
            layoutTop.setScaleY(MIN_SCALE);
            RelativeLayout layoutBottom = page.findViewById(R.id.sh_item_layout_bg_bottom);
            layoutBottom.setScaleX(MIN_SCALE2);
            layoutBottom.setScaleY(MIN_SCALE2);
        } else if (position <= 0) {
            // Translation opposes the page's offset; at -0.5 the page shifts right by 125, the top
            // scales to 0.875 and the bottom to 0.6.
            page.setTranslationX(-MAX_TRANSLATE * position);

            float scale = MIN_SCALE + (1 + position) * (1 - MIN_SCALE);
            float scale2 = MIN_SCALE2 + (1 + position) * (1 - MIN_SCALE2);

            RelativeLayout layoutTop = page.findViewById(R.id.sh_item_layout_bg_top);
            layoutTop.setScaleX(scale);
            layoutTop.setScaleY(scale);

            RelativeLayout layoutBottom = page.findViewById(R.id.sh_item_layout_bg_bottom);
            layoutBottom.setScaleX(scale2);
            layoutBottom.setScaleY(scale2);

        } else if (position <= 1) {
            // Mirror of the branch above using 1 - position, so 0.5 gives the same scales with a
            // shift of -125.
            page.setTranslationX(-MAX_TRANSLATE * position);

            float scale = MIN_SCALE + (1 - position) * (1 - MIN_SCALE);
            float scale2 = MIN_SCALE2 + (1 - position) * (1 - MIN_SCALE2);

            RelativeLayout layoutTop = page.findViewById(R.id.sh_item_layout_bg_top);
            layoutTop.setScaleX(scale);
            layoutTop.setScaleY(scale);

            RelativeLayout layoutBottom = page.findViewById(R.id.sh_item_layout_bg_bottom);
            layoutBottom.setScaleX(scale2);
            layoutBottom.setScaleY(scale2);
        } else {
            page.setTranslationX(-MAX_TRANSLATE);
            RelativeLayout layoutTop = page.findViewById(R.id.sh_item_layout_bg_top);
            layoutTop.setScaleX(MIN_SCALE);
            layoutTop.setScaleY(MIN_SCALE);
            RelativeLayout layoutBottom = page.findViewById(R.id.sh_item_layout_bg_bottom);
            layoutBottom.setScaleX(MIN_SCALE2);
            layoutBottom.setScaleY(MIN_SCALE2);
        }
    }
}
