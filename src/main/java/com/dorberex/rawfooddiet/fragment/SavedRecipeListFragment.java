/*
 * Shows the user's saved recipes without paging. onCreate restores the list from JSON and reads
 * the stored user and language from Paper. onCreateView wires the RecyclerView and
 * pull-to-refresh, and loads only if nothing was restored. loadRecipe rereads the user, replaces
 * the list and starts one Firestore get per saved id. Each callback that still belongs to the
 * current load appends its recipe to the list and adapter and re-serializes the list, so recipes
 * appear in the order their lookups complete.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.SavedRecipeListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.recipes.Recipes;
import com.dorberex.rawfooddiet.model.users.User;

import icepick.Icepick;

import io.paperdb.Paper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recipes whose ids are in the user's saved_recipes, fetching each document separately
 * from the locale collection of the chosen language.
 */
public class SavedRecipeListFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private SavedRecipeListRecyclerViewAdapter adapter;
    int pastVisibleItems, visibleItemCount, totalItemCount;

    private static final String ARG_COLUMN_COUNT = "column-count";

    private int mColumnCount = 1;

    private List<Recipes> recipesList = new ArrayList<>();
    String recipeList_json = "";
    DocumentSnapshot lastVisible = null;
    Recipes lastVisibleRecipe = null;
    boolean haveNext = true;
    String lastVisibleRecipe_json = "";
    int lastVisiblePosition = 0;

    private boolean isRefresh = false;

    private boolean loading = false;

    /**
     * Decoded from the Paper user-data entry; stays null when nothing is stored.
     */
    User user;

    /**
     * Default locale collection; onCreate replaces it with the stored language when there is one.
     */
    String language = "en";

    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    /**
     * Root storage reference handed to the adapter.
     */
    StorageReference storageRef = firebaseStorage.getReference();

    public SavedRecipeListFragment() {
    }

    @SuppressWarnings("unused")
    public static SavedRecipeListFragment newInstance(int columnCount) {
        SavedRecipeListFragment fragment = new SavedRecipeListFragment();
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
        // Fills the string and scalar fields from the bundle before they are decoded below.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (savedInstanceState != null) {
            Type type = new TypeToken<List<Recipes>>() {
            }.getType();
            // Gson returns null for an empty string, and the next check turns that into an empty
            // list.
            recipesList = new Gson().fromJson(recipeList_json, type);
            if (recipesList == null || recipesList.size() <= 0)
                recipesList = new ArrayList<>();

            lastVisibleRecipe = new Gson().fromJson(lastVisibleRecipe_json, Recipes.class);

        }

        String userdata = Paper.book("user").read("user-data", "");

        if (!userdata.equals("")) {
            user = new Gson().fromJson(userdata, User.class);
        }

        // Read from Paper's default book; a missing entry falls back to en.
        language = Paper.book().read("language");
        if (language == null) {
            language = "en";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipelist_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);

        // Set the adapter
        Context context = view.getContext();

        layoutManager = new LinearLayoutManager(context);
        layoutManager.scrollToPosition(lastVisiblePosition);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SavedRecipeListRecyclerViewAdapter(context, recipesList, mListener, storageRef);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);

        // Pull-to-refresh rebuilds the whole list through loadRecipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = true;
                isRefresh = true;
                haveNext = true;
                lastVisible = null;
                loadRecipe();
            }
        });

        // Loads only when no recipes were restored, so a recreate keeps the saved list without new
        // lookups.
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
     * Rereads the stored user on each call, so saved ids changed since onCreate are picked up; an
     * empty stored value keeps the previous user.
     */
    private void loadRecipe() {

        String userdata = Paper.book("user").read("user-data", "");

        if (!userdata.equals("")) {
            user = new Gson().fromJson(userdata, User.class);
        }

        // Without a stored user there are no saved ids.
        List<String> recipeIds = user == null ? null : user.getSaved_recipes();

        // With no id to look up, no lookup stops the refresh spinner.
        if (recipeIds == null || recipeIds.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recipeIds != null) {
            // Lookups of an earlier load add to their own list, not to this one.
            final List<Recipes> loadList = recipesList = new ArrayList<>();
            // The view is emptied at once, and recipes reappear one by one as lookups finish.
            adapter.clear();

            for (String id : recipeIds) {
                db.collection("recipes-i18n").document("locale").collection(language).document(id)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // Example: two quick refreshes both start lookups. A callback from
                                // the first compares its list with the newer recipesList, finds
                                // them different and drops its recipe, so nothing is listed twice.
                                if (loadList != recipesList) {
                                    return;
                                }
                                // The refresh spinner stops as soon as any lookup completes.
                                swipeRefreshLayout.setRefreshing(false);
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    // Missing documents and failed lookups are skipped without
                                    // notice, so the list can be shorter than the saved ids.
                                    if (document.exists()) {
                                        Recipes recipes = document.toObject(Recipes.class);
                                        // The id comes from the saved list rather than from the
                                        // document body.
                                        recipes.setId(id);
                                        recipesList.add(recipes);

                                        adapter.add(recipes);

                                        // Re-serialized after each arrival so saved state holds
                                        // every recipe received so far.
                                        recipeList_json = new Gson().toJson(recipesList);
                                    }
                                }
                            }
                        });
            }
        }

    }

    /**
     * The host must implement the listener, which the adapter receives in onCreateView; otherwise
     * attaching throws.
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
