/*
 * Writes four fields of a knowledge list fragment into a Bundle and reads them back, so the list
 * JSON, the paging flag, the cursor item JSON and the scroll position survive recreation of the
 * fragment. Restore sets the fields before passing to the parent injector, while save lets the
 * parent write first.
 */
package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeListFragment$$Icepick<T extends KnowledgeListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.dorberex.rawfooddiet.fragment.KnowledgeListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved bundle the fields keep the defaults set in the fragment.
    if (state == null) {
      return;
    }
    target.knowledgeList_json = H.getString(state, "knowledgeList_json");
    target.haveNext = H.getBoolean(state, "haveNext");
    target.lastVisibleKnowledge_json = H.getString(state, "lastVisibleKnowledge_json");
    target.lastVisiblePosition = H.getInt(state, "lastVisiblePosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "knowledgeList_json", target.knowledgeList_json);
    H.putBoolean(state, "haveNext", target.haveNext);
    H.putString(state, "lastVisibleKnowledge_json", target.lastVisibleKnowledge_json);
    H.putInt(state, "lastVisiblePosition", target.lastVisiblePosition);
  }
}
