/*
 * Maps layout ids and layout tags to data binding classes, and turns property ids back into names
 * for the data binding library. Both layout tables are created empty, so every layout lookup
 * yields 0 and both getDataBinder overloads return null. The name table mirrors BR, so an id there
 * maps to the same name here. collectDependencies supplies the base adapters mapper as one further
 * mapper.
 */
package de.lantario.openvpnlite;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
      // SparseIntArray.get returns 0 for an absent key, so only layouts stored with a positive
      // value demand a tagged view; with the empty table this check is skipped and null is
      // returned.
      if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
         if (view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
         }
      }
      return null;
   }

   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
      // A null or empty array returns null at once, which keeps views[0] from being read out of
      // range.
      if (views != null && views.length != 0) {
         if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
               throw new RuntimeException("view must have a tag");
            }
         }
         return null;
      } else {
         return null;
      }
   }

   public int getLayoutId(String tag) {
      if (tag == null) {
         return 0;
      }
      // Unknown tags map to 0, the same result as a null tag.
      Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
      return layoutId == null ? 0 : layoutId;
   }

   public String convertBrIdToString(int localId) {
      // SparseArray.get yields null for an id outside 0 to 19.
      return InnerBrLookup.sKeys.get(localId);
   }

   public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> result = new ArrayList<>(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
   }

   private static class InnerBrLookup {
      static final SparseArray<String> sKeys = new SparseArray<>(20);

      static {
         sKeys.put(0, "_all");
         sKeys.put(1, "ableToExcludePrivateIps");
         sKeys.put(2, "addresses");
         sKeys.put(3, "allowedIps");
         sKeys.put(4, "config");
         sKeys.put(5, "dnsServers");
         sKeys.put(6, "endpoint");
         sKeys.put(7, "excludedApplications");
         sKeys.put(8, "excludingPrivateIps");
         sKeys.put(9, "includedApplications");
         sKeys.put(10, "lastUsedTunnel");
         sKeys.put(11, "listenPort");
         sKeys.put(12, "mtu");
         sKeys.put(13, "name");
         sKeys.put(14, "persistentKeepalive");
         sKeys.put(15, "preSharedKey");
         sKeys.put(16, "privateKey");
         sKeys.put(17, "publicKey");
         sKeys.put(18, "state");
         sKeys.put(19, "statistics");
      }
   }

   private static class InnerLayoutIdLookup {
      static final HashMap<String, Integer> sKeys = new HashMap<>(0);
   }
}
