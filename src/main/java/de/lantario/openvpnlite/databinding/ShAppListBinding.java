/*
 * Binds the sh_app_list layout, whose root must be a LinearLayout, and exposes its RecyclerView
 * and a RelativeLayout as final fields. bind checks the list first and then the back layout, and
 * throws naming whichever is absent first.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ShAppListBinding implements ViewBinding {
   private final LinearLayout rootView;
   public final RecyclerView shAppListList;
   public final RelativeLayout shMenuLayoutBack;

   private ShAppListBinding(LinearLayout rootView, RecyclerView shAppListList, RelativeLayout shMenuLayoutBack) {
      this.rootView = rootView;
      this.shAppListList = shAppListList;
      this.shMenuLayoutBack = shMenuLayoutBack;
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static ShAppListBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShAppListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.sh_app_list, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShAppListBinding bind(View rootView) {
      // If both views are missing, only the list's id is reported, because the check stops at the
      // first null.
      int id = R.id.sh_app_list_list;
      RecyclerView shAppListList = (RecyclerView)rootView.findViewById(R.id.sh_app_list_list);
      if (shAppListList != null) {
         id = R.id.sh_menu_layout_back;
         RelativeLayout shMenuLayoutBack = (RelativeLayout)rootView.findViewById(R.id.sh_menu_layout_back);
         if (shMenuLayoutBack != null) {
            // Casting rootView throws ClassCastException when the inflated root is not a
            // LinearLayout, so the root type in the layout and the field type here must agree.
            return new ShAppListBinding((LinearLayout)rootView, shAppListList, shMenuLayoutBack);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
