/*
 * Copies the seven state-annotated fields of PremiumRecipeListFragment into a Bundle and back,
 * through the shared helper H with one string key per field. save writes these fields after
 * calling the parent's save. restore reads them before calling the parent's restore, and does
 * nothing when there is no saved Bundle.
 */
package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PremiumRecipeListFragment$$Icepick<T extends PremiumRecipeListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H =
          new Injector.Helper(
                  "com.dorberex.rawfooddiet.fragment.PremiumRecipeListFragment$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    // With no saved Bundle, the target's fields keep the values they already hold, which are their
    // declared defaults on a new fragment.
    if (state == null) {
      return;
    }
    target.dataList_json = H.getString(state, "dataList_json");
    target.lastVisibleData_json = H.getString(state, "lastVisibleData_json");
    target.lastVisible_json = H.getString(state, "lastVisible_json");
    target.lastVisiblePosition = H.getInt(state, "lastVisiblePosition");
    target.haveNext = H.getBoolean(state, "haveNext");
    target.oldTerm = H.getString(state, "oldTerm");
    target.oldSort = H.getString(state, "oldSort");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    // Each key here must match the key read in restore, or that field is not carried across.
    H.putString(state, "dataList_json", target.dataList_json);
    H.putString(state, "lastVisibleData_json", target.lastVisibleData_json);
    H.putString(state, "lastVisible_json", target.lastVisible_json);
    H.putInt(state, "lastVisiblePosition", target.lastVisiblePosition);
    H.putBoolean(state, "haveNext", target.haveNext);
    H.putString(state, "oldTerm", target.oldTerm);
    H.putString(state, "oldSort", target.oldSort);
  }
}
