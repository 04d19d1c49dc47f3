/*
 * Shows Firestore knowledge articles in a RecyclerView ten at a time, fetching the next page when
 * a downward scroll reaches the end and starting over on pull-to-refresh. loadKnowledge builds the
 * query from the language, an optional category and the user's premium access, picks the start
 * cursor and passes the query to getListData, whose callback appends or replaces items and moves
 * the cursor. The flags loading, isRefresh and haveNext are shared by the two listeners and that
 * callback, and the @State fields are the ones the Icepick injector saves and restores.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.KnowledgeListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.dorberex.rawfooddiet.model.knowledge.KnowledgeCategory;
import com.dorberex.rawfooddiet.model.users.User;

import icepick.State;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage fs = FirebaseStorage.getInstance();
    StorageReference storageRef = fs.getReference();
    /**
     * Names the per-language Firestore collection; onCreate replaces it with the stored "language"
     * value, or keeps "en" when none is stored.
     */
    String language = "en";
    @State
    String knowledgeList_json = "";
    @State
    boolean haveNext = true;
    @State
    String lastVisibleKnowledge_json = "";
    @State
    int lastVisiblePosition = 0;
    /**
     * Cursor for the next page, the last document of the previous full page; when null,
     * loadKnowledge starts from lastVisibleKnowledge's id if it has one.
     */
    DocumentSnapshot lastVisible = null;
    Knowledge lastVisibleKnowledge = null;
    User user;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;
    private KnowledgeListRecyclerViewAdapter adapter;
    /**
     * Every item loaded so far; the adapter is built over it, and a refresh swaps in a new list.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    private KnowledgeCategory knowledgeCategory;
    private OnListFragmentInteractionListener mListener;
    /**
     * Set by pull-to-refresh so the next successful result replaces the adapter's contents instead
     * of appending.
     */
    private boolean isRefresh = false;
    /**
     * Stops the scroll listener from starting another load while one is pending; the query
     * callback clears it on success and on failure.
     */
    private boolean loading = false;

    private int mColumnCount = 1;

    @SuppressWarnings("unused")
    public static KnowledgeListFragment newInstance(int columnCount) {
        KnowledgeListFragment fragment = new KnowledgeListFragment();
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
            knowledgeCategory = new Gson().fromJson(getArguments().getString("category"),KnowledgeCategory.class);
        }
        language = Paper.book().read("language");
        if(language == null) language = "en";

        // The empty default means no cached user, so user stays null and the non-premium query is
        // used.
        String userJson = Paper.book("user").read("user-data", "");
        if(!userJson.equals("")){
            user = new Gson().fromJson(userJson, User.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledgelist_list, container, false);
        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.scrollToPosition(lastVisiblePosition);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new KnowledgeListRecyclerViewAdapter(context, knowledgeList, mListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading)
                    {
                        // True when the last visible row reaches the end of the data: 6 rows shown
                        // from position 14 of 20 items gives 20 >= 20, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                        {
                            loading = true;
                            loadKnowledge();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging and clears the document cursor; isRefresh makes the result
                // replace the list.
                isRefresh = true;
                haveNext = true;
                loading = true;
                lastVisible = null;
                loadKnowledge();
            }
        });

        // Loads only when the list is empty, so a rebuilt view keeps existing items without a
        // query.
        if(knowledgeList.size() <= 0) loadKnowledge();

        return view;
    }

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
        mListener = null;
    }

    /**
     * Builds the page query and starts it; nothing happens once haveNext is false, and the result
     * is handled asynchronously in getListData.
     */
    public void loadKnowledge() {
        if(haveNext) {
            // Keeps documents of knowledge-i18n/locale/<language> whose app_categories holds
            // "raw_food", ten per page, the size getListData uses to detect the last page.
            Query query = db.collection("knowledge-i18n").document("locale").collection(language)
                    .whereArrayContains("app_categories", "raw_food")
                    .limit(10);
            if (knowledgeCategory != null) query = query.whereEqualTo("category", knowledgeCategory.getId());

            // Without a cached user holding a premium plan that includes "knowledge", only
            // documents whose is_premium is below true are shown; Firestore needs the inequality
            // field as the first orderBy.
            if (user == null || !user.isHas_premium() || user.getPremium_types() == null || !user.getPremium_types().contains("knowledge")) {
                query = query.orderBy("is_premium", Query.Direction.DESCENDING);
                query = query.whereLessThan("is_premium", true);
            }
            // Kept without a start cursor so the callback below can add its own or fall back to
            // the first page.
            final Query finalQuery = query;

            if (lastVisible != null) {
                query = query.startAfter(lastVisible);
                getListData(query);
            } else if (lastVisibleKnowledge != null && lastVisibleKnowledge.getId() != null) {
                // Resume after the last known item by fetching its document first
                db.collection("knowledge-i18n").document("locale").collection(language).document(lastVisibleKnowledge.getId()).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // If the fetch fails or the document no longer exists, paging
                                // restarts from the first page of the same query.
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        getListData(finalQuery.startAfter(document));
                                    } else {
                                        getListData(finalQuery);
                                    }
                                } else {
                                    getListData(finalQuery);
                                }
                            }
                        });
            } else {
                getListData(query);
            }
        }
    }

    /**
     * Runs the query and, on success, updates the paging state, adds the items to knowledgeList
     * and the adapter and stores the list as JSON; on failure only the spinner stops.
     */
    private void getListData(Query query) {
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if(isRefresh){
                                knowledgeList = new ArrayList<>();
                                knowledgeList_json = "";
                                haveNext = true;
                                lastVisible = null;
                                lastVisibleKnowledge = null;
                                lastVisibleKnowledge_json = "";
                            }

                            // A short page means the end: 7 documents sets haveNext false; exactly
                            // 10 keeps the tenth as cursor, so if nothing follows, the next query
                            // returns 0 and ends paging.
                            if(task.getResult().size() < 10) {
                                haveNext = false;
                                lastVisible = null;
                                lastVisibleKnowledge = null;
                                lastVisibleKnowledge_json = "";
                            } else {
                                haveNext = true;
                                lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                lastVisibleKnowledge = lastVisible.toObject(Knowledge.class);
                                lastVisibleKnowledge_json = new Gson().toJson(lastVisibleKnowledge);
                            }

                            List<Knowledge> newKnowledgeList = new ArrayList<>();

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Knowledge knowledge = document.toObject(Knowledge.class);
                                knowledge.setId(document.getId());
                                newKnowledgeList.add(knowledge);
                                knowledgeList.add(knowledge);
                            }

                            // On refresh the adapter receives the whole new list; otherwise only
                            // this page, since knowledgeList already holds the earlier items.
                            if(isRefresh) adapter.reset(knowledgeList);
                            else adapter.addAll(newKnowledgeList);
                            swipeRefreshLayout.setRefreshing(false);
                            isRefresh = false;
                            knowledgeList_json = new Gson().toJson(knowledgeList);
                        } else {
                            // Paging state is left as it was, so the next scroll to the end
                            // retries the same page.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        loading = false;
                    }
                });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Knowledge item, View sharedView);
    }

}
