/*
 * Binds the activity_main layout, whose root must be a ConstraintLayout, and exposes only that
 * root. inflate builds the view tree and passes it to bind.
 */
package de.lantario.openvpnlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.lantario.openvpnlite.R;

public final class ActivityMainBinding implements ViewBinding {
   private final ConstraintLayout rootView;

   private ActivityMainBinding(ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   public static ActivityMainBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated unattached and added afterwards, so the parent still supplies layout
      // parameters. Passing true with a null parent throws at addView.
      View root = inflater.inflate(R.layout.activity_main, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ActivityMainBinding bind(View rootView) {
      if (rootView == null) {
         throw new NullPointerException("rootView");
      } else {
         return new ActivityMainBinding((ConstraintLayout)rootView);
      }
   }
}
