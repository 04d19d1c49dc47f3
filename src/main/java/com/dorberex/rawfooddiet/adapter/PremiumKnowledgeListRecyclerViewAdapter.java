/*
 * Shows a mixed list of premium knowledge entries in a RecyclerView, where each entry's own flags
 * pick one of three row layouts: a header row with one text, a category row with title and
 * content, or an item row with title, content, category subtitle and a remotely loaded image.
 * getItemViewType and onBindViewHolder test the same two flags in the same order, so
 * onBindViewHolder can cast the holder to the subclass that onCreateViewHolder built for that
 * type. The adapter keeps its own copy of the entries; add, reset and the two insert methods
 * change that copy and then ask the RecyclerView to redraw every row. Taps on category and item
 * rows go to the fragment's listener when one was given.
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
import com.dorberex.rawfooddiet.fragment.PremiumKnowledgeListFragment;
import com.dorberex.rawfooddiet.model.knowledge.PremiumKnowledge;

import java.util.ArrayList;
import java.util.List;

public class PremiumKnowledgeListRecyclerViewAdapter extends RecyclerView.Adapter<PremiumKnowledgeListRecyclerViewAdapter.ViewHolder> {

    /**
     * Adapter-owned list: the constructor and reset fill a fresh ArrayList, so later changes to
     * the caller's list do not show here, and changes made here do not reach the caller.
     */
    private List<PremiumKnowledge> mValues;
    /**
     * May be null; each click handler checks it before calling, so rows then ignore taps.
     */
    private final PremiumKnowledgeListFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;

    public PremiumKnowledgeListRecyclerViewAdapter(Context context, List<PremiumKnowledge> items, PremiumKnowledgeListFragment.OnListFragmentInteractionListener listener) {
        mContext = context;
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
    }

    @Override
    public PremiumKnowledgeListRecyclerViewAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Type numbers come from getItemViewType: 0 is a header, 1 is a category, and any other
        // value builds an item row.
        if (viewType == 0) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_premiumknowledgelist_header, parent, false);
            return new headerViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_premiumknowledgelist_category, parent, false);
            return new categoryViewHolder(view);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_premiumknowledgelist_item, parent, false);
            return new itemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Header is tested before category, so an entry with both flags set is treated as a header
        // here and in onBindViewHolder. An entry with neither flag becomes an item row (type 2).
        if (mValues.get(position).isIs_header()) {
            return 0;
        } else if (mValues.get(position).isIs_category()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored on the holder so the click handlers read whatever entry the row currently shows,
        // even after the row is recycled for another position.
        holder.mItem = mValues.get(position);

        // Uses the same flag order as getItemViewType; the casts below depend on that match, and a
        // mismatch would throw ClassCastException.
        if (holder.mItem.isIs_header()) {
            final headerViewHolder headerHolder = (headerViewHolder) holder;
            headerHolder.headerText.setText(headerHolder.mItem.getHeader());
        } else if (holder.mItem.isIs_category()) {
            final categoryViewHolder categoryHolder = (categoryViewHolder) holder;
            categoryHolder.mTitleText.setText(categoryHolder.mItem.getTitle());
            categoryHolder.mContentText.setText(categoryHolder.mItem.getContent());
            // A new listener replaces the previous one on each bind, so a recycled row never
            // reports its old entry.
            categoryHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onCategoryListInteraction(categoryHolder.mItem);
                    }
                }
            });
        } else {
            final itemViewHolder itemHolder = (itemViewHolder) holder;
            itemHolder.mTitleText.setText(itemHolder.mItem.getTitle());
            itemHolder.mContentText.setText(itemHolder.mItem.getContent());
            itemHolder.mSubText.setText(itemHolder.mItem.getCategory());

            // The entry's image string is handed to Fresco as a URI.
            ImageRequest imageRequest = ImageRequest.fromUri(holder.mItem.getImage());
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(itemHolder.imageView.getController())
                    .build();
            itemHolder.imageView.setController(controller);

            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Both the entry and this row's image view are handed to the listener.
                        mListener.onKnowledgeListInteraction(itemHolder.mItem, itemHolder.imageView);
                    }
                }
            });
        }
    }

    /**
     * Appends after the current last entry; notifyDataSetChanged rebinds every row, not only the
     * new ones.
     */
    public void add(List<PremiumKnowledge> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void reset(List<PremiumKnowledge> items) {
        // Builds a new list rather than calling clear(), so the earlier list is dropped rather
        // than emptied.
        mValues = new ArrayList<>();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void searchAndInsert(int insertPosition, PremiumKnowledge knowledge) {
        // Any position past the last index appends. With 5 entries, position 5 or 9 adds at index
        // 5, while position 3 inserts at index 3 and moves the old entries 3 and 4 to 4 and 5. A
        // negative position reaches List.add and throws IndexOutOfBoundsException.
        if (insertPosition > mValues.size() - 1) {
            mValues.add(knowledge);
        } else {
            mValues.add(insertPosition, knowledge);
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same position rule as searchAndInsert for a whole list, which keeps its order. With
     * 4 entries and position 2, three new entries take indexes 2 to 4, and the old indexes 2 and 3
     * move to 5 and 6.
     */
    public void searchAndInsertAll(int insertPosition, List<PremiumKnowledge> knowledgeList) {
        if (insertPosition > mValues.size() - 1) {
            mValues.addAll(knowledgeList);
        } else {
            mValues.addAll(insertPosition, knowledgeList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Base holder shared by all three row types: mItem is set on each bind, and mView is the
     * inflated row root that receives clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public PremiumKnowledge mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    public class itemViewHolder extends PremiumKnowledgeListRecyclerViewAdapter.ViewHolder {

        public final SimpleDraweeView imageView;
        public final TextView mTitleText;
        public final TextView mContentText;
        public final TextView mSubText;

        public itemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image);
            mTitleText = view.findViewById(R.id.item_title);
            mSubText = view.findViewById(R.id.item_subtitle);
            mContentText = view.findViewById(R.id.content);
        }
    }

    public class headerViewHolder extends PremiumKnowledgeListRecyclerViewAdapter.ViewHolder {

        public final TextView headerText;

        public headerViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.header);
        }

    }

    /**
     * The category row uses the same item_title and content ids as the item row but has no image
     * or subtitle.
     */
    public class categoryViewHolder extends PremiumKnowledgeListRecyclerViewAdapter.ViewHolder {

        public final TextView mTitleText;
        public final TextView mContentText;

        public categoryViewHolder(View view) {
            super(view);
            mTitleText = view.findViewById(R.id.item_title);
            mContentText = view.findViewById(R.id.content);
        }
    }
}
