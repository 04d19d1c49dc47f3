/*
 * Fills a ListView with one text row per benefit string, each with a check icon tinted with a
 * colour resource when the colour argument is "blue". The constructor and resetList both copy the
 * given strings, and resetList redraws the list.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberex.rawfooddiet.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionBenefitsListViewAdapter extends BaseAdapter {

    private List<String> mValues;

    private Context mContext;

    LayoutInflater inflater;

    /**
     * These fields are overwritten on every getView call, so they hold only the views of the last
     * row built.
     */
    TextView text;
    ImageView checkImage;
    String color;

    public SubscriptionBenefitsListViewAdapter(Context context, List<String> values, String color) {
        this.mContext=context;
        this.mValues = new ArrayList<>();
        this.mValues.addAll(values);
        this.inflater = LayoutInflater.from(context);
        this.color = color;
    }

    public void resetList(List<String> values) {
        mValues = new ArrayList<>();
        mValues.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public String getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on each call with a null parent, and the recycled view passed in
        // is ignored.
        View myView = inflater.inflate(R.layout.sub_benefit_list, null);
        text = myView.findViewById(R.id.text);
        checkImage = myView.findViewById(R.id.checkImage);
        text.setText(mValues.get(position));
        // Any value other than "blue" leaves the icon with its layout colour; color must not be
        // null.
        if (color.equals("blue")) {
            checkImage.setColorFilter(mContext.getColor(R.color.colorSubBlue), PorterDuff.Mode.SRC_IN);
        }
        return myView;
    }
}
