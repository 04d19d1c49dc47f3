/*
 * Shows a flat list of ingredients in a RecyclerView: entries flagged as headers render as section
 * titles and the rest render as ingredient rows. getItemViewType and onBindViewHolder both read
 * the same header flag, so the holder subclass created in onCreateViewHolder matches the cast made
 * during binding. Header labels are resolved against categories given through setCategories, and
 * row subtitles and colours against diet warnings given through setmWarning. Each setter and list
 * method copies its input and refreshes the whole list, and clicks are forwarded to the fragment's
 * listener.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.FoodsListFragment;
import com.dorberex.rawfooddiet.model.diet.DietWarning;
import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.dorberex.rawfooddiet.model.ingredients.IngredientCategory;

import java.util.ArrayList;
import java.util.List;

public class FoodsListRecyclerViewAdapter extends RecyclerView.Adapter<FoodsListRecyclerViewAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the items, so later changes to the caller's list do not reach it;
     * reset replaces it and add extends it.
     */
    private List<Ingredient> mValues;
    private final FoodsListFragment.OnListFragmentInteractionListener mListener;
    private List<IngredientCategory> mCategories;
    /**
     * Starts empty, so rows show no subtitle until setmWarning supplies warnings.
     */
    private List<DietWarning> mWarning;
    private Context mContext;
    public FoodsListRecyclerViewAdapter(Context ctx, List<Ingredient> items, FoodsListFragment.OnListFragmentInteractionListener listener) {
        mContext = ctx;
        mValues = new ArrayList<>();
        mValues.addAll(items);
        mListener = listener;
        mWarning = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 comes from getItemViewType for header entries; everything else gets the item
        // layout.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_foodslist_header, parent, false);
            return new headerViewHolder(view);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_foodslist_item, parent, false);
            return new itemViewHolder(view);
        }

    }
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Header entries get type 0 and all other entries get type 1.
        if (mValues.get(position).isIs_header()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        if(holder.mItem.isIs_header()){
            headerViewHolder hVH = (headerViewHolder) holder;
            hVH.headerText.setText(hVH.mItem.getHeader());
            // Only headers longer than one character are looked up as categories; the first
            // category whose id equals the item's category supplies the label, and with no match
            // the raw header text set above remains.
            if(hVH.mItem.getHeader().length() > 1){
                for(IngredientCategory category : mCategories){
                    if(hVH.mItem.getCategory().equals(category.getId())){
                        hVH.headerText.setText(category.getLabel());
                        break;
                    }
                }
            }

        }else {
            final itemViewHolder iVH = (itemViewHolder) holder;
            // Stays empty unless a warning matches, so rows without a matching raw_food warning
            // show a blank subtitle.
            String subtitle = "";

            if(iVH.mItem.getDiet_warning() != null){
                for(DietWarning warning : mWarning){
                    // The ingredient's warning map is read under the "raw_food" key and compared
                    // with each warning id; the loop does not stop at a match, so with duplicate
                    // ids the last match sets the label and colour.
                    if(warning.getId().equals( iVH.mItem.getDiet_warning().get("raw_food") )  ) {
                        subtitle = warning.getLabel();
                        // The colour follows substrings of the id, tested in this order: an id
                        // containing "bad-acid-forming" fails the first two tests and turns red,
                        // while an id containing none of the three substrings turns grey.
                        if(warning.getId().contains("alkaline-forming")){
                            iVH.itemSubText.setTextColor(mContext.getColor(R.color.colorActionGreen));
                        }else if (warning.getId().contains("good-acid-forming")){
                            iVH.itemSubText.setTextColor(mContext.getColor(R.color.colorActionYellow));
                        }else if(warning.getId().contains("bad-acid-forming")){
                            iVH.itemSubText.setTextColor(mContext.getColor(R.color.colorActionRed));
                        }else{
                            iVH.itemSubText.setTextColor(mContext.getColor(R.color.colorGreyPrimary));
                        }
                    }
                }
            }

            iVH.itemText.setText(iVH.mItem.getLabel());
            iVH.itemSubText.setText(subtitle);


            // Both the add icon and the ingredient card report the ingredient for the shopping
            // list; only a click on the root view reports a selection.
            iVH.itemAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFoodsListAddtoShopping(iVH.mItem);
                }
            });
            iVH.ingredientCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFoodsListAddtoShopping(iVH.mItem);
                }
            });

            iVH.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onFoodsListFragmentInteraction(iVH.mItem);
                    }
                }
            });
        }

    }

    /**
     * Appends to the current entries, then redraws the whole list.
     */
    public void add(List<Ingredient> items){
        mValues.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * Replaces all entries with a copy of the given items.
     */
    public void reset(List<Ingredient> items) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        notifyDataSetChanged();
    }
    public void setmWarning(List<DietWarning> items){
        mWarning = new ArrayList<>();
        mWarning.addAll(items);
        notifyDataSetChanged();
    }
    public void setCategories(List<IngredientCategory> categories){
        mCategories = new ArrayList<>();
        mCategories.addAll(categories);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mValues.size();
    }
    /**
     * Holder for header rows; its only view is the header text.
     */
    public class headerViewHolder extends ViewHolder{
        public final TextView headerText;
        public headerViewHolder(View v){
            super(v);
            headerText = v.findViewById(R.id.header);
        }
    }
    /**
     * Holder for ingredient rows, caching the label, subtitle, add icon and card views once at
     * creation.
     */
    public class itemViewHolder extends ViewHolder{
        public final TextView itemText;
        public final ImageView itemAddImage;
        public final TextView itemSubText;
        public final View ingredientCard;
        public itemViewHolder(View v){
            super(v);
            itemText = v.findViewById(R.id.item);
            itemAddImage = v.findViewById(R.id.item_addImage);
            itemSubText = v.findViewById(R.id.item_subtitle);
            ingredientCard = v.findViewById(R.id.ingredient_card);
        }
    }
    /**
     * Base holder keeping the root view and the Ingredient last bound to it, which the click
     * listeners read at the moment they fire.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Ingredient mItem;

        public ViewHolder(View v){
            super(v);
            mView = v;
        }
    }


}
