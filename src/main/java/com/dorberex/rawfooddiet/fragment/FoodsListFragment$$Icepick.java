/*
 * Copies ten FoodsListFragment fields into a Bundle and back under fixed string keys through one
 * shared Injector.Helper, so the fragment's JSON snapshots, paging flag and search settings
 * survive recreation. save lets the parent write its entries first and then adds its own, while
 * restore reads its own entries and then hands over to the parent.
 */
package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FoodsListFragment$$Icepick<T extends FoodsListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H =
      new Injector.Helper("com.dorberex.rawfooddiet.fragment.FoodsListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle, as on a first creation, leaves every field at its declared default and skips
    // the parent restore as well.
    if (state == null) {
      return;
    }
    // Each key here must match the one used in save below; renaming it on only one side loses that
    // field on restore.
    target.foodList_json = H.getString(state, "foodList_json");
    target.dietWarnings_json = H.getString(state, "dietWarnings_json");
    target.ingredientCategoryList_json = H.getString(state, "ingredientCategoryList_json");
    target.lastVisibleIngredient_json = H.getString(state, "lastVisibleIngredient_json");
    target.lastVisible_json = H.getString(state, "lastVisible_json");
    target.lastVisiblePosition = H.getInt(state, "lastVisiblePosition");
    target.oldTerm = H.getString(state, "oldTerm");
    target.oldSort = H.getString(state, "oldSort");
    target.last_header = H.getString(state, "last_header");
    target.haveNext = H.getBoolean(state, "haveNext");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "foodList_json", target.foodList_json);
    H.putString(state, "dietWarnings_json", target.dietWarnings_json);
    H.putString(state, "ingredientCategoryList_json", target.ingredientCategoryList_json);
    H.putString(state, "lastVisibleIngredient_json", target.lastVisibleIngredient_json);
    H.putString(state, "lastVisible_json", target.lastVisible_json);
    H.putInt(state, "lastVisiblePosition", target.lastVisiblePosition);
    H.putString(state, "oldTerm", target.oldTerm);
    H.putString(state, "oldSort", target.oldSort);
    H.putString(state, "last_header", target.last_header);
    H.putBoolean(state, "haveNext", target.haveNext);
  }
}
