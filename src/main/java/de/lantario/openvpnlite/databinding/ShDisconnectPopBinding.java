/*
 * Binds the sh_disconnect_pop layout, a RelativeLayout root with cancel and confirm buttons stored
 * as final fields. inflate builds the tree and hands it to bind, which finds cancel first and
 * confirm second, and only then constructs the binding.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ShDisconnectPopBinding implements ViewBinding {
   private final RelativeLayout rootView;
   public final Button shDisconnectPopCancel;
   public final Button shDisconnectPopConfirm;

   private ShDisconnectPopBinding(RelativeLayout rootView, Button shDisconnectPopCancel, Button shDisconnectPopConfirm) {
      this.rootView = rootView;
      this.shDisconnectPopCancel = shDisconnectPopCancel;
      this.shDisconnectPopConfirm = shDisconnectPopConfirm;
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static ShDisconnectPopBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ShDisconnectPopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated with attach false and added by hand, so layout parameters come from
      // parent while the caller decides whether to attach it.
      View root = inflater.inflate(R.layout.sh_disconnect_pop, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ShDisconnectPopBinding bind(View rootView) {
      // The id variable follows the lookups, so a missing confirm button is reported as
      // sh_disconnect_pop_confirm even though cancel was found. A missing cancel stops the search
      // before confirm is tried.
      int id = R.id.sh_disconnect_pop_cancel;
      Button shDisconnectPopCancel = (Button)rootView.findViewById(R.id.sh_disconnect_pop_cancel);
      if (shDisconnectPopCancel != null) {
         id = R.id.sh_disconnect_pop_confirm;
         Button shDisconnectPopConfirm = (Button)rootView.findViewById(R.id.sh_disconnect_pop_confirm);
         if (shDisconnectPopConfirm != null) {
            return new ShDisconnectPopBinding((RelativeLayout)rootView, shDisconnectPopCancel, shDisconnectPopConfirm);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
