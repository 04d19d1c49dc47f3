/*
 * Shows a paged list of ingredients read from Firestore, filtered on the client and grouped under
 * header rows by category or by first letter, and hands diet warnings and categories to the same
 * adapter. Every list is mirrored as a JSON string in an @State field, which Icepick saves, and
 * onCreate decodes those strings back into lists. onCreateView builds the RecyclerView and its
 * adapter, then starts the loads; a scroll listener asks loadFoods for more rows near the end.
 * loadFoods builds the query and resumes after a cursor document, and getListData turns each page
 * into rows, moves the cursor and updates the adapter. foodList, last_header, oldTerm, oldSort,
 * haveNext and loading are shared between these steps.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.FoodsListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.diet.DietWarning;
import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.dorberex.rawfooddiet.model.ingredients.IngredientCategory;

import icepick.Icepick;
import icepick.State;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of foods.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FoodsListFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 unless the arguments carry a column count.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * Created in onCreateView; every Firestore callback calls it, so the loads are started only
     * after it has been assigned.
     */
    FoodsListRecyclerViewAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Holds header rows and ingredient rows in display order; foodList_json is its saved copy and
     * is rewritten after every page.
     */
    List<Ingredient> foodList = new ArrayList<>();
    @State
    String foodList_json = "";

    List<DietWarning> dietWarnings = new ArrayList<>();
    @State
    String dietWarnings_json = "";

    List<IngredientCategory> ingredientCategoryList = new ArrayList<>();
    @State
    String ingredientCategoryList_json = "";

    /**
     * Paging cursor for startAfter. It has no saved counterpart, so it is null after a restore and
     * is rebuilt in loadFoods from the id of lastVisibleIngredient.
     */
    DocumentSnapshot lastVisible = null;

    Ingredient lastVisibleIngredient = null;
    @State
    String lastVisibleIngredient_json = "";

    @State
    String lastVisible_json = "";

    /**
     * Passed to scrollToPosition in onCreateView and set back to 0 when the term or sort changes.
     */
    @State
    int lastVisiblePosition = 0;

    /**
     * When false, loadFoods issues no query. It becomes true on a new term or sort, or on a
     * non-empty page, and false after an empty page.
     */
    @State
    boolean haveNext = false;

    /**
     * Refreshed on each downward scroll and compared to decide whether the end of the list is in
     * view.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;

    /**
     * Blocks further scroll-triggered loads until getListData finishes. It is not saved, so it
     * starts false after recreation.
     */
    private boolean loading = false;

    /**
     * Term and sort of the rows on screen. loadFoods compares them to decide whether to reset, and
     * getListData compares them to decide between append and replace. Only getListData updates
     * them, once the first page for new values arrives.
     */
    @State
    String oldTerm = "";
    @State
    String oldSort = "";

    /**
     * Key of the group last given a header: the raw category, or the upper-cased first letter for
     * "alp". A page that continues the same group therefore adds no duplicate header.
     */
    @State
    String last_header = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FoodsListFragment() {
    }

    @SuppressWarnings("unused")
    public static FoodsListFragment newInstance(int columnCount) {
        FoodsListFragment fragment = new FoodsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Runs after the arguments are read; with a null bundle it leaves the @State fields at
        // their defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if(savedInstanceState != null){
            Type foodList_type = new TypeToken<List<Ingredient>>() {
            }.getType();
            // Gson yields null for an empty string, so the null or empty result is replaced by a
            // new list to keep later size() and add() calls working.
            foodList = new Gson().fromJson(foodList_json, foodList_type);
            if (foodList == null || foodList.size() <= 0) {
                foodList = new ArrayList<>();
            }

            // An empty string, or the null that getListData stores after an empty page, gives null
            // here, and loadFoods then treats the list as having no cursor.
            lastVisibleIngredient = new Gson().fromJson(lastVisibleIngredient_json,Ingredient.class);

            Type dietWarning_type = new TypeToken<List<DietWarning>>() {
            }.getType();
            dietWarnings = new Gson().fromJson(dietWarnings_json, dietWarning_type);
            if (dietWarnings == null || dietWarnings.size() <= 0) {
                dietWarnings = new ArrayList<>();
            }

            // The restored list's headers read the categories as soon as they are drawn.
            Type category_type = new TypeToken<List<IngredientCategory>>() {
            }.getType();
            ingredientCategoryList = new Gson().fromJson(ingredientCategoryList_json, category_type);
            if (ingredientCategoryList == null || ingredientCategoryList.size() <= 0) {
                ingredientCategoryList = new ArrayList<>();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foodslist_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            layoutManager = new LinearLayoutManager(context);
            // Set before the manager is attached, so the restored position takes effect on the
            // first layout.
            layoutManager.scrollToPosition(lastVisiblePosition);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FoodsListRecyclerViewAdapter(getContext(), foodList, mListener);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Only downward scrolls count. For example, with 8 children on screen, first
                    // visible position 12 and 20 items, 8 + 12 = 20 ≥ 20, so the next page is
                    // requested.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if (!loading) {
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                loading = true;
                                // Passing the current term and sort stops loadFoods from
                                // resetting, so it continues after the cursor.
                                loadFoods(oldTerm, oldSort);
                            }
                        }
                    }
                }
            });

            // Warnings and categories are fetched only when none were restored; restored lists go
            // straight to the adapter.
            if(dietWarnings.size() <= 0){
                loadDietWarning();
            }else{
                adapter.setmWarning(dietWarnings);
            }
            if (ingredientCategoryList.size() <= 0){
                loadIngredientsCategory();
            }else{
                adapter.setCategories(ingredientCategoryList);
            }
            // On a first open with nothing loaded, "cat" differs from the empty oldSort, so
            // loadFoods resets and fetches the first page. Otherwise the saved term and sort
            // match, nothing is reset, and paging resumes from the restored ingredient if haveNext
            // is true.
            if(foodList.size() <= 0 && oldSort.equals("")){
                loadFoods("", "cat");
            }else{
                loadFoods(oldTerm, oldSort);
            }
        }
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State fields, which is why every load callback re-serializes its list right
        // after changing it.
        Icepick.saveInstanceState(this, outState);
    }

    public void loadDietWarning(){
        // Results are appended to dietWarnings without clearing it, then serialized for saving. A
        // failure is only logged and leaves the list empty, so the next onCreateView tries again.
        db.collection("diets-warning-i18n").document("locale").collection(language).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        DietWarning dietWarning = document.toObject(DietWarning.class);
                        dietWarning.setId(document.getId());
                        dietWarnings.add(dietWarning);
                    }
                    dietWarnings_json = new Gson().toJson(dietWarnings);
                    adapter.setmWarning(dietWarnings);
                } else {
                    Log.d("ERROR", "Error getting documents: ", task.getException());
                }
            }
        });


    }

    public void loadIngredientsCategory(){
        // Same pattern as loadDietWarning, for the category list that the adapter reads.
        db.collection("ingredients-category-i18n").document("locale").collection(language).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        IngredientCategory ingredientCategory = document.toObject(IngredientCategory.class);
                        ingredientCategory.setId(document.getId());
                        ingredientCategoryList.add(ingredientCategory);
                    }
                    ingredientCategoryList_json = new Gson().toJson(ingredientCategoryList);
                    adapter.setCategories(ingredientCategoryList);
                } else {
                    Log.d("ERROR", "Error getting documents: ", task.getException());
                }
            }
        });


    }

    public void loadFoods(final String term, final String sort){
        // A change in either value starts a new listing. The new empty foodList replaces the old
        // one here, but the adapter keeps its rows until getListData calls reset.
        if (!term.equals(oldTerm) || !sort.equals(oldSort)){
            foodList = new ArrayList<>();
            lastVisible = null;
            lastVisibleIngredient = null;
            haveNext = true;
            lastVisiblePosition = 0;
            last_header = "";
        }
        if(haveNext){
            // Wrapped in an array so the anonymous callback below can still reassign it. Each page
            // is limited to 20 documents.
            final Query[] query = { db.collection("ingredients-i18n").document("locale").collection(language).limit(20)};
            // Firestore allows one array-contains filter per query, so the raw_food filter applies
            // only when there is no keyword term. With sort "alp" and an empty term neither array
            // filter is used, and getListData does the filtering instead.
            if (term.equals("") && !sort.equals("alp")) {
                query[0] = query[0].whereArrayContains("app_categories", "raw_food");
            }
            if (sort.equals("alp")) {
                query[0] = query[0].orderBy("name", Query.Direction.ASCENDING);
            } else {
                // Sorting by category first keeps each category together, which the header logic
                // in getListData relies on.
                query[0] = query[0].orderBy("category", Query.Direction.ASCENDING).orderBy("name", Query.Direction.ASCENDING);
            }
            if (!term.equals("")) {

                query[0] = query[0].whereArrayContains("keywords", term);
            }
            if (lastVisible != null) {

                query[0] = query[0].startAfter(lastVisible);
                getListData(query[0], term, sort);
            } else {
                // After a restore only the last ingredient is known, so fetch its document to continue paging
                if(lastVisible == null && lastVisibleIngredient != null && lastVisibleIngredient.getId() != null){
                    // After a restore, this fetches the saved ingredient's document so startAfter
                    // has a real snapshot. If the document is missing or the read fails, the query
                    // runs without a cursor and returns the first page again.
                    db.collection("ingredients-i18n").document("locale").collection(language).document(lastVisibleIngredient.getId())
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot document = task.getResult();
                                        if (document.exists()) {

                                            query[0] = query[0].startAfter(document);
                                            getListData(query[0], term, sort);
                                        }else{
                                            getListData(query[0], term, sort);
                                        }
                                    }else{
                                        getListData(query[0], term, sort);
                                    }
                                }
                            });
                }else{
                    getListData(query[0], term, sort);
                }
            }
        }


    }

    public void getListData(Query query, final String term, final String sort){
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // An empty page ends paging. The cursor is cleared and its JSON is set to
                    // null, which onCreate decodes back to null.
                    if (task.getResult().size() <= 0){
                        haveNext = false;
                        lastVisible = null;
                        lastVisibleIngredient = null;
                        lastVisibleIngredient_json = null;
                    }else{
                        haveNext = true;
                        // The last fetched document becomes the cursor even if the filter below
                        // drops it, so the next page never repeats documents.
                        lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                        lastVisibleIngredient = lastVisible.toObject(Ingredient.class);
                        lastVisibleIngredient.setId(lastVisible.getId());
                        lastVisibleIngredient_json = new Gson().toJson(lastVisibleIngredient);
                    }
                    List<Ingredient> ingredient_list = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Ingredient ingredient = document.toObject(Ingredient.class);
                        ingredient.setId(document.getId());
                        // Keeps only documents tagged raw_food that have a non-empty diet warning.
                        // A page can therefore add no rows while haveNext stays true.
                        if (ingredient.getApp_categories() != null && ingredient.getApp_categories().contains("raw_food") && ingredient.getDiet_warning() != null && !ingredient.getDiet_warning().isEmpty()){
                            if (sort.equals("alp")) {
                                // Expects a non-empty name. For example, "apple" gives the header
                                // "A".
                                String header = ingredient.getName().substring(0, 1).toUpperCase();
                                if (!last_header.equals(header)) {
                                    // The header row is a separate object decoded from the same
                                    // document, so marking it as a header leaves the ingredient
                                    // row unchanged.
                                    Ingredient ingredient_header = document.toObject(Ingredient.class);
                                    ingredient_header.setIs_header(true);
                                    ingredient_header.setHeader(header);
                                    foodList.add(ingredient_header);
                                    ingredient_list.add(ingredient_header);
                                    last_header = header;
                                }
                            } else {
                                if (!last_header.equals(ingredient.getCategory())) {
                                    Ingredient ingredient_header = document.toObject(Ingredient.class);
                                    ingredient_header.setIs_header(true);
                                    // For example, "leafy-greens" becomes "Leafy-greens" and then
                                    // "Leafy greens", while last_header keeps the raw
                                    // "leafy-greens" for comparison with getCategory.
                                    String header = ingredient_header.getCategory().substring(0, 1).toUpperCase() + ingredient_header.getCategory().substring(1);
                                    header = header.replaceAll("-", " ");
                                    ingredient_header.setHeader(header);
                                    foodList.add(ingredient_header);
                                    ingredient_list.add(ingredient_header);
                                    last_header = ingredient_header.getCategory();

                                }
                            }
                            // foodList gets every row for saving, while ingredient_list holds only
                            // this page's rows for the adapter.
                            foodList.add(ingredient);
                            ingredient_list.add(ingredient);
                        }
                    }
                    foodList_json = new Gson().toJson(foodList);
                    // A page for the term and sort already shown is appended. The first page of a
                    // new term or sort records them and replaces the adapter's contents.
                    if (term.equals(oldTerm) && sort.equals(oldSort)) {
                        adapter.add(ingredient_list);
                    } else {
                        oldTerm = term;
                        oldSort = sort;
                        adapter.reset(ingredient_list);
                    }


                } else {
                    Log.d("ERROR", "Error getting documents: ", task.getException());
                }
                // Cleared on success and on failure, so a failed page does not block later scroll
                // loads.
                loading = false;
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching throws. onAttach runs before
        // onCreateView, where mListener is handed to the adapter.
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
        // Dropped on detach; onAttach sets it again when the fragment is attached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {

        void onShowInfoWindow();
        void onFoodsListAddtoShopping(Ingredient ingredient);

        void onFoodsListFragmentInteraction(Ingredient ingredient);
    }
}
