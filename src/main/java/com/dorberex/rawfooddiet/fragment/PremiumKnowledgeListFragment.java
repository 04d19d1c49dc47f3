/*
 * Shows knowledge items from Firestore in a RecyclerView, five per page, with a categories header,
 * category rows and a latest-items header ahead of the items. onCreateView wires a scroll listener
 * and calls loadData. When the term or sort differs from oldTerm/oldSort, loadData rebuilds the
 * list, and in every case it then requests a page through getListData, while loadCategory adds
 * category rows alongside. dataList is the shared backing list and is mirrored into dataList_json
 * after each change so Icepick can save it. The lastVisible cursor and lastVisibleData carry
 * paging state between pages and across recreation.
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.PremiumKnowledgeListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.dorberex.rawfooddiet.model.knowledge.KnowledgeCategory;
import com.dorberex.rawfooddiet.model.knowledge.PremiumKnowledge;

import icepick.Icepick;
import icepick.State;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class PremiumKnowledgeListFragment extends BaseFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    PremiumKnowledgeListRecyclerViewAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Rows for the adapter: index 0 is the categories header, then the category rows, then the
     * latest header, then the knowledge items in page order.
     */
    List<PremiumKnowledge> dataList = new ArrayList<>();

    /**
     * JSON copy of dataList and the only form of the list kept in the saved Bundle. It is
     * rewritten after every change to dataList.
     */
    @State
    String dataList_json = "";

    List<KnowledgeCategory> categoryList = new ArrayList<>();

    /**
     * Firestore cursor: the last document of the most recent full page. It is null before the
     * first page, after a short page, and after recreation.
     */
    DocumentSnapshot lastVisible = null;

    /**
     * Object form of the cursor document, saved as lastVisibleData_json so paging can resume by id
     * after recreation.
     */
    PremiumKnowledge lastVisibleData = null;

    @State
    String lastVisibleData_json = "";

    @State
    String lastVisible_json = "";

    @State
    int lastVisiblePosition = 0;

    /**
     * True while more pages may exist. It is set on reset and cleared once a page returns fewer
     * than five documents.
     */
    boolean haveNext = false;

    @State
    String oldTerm = "";

    @State
    String oldSort = "";

    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Matches the two header rows that loadData adds on reset.
     */
    private int fixedHeaderCount = 2;

    /**
     * Set by the scroll listener before a page request and cleared when getListData's query
     * completes, so one scroll burst starts one request.
     */
    private boolean loading = false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PremiumKnowledgeListFragment() {
    }

    /**
     * The column count travels in the arguments bundle and is read back in onCreate.
     */
    @SuppressWarnings("unused")
    public static PremiumKnowledgeListFragment newInstance(int columnCount) {
        PremiumKnowledgeListFragment fragment = new PremiumKnowledgeListFragment();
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

        // Icepick fills the @State fields first, and the JSON fields are then parsed back into
        // objects. Gson returns null for an empty string, so an empty saved list falls back to a
        // new ArrayList.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (savedInstanceState != null) {
            Type type = new TypeToken<List<PremiumKnowledge>>() {
            }.getType();

            dataList = new Gson().fromJson(dataList_json, type);
            if (dataList == null || dataList.size() <= 0) {
                dataList = new ArrayList<>();
            }

            lastVisibleData = new Gson().fromJson(lastVisibleData_json, PremiumKnowledge.class);

            // A null term or sort would throw when the scroll listener passes them to loadData and
            // equals is called on them, so both fall back to empty strings.
            if (oldTerm == null || oldSort == null) {
                oldTerm = "";
                oldSort = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premiumknowledgelist_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            layoutManager = new LinearLayoutManager(context);
            // Scrolls to the position restored from saved state, which stays 0 on a fresh start.
            layoutManager.scrollToPosition(lastVisiblePosition);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PremiumKnowledgeListRecyclerViewAdapter(getContext(), dataList, mListener);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // Only downward scrolls are checked. The last row is on screen when
                            // the first visible index plus the visible count reaches the total,
                            // e.g. 6 + 4 = 10 of 10 rows.
                            if (dy > 0) {

                                visibleItemCount = layoutManager.getChildCount();
                                totalItemCount = layoutManager.getItemCount();
                                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                                if (!loading) {
                                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                        loading = true;
                                        // oldTerm and oldSort match the current values, so
                                        // loadData skips the reset and only fetches the next page.
                                        loadData(oldTerm, oldSort);
                                    }
                                }
                            }
                        }
                    });

            // "cat" differs from the empty oldSort, so this call takes loadData's reset path and
            // rebuilds the headers and categories.
            loadData("", "cat");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    public void loadCategory() {
        // Reads every category document for the current language and turns each one into a
        // category row.
        db.collection("knowledge-category-i18n").document("locale").collection(language).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<PremiumKnowledge> tempDataList = new ArrayList<>();

                    for (QueryDocumentSnapshot document : task.getResult()) {
                        KnowledgeCategory category = document.toObject(KnowledgeCategory.class);
                        category.setId(document.getId());

                        PremiumKnowledge temp = new PremiumKnowledge();
                        temp.setTitle(category.getTitle());
                        temp.setIs_category(true);
                        temp.setContent(category.getDescription());
                        temp.setId(category.getId());

                        categoryList.add(category);
                        tempDataList.add(temp);
                    }

                    // Index 1 places the rows between the two headers. For example, with three
                    // categories the latest header moves from index 1 to 4.
                    dataList.addAll(1, tempDataList);
                    dataList_json = new Gson().toJson(dataList);
                    adapter.searchAndInsertAll(1, tempDataList);
                }
            }
        });
    }

    /**
     * A new term or sort starts over: the list shrinks to the two headers, the cursor and the
     * restored position are dropped, and categories are reloaded. Then, if more pages may exist
     * and a user is signed in, the next page is requested, resuming after lastVisible when it is
     * set.
     */
    public void loadData(String term, String sort) {
        if (!term.equals(oldTerm) || !sort.equals(oldSort)) {
            dataList = new ArrayList<>();
            lastVisible = null;
            lastVisibleData = null;
            haveNext = true;
            lastVisiblePosition = 0;

            PremiumKnowledge fixedHeaderCat = new PremiumKnowledge();
            fixedHeaderCat.setIs_header(true);
            fixedHeaderCat.setIs_category(true);
            fixedHeaderCat.setHeader(getString(R.string.text_categories));

            PremiumKnowledge fixedHeaderLatest = new PremiumKnowledge();
            fixedHeaderLatest.setIs_header(true);
            fixedHeaderLatest.setIs_category(false);
            fixedHeaderLatest.setHeader(getString(R.string.text_latest_knowledge));

            dataList.add(fixedHeaderCat);
            dataList.add(fixedHeaderLatest);
            dataList_json = new Gson().toJson(dataList);

            // The adapter is reset with the two-header list before categories and items are added
            // to it asynchronously.
            adapter.reset(dataList);

            loadCategory();
        }

        // No page is requested without a signed-in user, or once a short page has ended paging.
        if (haveNext && FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The one-element array lets the completion callback below reassign the query, because
            // anonymous classes can only capture effectively final locals.
            Query[] query = new Query[]{
                    db.collection("knowledge-i18n").document("locale").collection(language)
                            .whereArrayContains("app_categories", "raw_food")
                            .limit(5)
            };

            if (lastVisible != null) {
                query[0] = query[0].startAfter(lastVisible);

                getListData(query[0]);
            } else if (lastVisible == null && lastVisibleData != null) {

                if (lastVisibleData.getId() != null) {
                    // Restore the paging cursor from the saved last item
                    db.collection("knowledge-i18n").document("locale").collection(language)
                            .document(lastVisibleData.getId())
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

                    // The callback makes the page request itself, so returning here prevents a
                    // second query at the fallback below.
                    return;
                }

                // Reached when the restored item has no id, so paging restarts from the first
                // page.
                getListData(query[0]);
            } else {
                getListData(query[0]);
            }
        }
    }

    /**
     * Runs the page query, updates the cursor, converts each document into a row and appends the
     * rows to dataList and the adapter. It clears loading whether the query succeeded or failed.
     */
    public void getListData(Query query) {
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // A page shorter than the limit of five is the last one. A full page keeps its
                    // last document as the cursor, e.g. five results make index 4 the next
                    // startAfter, so a final page of exactly five leads to one more, empty,
                    // request.
                    if (task.getResult().size() < 5) {
                        haveNext = false;
                        lastVisible = null;
                        lastVisibleData = null;
                        lastVisibleData_json = null;
                    } else {
                        haveNext = true;
                        lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                        lastVisibleData = lastVisible.toObject(PremiumKnowledge.class);
                        lastVisibleData_json = new Gson().toJson(lastVisibleData);
                    }

                    List<PremiumKnowledge> tempDataList = new ArrayList<>();

                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Each Knowledge is copied into a PremiumKnowledge row with its document
                        // id, since rows of both kinds share dataList.
                        Knowledge knowledge = document.toObject(Knowledge.class);
                        knowledge.setId(document.getId());

                        PremiumKnowledge temp = new PremiumKnowledge();

                        temp.setId(knowledge.getId());
                        temp.setContent(knowledge.getContent());
                        temp.setTitle(knowledge.getTitle());
                        temp.setCategory(knowledge.getCategory());
                        temp.setCategories(knowledge.getCategories());
                        temp.setImage(knowledge.getImage());

                        tempDataList.add(temp);
                    }

                    // With two headers and three categories, a size of five gives 5 > 4 and takes
                    // the first branch. Either branch appends the page at the end of dataList.
                    if ((fixedHeaderCount + categoryList.size()) > (dataList.size() - 1)) {
                        dataList.addAll(tempDataList);
                    } else {
                        dataList.addAll(dataList.size(), tempDataList);
                    }

                    dataList_json = new Gson().toJson(dataList);
                    // The position passed is the list size after appending, e.g. 10 when five
                    // items joined five rows.
                    adapter.searchAndInsertAll(dataList.size(), tempDataList);
                } else {
                    Log.d("ERROR", "Error getting documents: ", task.getException());
                }

                loading = false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, which onCreateView passes to the adapter. Any
        // other host fails here with a RuntimeException.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onCategoryListInteraction(PremiumKnowledge item);
        void onKnowledgeListInteraction(PremiumKnowledge item, View v);
    }
}
