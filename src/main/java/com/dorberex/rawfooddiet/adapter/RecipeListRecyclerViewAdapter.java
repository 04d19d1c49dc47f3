package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.storage.StorageReference;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.RecipeListFragment;
import com.dorberex.rawfooddiet.model.recipes.Recipes;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipe rows of the saved-recipes list, plus a row showing the native ad of each item
 * flagged is_ads.
 */
public class RecipeListRecyclerViewAdapter extends SavedRecipeListRecyclerViewAdapter {

    /**
     * The same items as the rows, kept here to tell ad rows from recipe rows.
     */
    private List<Recipes> mItems = new ArrayList<>();

    public RecipeListRecyclerViewAdapter(Context context, List<Recipes> items, RecipeListFragment.OnListFragmentInteractionListener listener, StorageReference storageReference) {
        super(context, items, listener == null ? null : listener::onRecipeListInteraction, storageReference);
        mItems.addAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is an ad row and 0 a recipe row.
        return mItems.get(position).isIs_ads() ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipelist_ad, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mItems.get(position).isIs_ads()) {
            holder.mItem = mItems.get(position);
            holder.titleText.setText(holder.mItem.getUnifiedNativeAd().getHeadline());
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void reset(List<Recipes> items) {
        mItems = new ArrayList<>(items);
        super.reset(items);
    }

    @Override
    public void addAll(List<Recipes> items) {
        mItems.addAll(items);
        super.addAll(items);
    }

    @Override
    public void add(Recipes recipe) {
        mItems.add(recipe);
        super.add(recipe);
    }
}
