/*
 * Binds the sh_add_hour layout: a background image, close and ok buttons and a plain view, each
 * held as a final field. inflate builds the tree and calls bind, which fetches the four views in a
 * fixed order and builds the binding only when all of them are present.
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

public final class ShAddHourBinding implements ViewBinding {
   private final RelativeLayout rootView;
   public final ImageView shAddHourBg;
   public final Button shAddHourClose;
   public final Button shAddHourOk;
   public final View shAddHourTemp;

   private ShAddHourBinding(RelativeLayout rootView, ImageView shAddHourBg, Button shAddHourClose, Button shAddHourOk, View shAddHourTemp) {
      this.rootView = rootView;
      this.shAddHourBg = shAddHourBg;
      this.shAddHourClose = shAddHourClose;
      this.shAddHourOk = shAddHourOk;
      this.shAddHourTemp = shAddHourTemp;
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static ShAddHourBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShAddHourBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated unattached and added by hand, so attachToParent true needs a non-null
      // parent.
      View root = inflater.inflate(R.layout.sh_add_hour, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShAddHourBinding bind(View rootView) {
      // Before each lookup, id is set to that view's id. A failure leaves the nested checks with
      // id naming the first missing view, for example sh_add_hour_ok when bg and close were found.
      int id = R.id.sh_add_hour_bg;
      ImageView shAddHourBg = (ImageView)rootView.findViewById(R.id.sh_add_hour_bg);
      if (shAddHourBg != null) {
         id = R.id.sh_add_hour_close;
         Button shAddHourClose = (Button)rootView.findViewById(R.id.sh_add_hour_close);
         if (shAddHourClose != null) {
            id = R.id.sh_add_hour_ok;
            Button shAddHourOk = (Button)rootView.findViewById(R.id.sh_add_hour_ok);
            if (shAddHourOk != null) {
               id = R.id.sh_add_hour_temp;
               // There is no cast here, so any view type is accepted for this id.
               View shAddHourTemp = rootView.findViewById(R.id.sh_add_hour_temp);
               if (shAddHourTemp != null) {
                  return new ShAddHourBinding((RelativeLayout)rootView, shAddHourBg, shAddHourClose, shAddHourOk, shAddHourTemp);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
