/*
 * Lists health coaches in a RecyclerView, one row each with a name, a description and a photo
 * loaded through Fresco. The adapter keeps its own copy of the coaches: reset replaces that copy
 * and addAll appends to it, and both redraw the whole list. Tapping a row passes the bound coach
 * and its image view to the fragment's listener.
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
import com.dorberex.rawfooddiet.fragment.HealthCoachListFragment;
import com.dorberex.rawfooddiet.model.coach.Coach;

import java.util.ArrayList;
import java.util.List;

public class HealthCoachListRecyclerViewAdapter extends RecyclerView.Adapter<HealthCoachListRecyclerViewAdapter.ViewHolder> {

    /**
     * A private copy of the coaches, so the caller's list can change without affecting the rows.
     */
    private List<Coach> mValues;
    private final HealthCoachListFragment.OnListFragmentInteractionListener mListener;
    private final Context mContext;

    public HealthCoachListRecyclerViewAdapter(Context ctx, List<Coach> coaches, HealthCoachListFragment.OnListFragmentInteractionListener listener) {
        mValues = new ArrayList<>();
        mValues.addAll(coaches);
        mListener = listener;
        mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_healthcoachlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener below reports the coach currently bound, even
        // after the holder has been reused for another position.
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(mValues.get(position).getName());
        holder.mContentView.setText(mValues.get(position).getDescription());

        ImageRequest imageRequest = ImageRequest.fromUri(holder.mItem.getPhoto());
        // Passing the holder's previous controller to setOldController lets Fresco reuse it for
        // the new request when the row is rebound, instead of building a fresh one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(holder.imageView.getController())
                .build();
        holder.imageView.setController(controller);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener was given, clicks are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, holder.imageView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces every row with a copy of the given coaches.
     */
    public void reset(List<Coach> coaches){
        mValues = new ArrayList<>();
        mValues.addAll(coaches);
        notifyDataSetChanged();
    }
    /**
     * Appends after the existing rows rather than replacing them.
     */
    public void addAll(List<Coach> coaches){
        mValues.addAll(coaches);
        notifyDataSetChanged();
    }
    /**
     * Looks up all row views once, when the holder is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mContentView;
        public final SimpleDraweeView imageView;
        public Coach mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.item_title);
            mContentView = view.findViewById(R.id.content);
            imageView = view.findViewById(R.id.item_image);
        }

        @Override
        public String toString() {
            // Includes the description text, which identifies the holder when it is logged.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
