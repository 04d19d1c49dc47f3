/*
 * Lists saved recipes in a RecyclerView with one row layout, showing title, total calories,
 * preparation plus cooking minutes, a premium badge and a remotely loaded image. The adapter keeps
 * its own copy of the recipes; reset, addAll, add and clear change it and then ask the
 * RecyclerView to rebind all rows. Tapping a row passes the recipe and its image view to the
 * fragment's listener when one was given.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.storage.StorageReference;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.SavedRecipeListFragment;
import com.dorberex.rawfooddiet.model.recipes.Recipes;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Recipes} and makes a call to the
 * specified {@link SavedRecipeListFragment.OnListFragmentInteractionListener}.
 */
public class SavedRecipeListRecyclerViewAdapter extends RecyclerView.Adapter<SavedRecipeListRecyclerViewAdapter.ViewHolder> {

    /**
     * Adapter-owned list: the constructor and reset copy the caller's entries into a fresh
     * ArrayList.
     */
    private List<Recipes> mValues;
    /**
     * May be null; the click handler checks it first.
     */
    private final SavedRecipeListFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;
    private StorageReference storageRef;

    public SavedRecipeListRecyclerViewAdapter(Context context, List<Recipes> items, SavedRecipeListFragment.OnListFragmentInteractionListener listener, StorageReference storageReference) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
        mContext = context;
        storageRef = storageReference;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recipelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click handler reports the recipe shown at click time, not the
        // one bound first.
        holder.mItem = mValues.get(position);

        holder.titleText.setText(holder.mItem.getTitle());
        // Shows total calories as stored, not divided by servings as in the premium recipe list.
        holder.calorieText.setText(mContext.getString(R.string.text_calorie_d, holder.mItem.getN_calorie()));
        // Shows preparation plus cooking time, so 10 and 20 minutes show 30.
        holder.timeText.setText(mContext.getString(R.string.text_minutes, holder.mItem.getPrepare_time() + holder.mItem.getCooking_time()));
        // Both branches set visibility because a recycled row keeps whatever state the previous
        // recipe left.
        if (holder.mItem.isIs_premium()) {
            holder.premiumFlag.setVisibility(View.VISIBLE);
        } else {
            holder.premiumFlag.setVisibility(View.GONE);
        }

        // The recipe's image string is handed to Fresco as a URI, and the row's old controller is
        // reused when the row is recycled.
        ImageRequest imageRequest = ImageRequest.fromUri(holder.mItem.getImage());
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(holder.imageView.getController())
                .build();
        holder.imageView.setController(controller);

        // Replaced on each bind, so only one listener is attached per row.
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

    /**
     * Builds a fresh list, so the caller's list is never held.
     */
    public void reset(List<Recipes> items) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        this.notifyDataSetChanged();
    }

    public void addAll(List<Recipes> items) {
        mValues.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Appends one recipe and rebinds the whole list.
     */
    public void add(Recipes recipe) {
        mValues.add(recipe);
        this.notifyDataSetChanged();
    }

    public void clear() {
        // Replaces the list with an empty one instead of clearing it in place.
        mValues = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    /**
     * Single holder type: all five views are looked up once at creation, so binding only sets
     * their contents.
     */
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
