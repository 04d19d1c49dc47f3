/*
 * Lists the health coaches for the stored language. onCreateView builds the RecyclerView with an
 * empty adapter and returns it at once. It then reads every document in
 * coaches-i18n/locale/{language} and hands the mapped coaches to the adapter in a single reset
 * when the read succeeds. The listener comes from the host in onAttach, which Android runs before
 * onCreateView, so the adapter is built with it.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.HealthCoachListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.coach.Coach;

import java.util.ArrayList;
import java.util.List;

/**
 * The health coaches of the stored language. Activities containing this fragment MUST implement
 * the {@link OnListFragmentInteractionListener} interface.
 */
public class HealthCoachListFragment extends BaseFragment {

    private OnListFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_healthcoachlist_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Starts empty so the view can be returned at once; rows arrive only through the reset in
        // the success callback.
        HealthCoachListRecyclerViewAdapter adapter = new HealthCoachListRecyclerViewAdapter(view.getContext(), new ArrayList<>(), mListener);
        view.setAdapter(adapter);
        // Nothing is done on failure, and an empty collection gives an empty reset, so in both
        // cases the list stays blank.
        db.collection("coaches-i18n").document("locale").collection(language).get()
                .addOnSuccessListener(result -> {
                    List<Coach> coaches = new ArrayList<>();
                    for (QueryDocumentSnapshot document : result) {
                        Coach coach = document.toObject(Coach.class);
                        // toObject fills only the document's fields, so the id is set from the
                        // document key after mapping.
                        coach.setId(document.getId());
                        coaches.add(coach);
                    }
                    adapter.reset(coaches);
                });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here at attach time rather than leaving mListener
        // null.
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

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Coach coach, View view);
    }
}
