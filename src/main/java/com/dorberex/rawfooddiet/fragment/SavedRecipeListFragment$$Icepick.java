/*
 * Moves SavedRecipeListFragment's recipeList_json, haveNext, lastVisibleRecipe_json and
 * lastVisiblePosition between the fragment and a Bundle via Icepick's Injector.Helper, using each
 * field's name as its key. restore does nothing for a null bundle, so a fresh fragment keeps its
 * field initialisers. save and restore both hand on to the parent injector: save before writing,
 * restore after reading.
 */
package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SavedRecipeListFragment$$Icepick<T extends SavedRecipeListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.dorberex.rawfooddiet.fragment.SavedRecipeListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.recipeList_json = H.getString(state, "recipeList_json");
    target.haveNext = H.getBoolean(state, "haveNext");
    target.lastVisibleRecipe_json = H.getString(state, "lastVisibleRecipe_json");
    target.lastVisiblePosition = H.getInt(state, "lastVisiblePosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "recipeList_json", target.recipeList_json);
    H.putBoolean(state, "haveNext", target.haveNext);
    H.putString(state, "lastVisibleRecipe_json", target.lastVisibleRecipe_json);
    H.putInt(state, "lastVisiblePosition", target.lastVisiblePosition);
  }
}
