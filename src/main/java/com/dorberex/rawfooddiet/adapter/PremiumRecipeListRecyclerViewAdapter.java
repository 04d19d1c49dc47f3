/*
 * Shows premium recipes in a RecyclerView, where each recipe's header flag picks either a header
 * row with one text or a recipe row with image, title, calories per serving and total minutes.
 * getItemViewType and onBindViewHolder test that same flag, so the holder built in
 * onCreateViewHolder matches the cast made while binding. The adapter keeps its own copy of the
 * recipes, which add, reset and searchAndInsert change before asking the RecyclerView to redraw
 * all rows. Taps on recipe rows go to the fragment's listener when one was given.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.PremiumRecipeListFragment;
import com.dorberex.rawfooddiet.model.recipes.Recipes;

import java.util.ArrayList;
import java.util.List;

public class PremiumRecipeListRecyclerViewAdapter extends RecyclerView.Adapter<PremiumRecipeListRecyclerViewAdapter.ViewHolder> {

    /**
     * Adapter-owned copy of the recipes. Headers and recipes share one list, so positions count
     * header rows too.
     */
    private List<Recipes> mValues;
    /**
     * May be null; the click handler checks it before use.
     */
    private final PremiumRecipeListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Used only to format string resources while binding.
     */
    private Context mContext;

    public PremiumRecipeListRecyclerViewAdapter(Context context, List<Recipes> items, PremiumRecipeListFragment.OnListFragmentInteractionListener listener) {
        mContext = context;
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
    }

    @Override
    public PremiumRecipeListRecyclerViewAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 0 from getItemViewType means a header; every other value builds a recipe row.
        if (viewType == 0) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_premiumrecipelist_header, parent, false);
            return new headerViewHolder(view);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_premiumrecipelist_item, parent, false);
            return new itemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Only the header flag matters: 0 for headers, 1 for every other recipe.
        if (mValues.get(position).isIs_header()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Kept on the holder so the click handler reads the recipe the row shows at click time.
        holder.mItem = mValues.get(position);

        if (holder.mItem.isIs_header()) {
            final headerViewHolder headerHolder = (headerViewHolder) holder;
            headerHolder.headerText.setText(headerHolder.mItem.getHeader());
        } else {
            final itemViewHolder itemHolder = (itemViewHolder) holder;

            // Passing the old controller lets Fresco reuse it when the row is recycled.
            ImageRequest imageRequest = ImageRequest.fromUri(holder.mItem.getImage());
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(itemHolder.imageView.getController())
                    .build();
            itemHolder.imageView.setController(controller);
            itemHolder.mTitleText.setText(itemHolder.mItem.getTitle());
            // Shows total calories divided by the serving count, formatted by text_calorie_d; for
            // example, 800 calories over 4 servings shows 200.
            itemHolder.mCalorieText.setText(mContext.getString(R.string.text_calorie_d, itemHolder.mItem.getN_calorie() / itemHolder.mItem.getServings()));
            // Shown time is preparation plus cooking, so 15 and 30 give 45 minutes.
            itemHolder.mTimeText.setText(mContext.getString(R.string.text_minutes, itemHolder.mItem.getPrepare_time() + itemHolder.mItem.getCooking_time()));
            // Replaced on every bind, so a recycled row never reports its previous recipe.
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onRecipeListInteraction(itemHolder.mItem, itemHolder.imageView);
                    }
                }
            });
        }
    }

    /**
     * Appends at the end; every row is rebound, not just the new ones.
     */
    public void add(List<Recipes> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void reset(List<Recipes> items) {
        // Swaps in a fresh list, dropping the previous one rather than emptying it.
        mValues = new ArrayList<>();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void searchAndInsert(int insertPosition, Recipes recipe) {
        // Positions past the last index append. With 3 recipes, position 3 or 7 adds at index 3,
        // while position 1 inserts at index 1 and shifts the rest down by one.
        if (insertPosition > mValues.size() - 1) {
            mValues.add(recipe);
        } else {
            mValues.add(insertPosition, recipe);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Base holder for both row types; mView is the row root that receives clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public Recipes mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    public class itemViewHolder extends PremiumRecipeListRecyclerViewAdapter.ViewHolder {

        public final SimpleDraweeView imageView;
        public final TextView mTitleText;
        public final TextView mCalorieText;
        public final TextView mTimeText;

        public itemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image);
            mTitleText = view.findViewById(R.id.item_title);
            mCalorieText = view.findViewById(R.id.item_calorie);
            mTimeText = view.findViewById(R.id.item_time);
        }
    }

    public class headerViewHolder extends PremiumRecipeListRecyclerViewAdapter.ViewHolder {

        public final TextView headerText;

        public headerViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.header);
        }

    }
}
