/*
 * Lists knowledge articles in a RecyclerView, each row showing the title, category, content text,
 * a Fresco-loaded image and a premium marker. The adapter works on its own copy of the articles:
 * reset replaces the copy and addAll extends it, and both redraw the whole list. Tapping a row
 * hands the bound article and its image view to the fragment's listener.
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
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.KnowledgeListFragment;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListRecyclerViewAdapter extends RecyclerView.Adapter<KnowledgeListRecyclerViewAdapter.ViewHolder> {

    /**
     * A private copy of the articles, so later changes to the caller's list don't reach the rows.
     */
    private List<Knowledge> mValues;
    private final KnowledgeListFragment.OnListFragmentInteractionListener mListener;
    private final Context mContext;

    public KnowledgeListRecyclerViewAdapter(Context ctx, List<Knowledge> items, KnowledgeListFragment.OnListFragmentInteractionListener listener) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
        mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_knowledgelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener reports whichever article is bound when the
        // click happens, even after recycling.
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(mValues.get(position).getTitle());
        // The subtitle line shows the article's category.
        holder.mSubtitleView.setText(mValues.get(position).getCategory());
        holder.mContentView.setText(mValues.get(position).getContent());

        ImageRequest imageRequest = ImageRequest.fromUri(holder.mItem.getImage());
        // Reusing the old controller through setOldController lets Fresco recycle it when a holder
        // is rebound to another article.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(holder.imageView.getController())
                .build();
        holder.imageView.setController(controller);
        // Both branches set the visibility, because a recycled holder may still show the marker
        // from a premium article bound earlier.
        if(holder.mItem.isIs_premium()){
            holder.premiumFlag.setVisibility(View.VISIBLE);
        } else {
            holder.premiumFlag.setVisibility(View.GONE);
        }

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
     * Replaces every row with a copy of the given list.
     */
    public void reset(List<Knowledge> knowledgeList){
        mValues = new ArrayList<>();
        mValues.addAll(knowledgeList);
        notifyDataSetChanged();
    }
    /**
     * Appends after the current rows.
     */
    public void addAll(List<Knowledge> knowledgeList){
        mValues.addAll(knowledgeList);
        notifyDataSetChanged();
    }
    /**
     * Looks up all row views once, when the holder is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mSubtitleView;
        public final TextView mContentView;
        public final SimpleDraweeView imageView;
        public final ImageView premiumFlag;
        public Knowledge mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.item_title);
            mSubtitleView = view.findViewById(R.id.item_subtitle);
            mContentView = view.findViewById(R.id.content);
            imageView = view.findViewById(R.id.item_image);
            premiumFlag = view.findViewById(R.id.premium_flag);
        }

        @Override
        public String toString() {
            // Adds the content text, which identifies the holder when it is logged.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
