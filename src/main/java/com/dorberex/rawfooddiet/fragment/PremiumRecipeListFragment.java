/*
 * Shows the signed-in user's daily premium recipes as a scrolling list, newest first, with a date
 * header above each day's entries. onCreateView builds the RecyclerView and calls loadRecipes, and
 * a scroll listener calls it again near the end of the list. loadRecipes chooses where to resume
 * and hands a five-entry query to getListData. getListData adds the headers at once, then looks up
 * each recipe id in the chosen language and inserts it under its header as each lookup finishes.
 * The rows and the paging cursor are kept as JSON in the saved state and decoded again in
 * onCreate.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.PremiumRecipeListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.recipes.DailyRecipes;
import com.dorberex.rawfooddiet.model.recipes.Recipes;

import icepick.Icepick;
import icepick.State;

import io.paperdb.Paper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PremiumRecipeListFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    PremiumRecipeListRecyclerViewAdapter adapter;
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    LinearLayoutManager layoutManager;

    /**
     * Rows in display order, headers and recipes mixed; dataList_json is its serialized form for
     * the saved state.
     */
    List<Recipes> dataList = new ArrayList<>();

    @State
    String dataList_json = "";


    /**
     * lastVisible is not part of the saved state, so lastVisibleData and its JSON keep the last
     * loaded document's data and id; loadRecipes uses that id to fetch a fresh snapshot after a
     * restore.
     */
    DocumentSnapshot lastVisible = null;
    Recipes lastVisibleData = null;
    @State
    String lastVisibleData_json = "";
    @State
    String lastVisible_json = "";
    @State
    int lastVisiblePosition = 0;

    /**
     * haveNext starts false; loadRecipes sets it true when term or sort changes, and getListData
     * sets it true after a full page of five.
     */
    @State
    boolean haveNext = false;

    @State
    String oldTerm = "";
    @State
    String oldSort = "";

    /**
     * Names the locale collection used for recipe lookups; onCreate reads it from Paper storage
     * and falls back to en.
     */
    String language = "en";

    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage fs = FirebaseStorage.getInstance();
    StorageReference storageRef = fs.getReference();

    private int pastVisibleItems, visibleItemCount, totalItemCount;


    /**
     * The column count travels in the arguments Bundle and is read back in onCreate.
     */
    public static PremiumRecipeListFragment newInstance(int columnCount) {
        PremiumRecipeListFragment fragment = new PremiumRecipeListFragment();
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


        // Restores the state strings first, because the JSON decoding below reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        language = Paper.book().read("language");
        if (language == null) {
            language = "en";
        }


        if (savedInstanceState != null) {

            // The TypeToken keeps the element type, so Gson builds a List of Recipes rather than a
            // list of generic maps.
            Type type = new TypeToken<List<Recipes>>() {
            }.getType();
            dataList = new Gson().fromJson(dataList_json, type);
            // A missing or empty saved list gives a new mutable list, so later inserts have a list
            // to go into.
            if (dataList == null || dataList.size() <= 0) {
                dataList = new ArrayList<>();
            }

            lastVisibleData = new Gson().fromJson(lastVisibleData_json, Recipes.class);


            // If either value is missing, both are reset to empty, because loadRecipes calls
            // equals on the term and sort it is given and must never get null.
            if (oldTerm == null || oldSort == null) {
                oldTerm = "";
                oldSort = "";
            }


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premiumrecipelist_list, container, false);


        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            layoutManager = new LinearLayoutManager(context);
            // Uses the position restored from the saved state; a new fragment starts at 0.
            layoutManager.scrollToPosition(lastVisiblePosition);
            recyclerView.setLayoutManager(layoutManager);
            // mListener is set in onAttach, which runs before onCreateView.
            adapter = new PremiumRecipeListRecyclerViewAdapter(getContext(), dataList, mListener);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if (!loading) {
                            // Example: with 4 rows on screen, the first at position 6, and 10 rows
                            // in all, 4 + 6 >= 10, so the next page is requested. loading stays
                            // true until getListData's callback ends, so later scroll events don't
                            // start a second request.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                loading = true;
                                loadRecipes(oldTerm, oldSort);
                            }
                        }
                    }
                }
            });

            // After a restore the list has rows and the arguments equal oldTerm and oldSort, so
            // nothing is reset and the saved haveNext decides whether another page is fetched. A
            // new fragment has an empty oldSort, so cat differs from it: loadRecipes clears the
            // list, sets haveNext to true and fetches the first page.
            if (dataList.size() > 0) {
                loadRecipes(oldTerm, oldSort);
            }else {
                if (oldSort == null || oldSort.equals("")) {
                    loadRecipes("", "cat");
                }else {
                    loadRecipes(oldTerm, oldSort);
                }
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every state field; getListData keeps dataList_json and lastVisibleData_json
        // current, so nothing needs to be serialized here.
        Icepick.saveInstanceState(this, outState);

    }

    /**
     * Set by the scroll listener before it requests a page; the query callback in getListData
     * clears it.
     */
    private boolean loading = false;


    /**
     * term and sort are compared with oldTerm and oldSort only to decide whether paging restarts
     * from an empty list. The query below filters on the fixed category raw_food and does not use
     * them.
     */
    public void loadRecipes(String term, String sort) {


        if (!term.equals(oldTerm) || !sort.equals(oldSort)) {
            dataList = new ArrayList<>();
            lastVisible = null;
            haveNext = true;
            lastVisiblePosition = 0;

        }

        // When haveNext is false or no user is signed in, nothing is requested.
        if (haveNext) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                // The daily recipes are kept under the signed-in user's uid. One query runs, so
                // one page at a time moves the cursor.
                // Entries come newest first, five per page. getListData treats fewer than five
                // results as the last page, so the two numbers must match.
                Query query = db.collection("users-premium-recipe")
                        .document(user.getUid())
                        .collection("daily-recipes")
                        .whereEqualTo("category", "raw_food")
                        .orderBy("created_at", Query.Direction.DESCENDING)
                        .limit(5);
                // A snapshot from the previous page in this session resumes right after that
                // document.
                if (lastVisible != null) {

                    getListData(query.startAfter(lastVisible));

                } else {
                    // After a restore only the last item's data is known, so fetch its snapshot to continue paging
                    if (lastVisibleData != null && lastVisibleData.getId() != null) {

                        db.collection("users-premium-recipe")
                                .document(user.getUid())
                                .collection("daily-recipes")
                                .document(lastVisibleData.getId())
                                .get()
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot document = task.getResult();
                                        if (document.exists()) {
                                            getListData(query.startAfter(document));
                                        } else {
                                            getListData(query);
                                        }
                                    } else {
                                        // If the saved last document can't be read or no longer
                                        // exists, the query starts again from the first page.
                                        getListData(query);
                                    }
                                });

                    } else {
                        getListData(query);
                    }
                }
            }


        }
    }


    /**
     * Turns one page of daily-recipe documents into list rows and decides whether another page may
     * follow.
     */
    public void getListData(Query query) {

        query.get()
                .addOnCompleteListener(task -> {
                    // A screen left before the page arrives has nothing to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        Recipes currentGroupByHeader = new Recipes();
                        // A page of exactly five means more may follow, so its last document
                        // becomes the cursor and its data, with the id set, is saved as JSON.
                        // Fewer than five, for example three, ends paging and clears the cursor.
                        if (task.getResult().size() < 5) {
                            haveNext = false;
                            lastVisible = null;
                            lastVisibleData = null;
                            lastVisibleData_json = null;
                        } else {
                            haveNext = true;
                            lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                            lastVisibleData = lastVisible.toObject(Recipes.class);
                            lastVisibleData.setId(lastVisible.getId());
                            lastVisibleData_json = new Gson().toJson(lastVisibleData);
                        }

                        List<Recipes> newData = new ArrayList<>();

                        // Starts empty, so the first document's date label opens a header.
                        String currentGroupByType = "";
                        for (QueryDocumentSnapshot doc : task.getResult()) {
                            DailyRecipes dailyRecipe = doc.toObject(DailyRecipes.class);
                            dailyRecipe.setId(doc.getId());

                            String nextGroupByType = "";
                            // A created_at time that is today gets the today label. If adding one
                            // day to it lands on today, the time was yesterday: 23:00 yesterday
                            // plus 24 hours is 23:00 today. Older entries show weekday, day, short
                            // month name and four-digit year.
                            if (DateUtils.isToday(dailyRecipe.getCreated_at().toDate().getTime())) {
                                nextGroupByType = getString(R.string.text_today);
                            } else if (DateUtils.isToday(dailyRecipe.getCreated_at().toDate().getTime() + DateUtils.DAY_IN_MILLIS)) {
                                nextGroupByType = getString(R.string.text_yesterday);
                            } else {
                                nextGroupByType = DateFormat.format("EEE, dd MMM yyyy", dailyRecipe.getCreated_at().toDate()).toString();
                            }

                            // Consecutive documents with the same label share one header. Headers
                            // go into both dataList and newData, so newData carries only headers
                            // to the adapter.
                            if (!currentGroupByType.equals(nextGroupByType)) {
                                currentGroupByType = nextGroupByType;
                                currentGroupByHeader = new Recipes();
                                currentGroupByHeader.setIs_header(true);
                                currentGroupByHeader.setHeader(currentGroupByType);

                                dataList.add(currentGroupByHeader);
                                newData.add(currentGroupByHeader);
                            }

                            // Each recipe id is fetched separately from the collection for the
                            // current language; if a document is missing or its fetch fails, that
                            // recipe is left out.
                            for (String recipeId : dailyRecipe.getRecipes()) {
                                // The lambda may capture only effectively final variables, and
                                // currentGroupByHeader changes when a later date opens a new
                                // header, so this copy holds the header for this recipe.
                                Recipes currentGroupByHeaderRef = currentGroupByHeader;
                                db.collection("recipes-i18n")
                                        .document("locale")
                                        .collection(language)
                                        .document(recipeId)
                                        .get()
                                        .addOnCompleteListener(recipeTask -> {
                                            if (recipeTask.isSuccessful()) {
                                                DocumentSnapshot document = recipeTask.getResult();
                                                if (document.exists()) {
                                                    Recipes recipe = document.toObject(Recipes.class);
                                                    recipe.setId(recipeId);

                                                    // Each recipe is inserted just after its header, so
                                                    // under one header the recipe whose lookup finishes
                                                    // last is shown first. The adapter gets the same
                                                    // index. The JSON is rebuilt because these inserts
                                                    // arrive after the page's own save below.
                                                    int idx = dataList.indexOf(currentGroupByHeaderRef) + 1;
                                                    dataList.add(idx, recipe);
                                                    adapter.searchAndInsert(idx, recipe);
                                                    dataList_json = new Gson().toJson(dataList);


                                                }
                                            }
                                        });
                            }

                        }

                        // Saves the new headers right away; recipes join the JSON one at a time as
                        // their lookups complete.
                        dataList_json = new Gson().toJson(dataList);


                        adapter.add(newData);


                    } else {
                        Log.d("ERROR", "Error getting documents: ", task.getException());
                    }
                    // Cleared after both success and failure, so scrolling can request the next
                    // page again.
                    loading = false;
                });

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity and passed to the adapter in onCreateView; its method
     * receives a Recipes row and a View.
     */
    public interface OnListFragmentInteractionListener {
        void onRecipeListInteraction(Recipes item, View v);
    }
}
