/*
 * Binds the sh_common_loading layout, a LinearLayout root holding one image, and keeps that image
 * as a final field. inflate creates the tree and passes it to bind, which requires the image to
 * exist.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ShCommonLoadingBinding implements ViewBinding {
   private final LinearLayout rootView;
   public final ImageView shCommonLoadingImage;

   private ShCommonLoadingBinding(LinearLayout rootView, ImageView shCommonLoadingImage) {
      this.rootView = rootView;
      this.shCommonLoadingImage = shCommonLoadingImage;
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static ShCommonLoadingBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShCommonLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // attachToParent true with a null parent throws at addView.
      View root = inflater.inflate(R.layout.sh_common_loading, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShCommonLoadingBinding bind(View rootView) {
      int id = R.id.sh_common_loading_image;
      ImageView shCommonLoadingImage = (ImageView)rootView.findViewById(R.id.sh_common_loading_image);
      // With a single required view, the check is a plain if and else. A missing image throws a
      // NullPointerException carrying the full resource name of sh_common_loading_image.
      if (shCommonLoadingImage == null) {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      } else {
         return new ShCommonLoadingBinding((LinearLayout)rootView, shCommonLoadingImage);
      }
   }
}
