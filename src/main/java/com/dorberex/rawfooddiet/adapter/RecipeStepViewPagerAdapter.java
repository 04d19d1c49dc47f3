/*
 * Pages through recipe steps in a ViewPager, one text page per string, each with an indicator of
 * its place, such as step 3 of 5. The view built in instantiateItem is itself the key object the
 * pager tracks, and isViewFromObject and destroyItem both rely on that.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorberex.rawfooddiet.R;

import java.util.List;

public class RecipeStepViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Read directly, not copied, so the caller's list decides the page count.
     */
    private List<String> mSteps;

    public RecipeStepViewPagerAdapter(Context context, List<String> steps) {
        mContext = context;
        mSteps = steps;
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of recipe_step_pager_item to be a LinearLayout; any other
        // root would throw ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recipe_step_pager_item, container, false);

        TextView itemView = view.findViewById(R.id.text_pager_item);
        TextView indicatorView = view.findViewById(R.id.step_indicator);
        itemView.setText(mSteps.get(position));
        // Passes a 1-based index and the total: position 2 of 5 steps gives the arguments 3 and 5.
        indicatorView.setText(mContext.getString(R.string.recipe_step_indicator, (position+1), mSteps.size()));

        // Added to the pager by hand because inflate was called with attachToRoot false.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
