/*
 * Builds the pages of a swipeable server picker from a list of server entries, choosing one of two
 * layouts per page from shared connection state held in SHTool. The page at SHTool.NowIndex gets
 * the connected layout when ConnectStatus is 2, with a stop button and a remaining-time readout;
 * every other page gets the connect layout, with a tap area that reports clickStart and starts a
 * spinning loading indicator. Taps are forwarded through MainListener and are dropped while no
 * listener is set. Each page view doubles as its own key object, added on instantiate and removed
 * on destroy.
 */
package de.lantario.openvpnlite.dolphin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import de.lantario.openvpnlite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMMainAdapter extends PagerAdapter {
    /**
     * Backing entries; its size is the page count and positions index straight into it, so it must
     * not change without notifying the pager.
     */
    private List<SHVPNEntity> datas;
    private Context context;
    /**
     * Receives taps; while null, taps are not reported, though a connect tap still runs its
     * loading display.
     */
    private MainListener mainListener;
    private int type;

    /**
     * Both callbacks receive the page position, which is also the index into datas.
     */
    public interface MainListener {

        void clickStart(int key);

        void clickStop(int key);
    }

    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    public SMMainAdapter(List<SHVPNEntity> datas, Context context, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Works because instantiateItem returns the inflated view itself as the page key.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;

        // smapIcons maps region names to indexes into icons, and two names can share an image,
        // e.g. "England" and "London" both give 3, which is R.mipmap.london.
        final int[] icons = {R.mipmap.california, R.mipmap.frankfurt, R.mipmap.ireland, R.mipmap.london, R.mipmap.ohio, R.mipmap.oregon, R.mipmap.paris, R.mipmap.singapore, R.mipmap.sydney, R.mipmap.virginia, R.mipmap.japan, R.mipmap.germany, R.mipmap.chicago};
        final Map<String, Integer> smapIcons = new HashMap<>();
        smapIcons.put("N.California", 0);
        smapIcons.put("America", 0);
        smapIcons.put("Frankfurt", 1);
        smapIcons.put("Ireland", 2);
        smapIcons.put("London", 3);
        smapIcons.put("England", 3);
        smapIcons.put("Ohio", 4);
        smapIcons.put("Oregon", 5);
        smapIcons.put("Paris", 6);
        smapIcons.put("Singapore", 7);
        smapIcons.put("Sydney", 8);
        smapIcons.put("N.Virginia", 9);
        smapIcons.put("Japan", 10);
        smapIcons.put("Germany", 11);
        smapIcons.put("Chicago", 12);

        // Only the currently selected server's page shows the connected layout, and only when
        // ConnectStatus is 2; every other case falls to the connect layout.
        if (SHTool.ConnectStatus == 2 && position == SHTool.NowIndex) {
            view = LayoutInflater.from(context).inflate(R.layout.sh_item_connected, null);

            ImageView imageViewMap = view.findViewById(R.id.sh_item_connected_image_map);
            // An icon name missing from smapIcons hides the map instead of unboxing a null lookup
            // result.
            if (smapIcons.containsKey(datas.get(position).icon)) {
                imageViewMap.setVisibility(View.VISIBLE);
                imageViewMap.setImageResource(icons[smapIcons.get(datas.get(position).icon)]);
            } else {
                imageViewMap.setVisibility(View.GONE);
            }
            TextView textViewName = view.findViewById(R.id.sh_item_connected_text_name);
            textViewName.setText(datas.get(position).country);
            TextView textViewCity = view.findViewById(R.id.sh_item_connected_city);
            // Published through SHTool so this page's time view can be reached from outside the
            // adapter; a later instantiate of the connected page replaces it.
            SHTool.textViewTime = view.findViewById(R.id.sh_item_connected_text_time);

            view.findViewById(R.id.sh_item_connected_button_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainListener != null) {
                        mainListener.clickStop(position);
                    }
                }
            });

            // Random entries override the country, city and map set just above, so this block must
            // stay after them.
            if (datas.get(position).random) {
                textViewName.setText("Random Region");
                textViewCity.setText("Random");
                imageViewMap.setVisibility(View.VISIBLE);
                imageViewMap.setImageResource(R.mipmap.ic_map_random);
            } else {
                textViewCity.setText(datas.get(position).city);
            }

            // Splits TimeLeft seconds into fields: 3725 gives hour 1, minute 2, second 5 and the
            // text "01h02m05s".
            long hour = SHTool.TimeLeft / 3600;
            long minute = (SHTool.TimeLeft - 3600 * hour) / 60;
            long second = SHTool.TimeLeft - 3600 * hour - 60 * minute;
            String text = "";
            if (hour < 10) {
                text += "0";
            }
            text += hour;
            text += "h";
            if (minute < 10) {
                text += "0";
            }
            text += minute;
            text += "m";
            if (second < 10) {
                text += "0";
            }
            text += second;
            text += "s";

            // Spans colour the digit pairs at 0-2, 3-5 and 6-8 and the unit letters at 2, 5 and 8;
            // these fixed offsets line up only while hour has two digits.
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            SHTool.textViewTime.setText(spannableString);

            // Spins the circle once every 2000 ms; the large repeat count keeps it turning for the
            // page's practical lifetime.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(view.findViewById(R.id.sh_item_connected_image_circle), "rotation", 0.0F, 360.0F);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setDuration(2000);
            rotation.setRepeatCount(100000000);
            rotation.start();

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.sh_item_not_connect, null);

            ImageView imageViewMap = view.findViewById(R.id.sh_item_not_connect_image_map);
            if (smapIcons.containsKey(datas.get(position).icon)) {
                imageViewMap.setVisibility(View.VISIBLE);
                imageViewMap.setImageResource(icons[smapIcons.get(datas.get(position).icon)]);
            } else {
                imageViewMap.setVisibility(View.GONE);
            }
            final TextView textViewName = view.findViewById(R.id.sh_item_not_connect_text_name);
            textViewName.setText(datas.get(position).country);
            final TextView textViewCity = view.findViewById(R.id.sh_item_not_connect_city);

            if (datas.get(position).random) {
                textViewName.setText("Random Region");
                imageViewMap.setVisibility(View.VISIBLE);
                imageViewMap.setImageResource(R.mipmap.ic_map_random);
                textViewCity.setText("Random");
            } else {
                textViewCity.setText(datas.get(position).city);
            }


            ImageView imageViewBg = view.findViewById(R.id.sh_item_not_connect_image_bg);
            final TextView textViewProgress = view.findViewById(R.id.sh_item_not_connect_layout_connect_text);
            final ImageView imageViewLoading = view.findViewById(R.id.sh_item_not_connect_layout_connect_image);
            int[] bgs = {R.mipmap.ic_bg_card1, R.mipmap.ic_bg_card2, R.mipmap.ic_bg_card3, R.mipmap.ic_bg_card4, R.mipmap.ic_bg_card5};
            // Backgrounds cycle through five cards by position, e.g. position 7 uses bgs[2].
            imageViewBg.setImageResource(bgs[position % 5]);
            RelativeLayout relativeLayout = view.findViewById(R.id.sh_item_not_connect_layout_connect);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during connecting does nothing; while connected it switches servers.
                    if (SHTool.ConnectStatus == 1) {
                        return;
                    }

                    // clickStart fires before the phone check, so the listener is told even when
                    // the loading display below is skipped.
                    if (mainListener != null) {
                        mainListener.clickStart(position);
                    }

                    // When need_phone in the "SH" preferences is 1 and has_send_phone is not yet
                    // true, the tap stops here without showing the loading state.
                    SharedPreferences preferences = context.getSharedPreferences("SH", Context.MODE_PRIVATE);
                    int needPhone = preferences.getInt("need_phone", 0);
                    if (needPhone == 1 && !preferences.getBoolean("has_send_phone", false)) {
                        return;
                    }

                    // Publishing the label lets progress updates reach it; NowProgress is divided
                    // by 10 with integer division, so 455 shows "LOADING…45%".
                    SHTool.textViewProgress = textViewProgress;
                    textViewProgress.setText("LOADING…" + (SHTool.NowProgress / 10) + "%");
                    imageViewLoading.setVisibility(View.VISIBLE);
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(imageViewLoading, "rotation", 0.0F, 360.0F);
                    rotation.setInterpolator(new LinearInterpolator());
                    rotation.setDuration(1000);
                    rotation.setRepeatCount(100000000);
                    rotation.start();

                }
            });

            // Pages are recreated when scrolled back into range, so a page whose connection is in
            // progress restores its loading state here instead of waiting for a tap.
            if (SHTool.ConnectStatus == 1 && SHTool.NowIndex == position) {
                SHTool.textViewProgress = textViewProgress;
                textViewProgress.setText("LOADING…" + (SHTool.NowProgress / 10) + "%");
                imageViewLoading.setVisibility(View.VISIBLE);
                ObjectAnimator rotation = ObjectAnimator.ofFloat(imageViewLoading, "rotation", 0.0F, 360.0F);
                rotation.setInterpolator(new LinearInterpolator());
                rotation.setDuration(1000);
                rotation.setRepeatCount(100000000);
                rotation.start();
            }
        }

        // The view is added to the container and returned as the key that isViewFromObject and
        // destroyItem rely on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
