/*
 * Binds the sh_ad_reward layout and gives typed access to its button and image as final fields.
 * inflate creates the view tree and hands it to bind, which looks up both views by id and throws
 * if either is missing.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ShAdRewardBinding implements ViewBinding {
   private final RelativeLayout rootView;
   public final Button shAdRewardButton;
   public final ImageView shAdRewardImage1;

   private ShAdRewardBinding(RelativeLayout rootView, Button shAdRewardButton, ImageView shAdRewardImage1) {
      this.rootView = rootView;
      this.shAdRewardButton = shAdRewardButton;
      this.shAdRewardImage1 = shAdRewardImage1;
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static ShAdRewardBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShAdRewardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.sh_ad_reward, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShAdRewardBinding bind(View rootView) {
      // id always holds the view currently being looked up, so a failed lookup names that view in
      // the error: if the button is found but the image is not, id is already sh_ad_reward_image1.
      int id = R.id.sh_ad_reward_button;
      Button shAdRewardButton = (Button)rootView.findViewById(R.id.sh_ad_reward_button);
      if (shAdRewardButton != null) {
         id = R.id.sh_ad_reward_image1;
         ImageView shAdRewardImage1 = (ImageView)rootView.findViewById(R.id.sh_ad_reward_image1);
         if (shAdRewardImage1 != null) {
            return new ShAdRewardBinding((RelativeLayout)rootView, shAdRewardButton, shAdRewardImage1);
         }
      }

      // getResourceName gives the full package:type/entry name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
