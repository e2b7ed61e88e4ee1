/*
 * Binds one sh_app_list_cell row: an icon, a check image, the layout around that check and a name
 * label. inflate builds the row and calls bind, which resolves the four views in declaration order
 * and returns the binding only if none is null. Otherwise it throws naming the first missing view.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ShAppListCellBinding implements ViewBinding {
   private final RelativeLayout rootView;
   public final ImageView shAppListCellImage;
   public final ImageView shAppListCellImageCheck;
   public final RelativeLayout shAppListCellLayoutCheck;
   public final TextView shAppListCellName;

   private ShAppListCellBinding(RelativeLayout rootView, ImageView shAppListCellImage, ImageView shAppListCellImageCheck, RelativeLayout shAppListCellLayoutCheck, TextView shAppListCellName) {
      this.rootView = rootView;
      this.shAppListCellImage = shAppListCellImage;
      this.shAppListCellImageCheck = shAppListCellImageCheck;
      this.shAppListCellLayoutCheck = shAppListCellLayoutCheck;
      this.shAppListCellName = shAppListCellName;
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static ShAppListCellBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShAppListCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // With attachToParent false the row comes back detached, and parent is used only for layout
      // parameters, so parent may be null in that case.
      View root = inflater.inflate(R.layout.sh_app_list_cell, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShAppListCellBinding bind(View rootView) {
      // id tracks the lookup in progress: if the image and check image are found but the check
      // layout is not, id equals sh_app_list_cell_layout_check when the nested ifs fall through to
      // the throw.
      int id = R.id.sh_app_list_cell_image;
      ImageView shAppListCellImage = (ImageView)rootView.findViewById(R.id.sh_app_list_cell_image);
      if (shAppListCellImage != null) {
         id = R.id.sh_app_list_cell_image_check;
         ImageView shAppListCellImageCheck = (ImageView)rootView.findViewById(R.id.sh_app_list_cell_image_check);
         if (shAppListCellImageCheck != null) {
            id = R.id.sh_app_list_cell_layout_check;
            RelativeLayout shAppListCellLayoutCheck = (RelativeLayout)rootView.findViewById(R.id.sh_app_list_cell_layout_check);
            if (shAppListCellLayoutCheck != null) {
               id = R.id.sh_app_list_cell_name;
               TextView shAppListCellName = (TextView)rootView.findViewById(R.id.sh_app_list_cell_name);
               if (shAppListCellName != null) {
                  // Each cast fails with ClassCastException rather than returning null when an id
                  // exists but names a view of another type.
                  return new ShAppListCellBinding((RelativeLayout)rootView, shAppListCellImage, shAppListCellImageCheck, shAppListCellLayoutCheck, shAppListCellName);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
