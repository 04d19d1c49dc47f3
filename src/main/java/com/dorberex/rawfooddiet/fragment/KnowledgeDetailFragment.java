/*
 * Shows one knowledge item without any lookup: the JSON string under the "knowledge" argument is
 * parsed with Gson, and its title, category and content fill three text views.
 */
package com.dorberex.rawfooddiet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;

/**
 * Shows the title, category and content of the knowledge item passed as JSON under "knowledge".
 */
public class KnowledgeDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_detail, container, false);
        // Needs arguments with a "knowledge" string; when either is missing, the arguments or the
        // parsed object are null and the setText calls below cannot run.
        Knowledge knowledge = new Gson().fromJson(getArguments().getString("knowledge"), Knowledge.class);
        ((TextView) view.findViewById(R.id.title)).setText(knowledge.getTitle());
        ((TextView) view.findViewById(R.id.item_subtitle)).setText(knowledge.getCategory());
        ((TextView) view.findViewById(R.id.content)).setText(knowledge.getContent());
        return view;
    }
}
