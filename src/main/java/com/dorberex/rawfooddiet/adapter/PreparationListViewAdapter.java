/*
 * Feeds a ListView of recipe preparation steps, one row per Preparation, showing a 1-based step
 * label, the step's description and the total number of steps. It reads the list passed to the
 * constructor directly, so later changes to that list are picked up by the next getCount and
 * getView calls.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.preparations.Preparation;

import java.util.List;

public class PreparationListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Preparation> mValues;
    /**
     * Overwritten by each getView call, so they only hold the views of the row built last.
     */
    TextView firstLine, secondLine, minorInfo;
    LayoutInflater inflater;

    public PreparationListViewAdapter(Context context, List<Preparation> items) {
        mContext = context;
        mValues = items;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Preparation getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. With a null root, the
        // layout_ attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.preparation_list, null);
        firstLine = view.findViewById(R.id.first_line);
        secondLine = view.findViewById(R.id.second_line);
        minorInfo = view.findViewById(R.id.minor_info);

        // Position 0 is labelled step 1. With 4 steps, the third row shows step 3 and a total of
        // 4.
        firstLine.setText(mContext.getString(R.string.preparation_step, position + 1));
        secondLine.setText(mValues.get(position).getDescription());
        minorInfo.setText(mContext.getString(R.string.preparation_stepstotal, mValues.size()));

        return view;
    }
}
