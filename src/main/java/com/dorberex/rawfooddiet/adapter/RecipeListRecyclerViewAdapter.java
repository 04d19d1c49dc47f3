package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.storage.StorageReference;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.RecipeListFragment;
import com.dorberex.rawfooddiet.model.recipes.Recipes;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipe rows of the recipe list, plus a row showing the native ad of each item flagged is_ads.
 */
public class RecipeListRecyclerViewAdapter extends RecyclerView.Adapter<RecipeListRecyclerViewAdapter.ViewHolder> {

    private List<Recipes> mValues;
    private final RecipeListFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;
    private StorageReference storageRef;

    public RecipeListRecyclerViewAdapter(Context context, List<Recipes> items, RecipeListFragment.OnListFragmentInteractionListener listener, StorageReference storageReference) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
        mContext = context;
        storageRef = storageReference;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is an ad row and 1 a recipe row.
        return mValues.get(position).isIs_ads() ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.fragment_recipelist_ad : R.layout.fragment_recipelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        if (holder.mItem.isIs_ads()) {
            holder.titleText.setText(holder.mItem.getUnifiedNativeAd().getHeadline());
            return;
        }
        holder.titleText.setText(holder.mItem.getTitle());
        holder.calorieText.setText(mContext.getString(R.string.text_calorie_d, holder.mItem.getN_calorie()));
        holder.timeText.setText(mContext.getString(R.string.text_minutes, holder.mItem.getPrepare_time() + holder.mItem.getCooking_time()));
        holder.premiumFlag.setVisibility(holder.mItem.isIs_premium() ? View.VISIBLE : View.GONE);
        holder.imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(holder.mItem.getImage()))
                .setOldController(holder.imageView.getController())
                .build());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onRecipeListInteraction(holder.mItem, holder.imageView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void reset(List<Recipes> items) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(List<Recipes> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void add(Recipes recipe) {
        mValues.add(recipe);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleText;
        public final TextView calorieText;
        public final TextView timeText;
        public final SimpleDraweeView imageView;
        public final ImageView premiumFlag;
        public Recipes mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleText = view.findViewById(R.id.title);
            calorieText = view.findViewById(R.id.calorie);
            timeText = view.findViewById(R.id.time);
            imageView = view.findViewById(R.id.sdvimage);
            premiumFlag = view.findViewById(R.id.premium_flag);
        }
    }
}
