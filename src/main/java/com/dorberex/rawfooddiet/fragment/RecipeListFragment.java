/*
 * Shows a paged list of raw_food recipes from Firestore, three per page, with infinite scroll and
 * pull-to-refresh. onCreateView wires the RecyclerView and starts the first load. Scrolling to the
 * end or refreshing calls loadRecipe, which builds the query; after a recreate it first refetches
 * the last seen recipe so paging resumes after it. getListData then runs the query and updates the
 * list, the page cursor and the adapter. The loaded list and cursor recipe are kept as JSON in
 * Icepick-saved fields and rebuilt in onCreate, and the db, language, user and storageRef it uses
 * are inherited from BaseFragment.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.RecipeListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.recipes.Recipes;
import com.dorberex.rawfooddiet.model.users.User;

import icepick.Icepick;
import icepick.State;

import io.paperdb.Paper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecipeListFragment extends BaseFragment {

    private OnListFragmentInteractionListener mListener;
    Context mContext;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecipeListRecyclerViewAdapter adapter;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    private AdLoader adLoader;

    private static final String ARG_COLUMN_COUNT = "column-count";

    private int mColumnCount = 1;

    private List<Recipes> recipesList = new ArrayList<>();
    @State
    String recipeList_json = "";
    /**
     * The Firestore cursor for the next page. It is not saved, so after a recreate it is null and
     * loadRecipe rebuilds it from lastVisibleRecipe's id.
     */
    DocumentSnapshot lastVisible = null;
    Recipes lastVisibleRecipe = null;
    /**
     * Becomes false once a page comes back with fewer than three recipes; loadRecipe then does
     * nothing.
     */
    @State
    boolean haveNext = true;
    @State
    String lastVisibleRecipe_json = "";
    @State
    int lastVisiblePosition = 0;

    /**
     * Set by pull-to-refresh so getListData replaces the list instead of appending to it; cleared
     * after a successful load.
     */
    private boolean isRefresh = false;

    /**
     * Blocks a second scroll-triggered load while one is running; it is set before loadRecipe and
     * cleared when the query completes, whether or not it succeeded.
     */
    private boolean loading = false;

    public RecipeListFragment() {
    }

    /**
     * Puts the column count in the arguments, which onCreate reads back into mColumnCount.
     */
    @SuppressWarnings("unused")
    public static RecipeListFragment newInstance(int columnCount) {
        RecipeListFragment fragment = new RecipeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Must run before the JSON decoding below, which reads the restored recipeList_json and
        // lastVisibleRecipe_json.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (savedInstanceState != null) {
            Type type = new TypeToken<List<Recipes>>() {
            }.getType();
            // Gson returns null for an empty string, and the next check turns that into an empty
            // list.
            recipesList = new Gson().fromJson(recipeList_json, type);
            if (recipesList == null || recipesList.size() <= 0)
                recipesList = new ArrayList<>();

            // Yields null when no cursor recipe was saved.
            lastVisibleRecipe = new Gson().fromJson(lastVisibleRecipe_json, Recipes.class);

        }

        // The stored user JSON later decides whether premium recipes are queried and whether ads
        // load; an empty value leaves user unset.
        String userdata = Paper.book("user").read("user-data", "");

        if (!userdata.equals("")) {
            user = new Gson().fromJson(userdata, User.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipelist_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);

        // Set the adapter
        mContext = view.getContext();

        layoutManager = new LinearLayoutManager(mContext);
        // Restores the saved scroll position before the layout manager is attached.
        layoutManager.scrollToPosition(lastVisiblePosition);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecipeListRecyclerViewAdapter(mContext, recipesList, mListener, storageRef);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end. The last item is visible when the first
                // visible position plus the visible count reaches the total: with 6 items, first
                // visible 4 and 2 on screen, 4 + 2 >= 6 starts the next page.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = true;
                            loadRecipe();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the snapshot cursor and re-enables paging; isRefresh makes getListData
                // swap in the new result instead of appending it.
                loading = true;
                isRefresh = true;
                haveNext = true;
                lastVisible = null;
                loadRecipe();
            }
        });

        // Loads the first page only when onCreate restored nothing, so a recreate reuses the saved
        // list.
        if (recipesList.size() <= 0) {
            loadRecipe();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Builds the page query on recipes-i18n/locale/<language>, selecting recipes whose categories
     * contain raw_food, at most three per page. Does nothing once haveNext is false.
     */
    private void loadRecipe() {

        if (haveNext) {

            // A one-element array lets the completion listener below replace the query while the
            // variable stays final.
            final Query[] query = new Query[1];

            query[0] = db.collection("recipes-i18n").document("locale").collection(language)
                    .whereArrayContains("categories", "raw_food")
                    .limit(3);
            // Unless the user has premium with recipe in its types and raw_food in its categories,
            // only recipes whose is_premium is below true, that is false, are fetched. Firestore
            // needs the inequality field as the first orderBy, hence the sort on is_premium.
            if (user == null || !user.isHas_premium() || user.getPremium_types() == null || !user.getPremium_types().contains("recipe") || !user.getPremium_categories().contains("raw_food")) {
                query[0] = query[0].orderBy("is_premium", Query.Direction.DESCENDING);
                query[0] = query[0].whereLessThan("is_premium", true);
            }

            // Within one session, the snapshot of the previous page's last document marks where
            // the next page starts.
            if (lastVisible != null)
                query[0] = query[0].startAfter(lastVisible);

            // After a recreate only the cursor recipe's id survives, so its document is fetched
            // again to resume after it. If the document no longer exists or the fetch fails, the
            // query runs without a cursor and starts from the first page.
            if (lastVisible == null && lastVisibleRecipe != null && lastVisibleRecipe.getId() != null) {

                db.collection("recipes-i18n").document("locale").collection(language).document(lastVisibleRecipe.getId())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {

                                if (task.isSuccessful()) {

                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {

                                        query[0] = query[0].startAfter(document);

                                        getListData(query[0]);

                                    } else {
                                        getListData(query[0]);
                                    }
                                } else {
                                    getListData(query[0]);
                                }
                            }
                        });
            } else {
                getListData(query[0]);
            }

        }

    }

    /**
     * Runs one page query and sets the cursor from the page size on success. Three results mean
     * more may follow: the third document becomes lastVisible, and its recipe, as JSON, becomes
     * the saved cursor. Fewer than three results end paging. The page's recipes are appended to
     * the fragment's list and handed to the adapter, and the full list is serialized for saved
     * state.
     */
    private void getListData(Query query) {
        query
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // A refresh drops the old list and cursor before the new first page is
                            // added.
                            if (isRefresh) {
                                recipesList = new ArrayList<>();
                                recipeList_json = "";
                                haveNext = true;
                                lastVisible = null;
                                lastVisibleRecipe = null;
                                lastVisibleRecipe_json = "";
                            }

                            if (task.getResult().size() < 3) {
                                haveNext = false;
                                lastVisible = null;
                                lastVisibleRecipe = null;
                                lastVisibleRecipe_json = "";
                            } else {
                                haveNext = true;
                                lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                lastVisibleRecipe = lastVisible.toObject(Recipes.class);
                                lastVisibleRecipe.setId(lastVisible.getId());
                                lastVisibleRecipe_json = new Gson().toJson(lastVisibleRecipe);

                                // Native ads are requested after each full page unless the user's
                                // premium types include recipe.
                                if (user == null || user.getPremium_types() == null || !user.getPremium_types().contains("recipe")) {
                                    loadNativeAds();
                                }
                            }

                            // This local list holds only the new page and shadows the field, which
                            // is reached as RecipeListFragment.this.recipesList.
                            List<Recipes> recipesList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Recipes recipes = document.toObject(Recipes.class);
                                recipes.setId(document.getId());

                                recipesList.add(recipes);
                                RecipeListFragment.this.recipesList.add(recipes);
                            }

                            // A refresh gives the adapter the whole rebuilt list; a normal page
                            // adds only its new recipes.
                            if (isRefresh) {
                                adapter.reset(RecipeListFragment.this.recipesList);
                            } else {
                                adapter.addAll(recipesList);
                            }

                            swipeRefreshLayout.setRefreshing(false);

                            isRefresh = false;

                            // The whole list, not just this page, is saved so a recreate restores
                            // everything loaded so far.
                            recipeList_json = new Gson().toJson(RecipeListFragment.this.recipesList);

                        } else {
                            // Failures are logged and stop the refresh spinner. loading is still
                            // cleared below, so a later scroll can retry.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // Cleared on both paths so the next scroll to the end can load again.
                        loading = false;
                    }
                });
    }

    /**
     * Requests native ads with the ad unit id from string resources. Each ad that loads is wrapped
     * in a Recipes marked is_ads and appended to the adapter. Exceptions while building or
     * starting the loader are logged and otherwise ignored.
     */
    private void loadNativeAds() {

        try {

            AdLoader.Builder builder = new AdLoader.Builder(mContext, getString(R.string.admob_native_id));

            adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            Recipes recipes = new Recipes();
                            recipes.setIs_ads(true);
                            recipes.setUnifiedNativeAd(unifiedNativeAd);

                            adapter.add(recipes);

                        }
                    }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

    }

    /**
     * The host must implement the listener, which onCreateView passes to the adapter; any other
     * host gets a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer holds it.
        mListener = null;
    }

    /**
     * Callback the host implements; it receives a recipe and a View.
     */
    public interface OnListFragmentInteractionListener {
        void onRecipeListInteraction(Recipes recipes, View transition);
    }
}
