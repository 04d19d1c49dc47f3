/*
 * Shows a shopping list in a RecyclerView, where each entry of one flat Ingredient list is either
 * a category header row or an ingredient row, chosen by the entry's header flag. Header rows look
 * up their label in the category list given through setCategories, so that list must be set before
 * any header binds. Ingredient rows resolve the stored weight unit id through the weight
 * measurements kept in Paper's "measurement" book. They convert ounces or pounds to grams, or
 * grams to ounces, to match the "measurement" preference, then show the rounded amount with the
 * unit label. Taps are forwarded to the fragment's listener, and the check toggle also updates the
 * item's checked flag.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.ShoppingListFragment;
import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.dorberex.rawfooddiet.model.ingredients.IngredientCategory;
import com.dorberex.rawfooddiet.model.system.SystemMeasurementWeight;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListRecyclerViewAdapter extends RecyclerView.Adapter<ShoppingListRecyclerViewAdapter.ViewHolder> {

    /**
     * Flat list that mixes header and item entries; reset replaces it with a copy rather than
     * changing it in place.
     */
    private List<Ingredient> mValues;
    private final ShoppingListFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;

    /**
     * Stays null until setCategories runs, and header binding loops over it.
     */
    private List<IngredientCategory> mCategories;

    private WeightConverter weightConverter;
    private HeightConverter heightConverter;

    public ShoppingListRecyclerViewAdapter(Context context, List<Ingredient> items, ShoppingListFragment.OnListFragmentInteractionListener listener) {
        mContext = context;
        mValues = items;
        mListener = listener;
        weightConverter = new WeightConverter(mContext);
        heightConverter = new HeightConverter(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Type 0 is what getItemViewType returns for headers; any other value inflates the
        // ingredient row layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_shoppinglist_header, parent, false);
            return new headerViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_shoppinglist_item, parent, false);
            return new itemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The layout follows the entry's header flag, which keeps the casts in onBindViewHolder
        // matched to the holder type created for that position.
        if (mValues.get(position).isIs_header()) {
            return 0; // is header (view type 0)
        } else {
            return 1; // is item (view type 1)
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The bound item is kept on the holder so the click listeners below act on the ingredient
        // shown now, not on a captured position.
        holder.mItem = mValues.get(position);

        if (holder.mItem.isIs_header()) {
            final headerViewHolder itemHeaderHolder = (headerViewHolder) holder;

            //Look up the label of the header's category
            for (IngredientCategory category: mCategories) {
                // Headers match categories by id; if none matches, the header text is left
                // unchanged.
                if (itemHeaderHolder.mItem.getCategory().equals(category.getId())) {
                    itemHeaderHolder.headerText.setText(category.getLabel());
                    break;
                }
            }

            itemHeaderHolder.headerDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the category id, not the header Ingredient itself.
                    mListener.onShoppingListDeleteCategory(holder.mItem.getCategory());
                }
            });
        } else {
            final itemViewHolder itemItemHolder = (itemViewHolder) holder;

            // Both start as the stored unit id; weight_unit_used later becomes a label, while
            // weight_unit_original becomes the symbol that drives conversion.
            String weight_unit_used = itemItemHolder.mItem.getW_measurement();
            String weight_unit_original = itemItemHolder.mItem.getW_measurement();
            // This is the unconverted amount, replaced only if a conversion below applies.
            String prettyAmount = prettyPrint(itemItemHolder.mItem.getAmount());

            //Resolve the stored unit id to its label and symbol
            if (Paper.book("measurement") != null) {
                List<SystemMeasurementWeight> systemWeightMeasurements = Paper.book("measurement").read("weight");
                for (SystemMeasurementWeight weight : systemWeightMeasurements) {
                    // There is no break, so the last matching entry wins; a unit without a symbol
                    // keeps its id in weight_unit_original.
                    if (weight.getId().equals(itemItemHolder.mItem.getW_measurement())) {
                        weight_unit_used = weight.getLabel();
                        if (weight.getSymbol()!=null) {
                            weight_unit_original = weight.getSymbol();
                        }
                    }
                }
            }

            //Convert to user's preferred measurement
            if (Paper.book().read("measurement", "metric").equals("metric")) {
                if (weight_unit_original.equals(mContext.getString(R.string.weightunitounce))) {
                    double newValue = weightConverter.Convert(weight_unit_original, mContext.getString(R.string.weightunitg), itemItemHolder.mItem.getAmount());
                    prettyAmount = prettyPrint(newValue);
                    weight_unit_original = mContext.getString(R.string.weightunitg);
                } else if (weight_unit_original.equals(mContext.getString(R.string.weightunitlb))) {
                    double newValue = weightConverter.Convert(weight_unit_original, mContext.getString(R.string.weightunitg), itemItemHolder.mItem.getAmount());
                    prettyAmount = prettyPrint(newValue);
                    weight_unit_original = mContext.getString(R.string.weightunitg);
                }
            } else {
                // In the non-metric branch, only the literal symbol "g" is converted, to ounces.
                if (weight_unit_original.equals("g")) {
                    double newValue = weightConverter.Convert(weight_unit_original, mContext.getString(R.string.weightunitounce), itemItemHolder.mItem.getAmount());
                    prettyAmount = prettyPrint(newValue);
                    weight_unit_original = mContext.getString(R.string.weightunitounce);
                }
            }

            //Convert unit symbol back to label for screen
            if (Paper.book("measurement") != null) {
                List<SystemMeasurementWeight> systemWeightMeasurements = Paper.book("measurement").read("weight");
                for (SystemMeasurementWeight weight : systemWeightMeasurements) {
                    // A second lookup after conversion: an ounce item under metric now carries the
                    // gram symbol, so the gram unit's label replaces the ounce label. If no symbol
                    // matches, the label from the first lookup stays.
                    if (weight.getSymbol()!=null) {
                        if (weight.getSymbol().equals(weight_unit_original)) {
                            weight_unit_used = weight.getLabel();
                        }
                    }
                }
            }

            itemItemHolder.itemFirstLineText.setText(itemItemHolder.mItem.getLabel());
            // For example, an amount of 2.25 is shown as "2.3" followed by a space and the unit
            // label.
            itemItemHolder.itemSecondLineText.setText(prettyAmount + " " + weight_unit_used);

            // Recycled views may carry a strikethrough from another item, so both branches are
            // needed.
            if (holder.mItem.isChecked()) {
                // This sets the paint flags to the strikethrough bit alone and drops any other
                // flags, while the else branch clears just that bit.
                itemItemHolder.itemFirstLineText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); //Strikethrough
            } else {
                itemItemHolder.itemFirstLineText.setPaintFlags(itemItemHolder.itemFirstLineText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            itemItemHolder.textLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Toggle strikethrough and checked state
                    if ((itemItemHolder.itemFirstLineText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) >0) {
                        itemItemHolder.itemFirstLineText.setPaintFlags(itemItemHolder.itemFirstLineText.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.mItem.setChecked(false);
                    } else {
                        itemItemHolder.itemFirstLineText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); //Strikethrough
                        holder.mItem.setChecked(true);
                    }
                    mListener.onShoppingListToggleItem(holder.mItem);
                }
            });

        itemItemHolder.itemMinorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the small icon asks the listener to edit this ingredient.
                    mListener.onShoppingListEditItem(holder.mItem);
                }
            });

            // A tap on the whole row; unlike the other listeners, this one checks mListener for
            // null first.
            itemItemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onShoppingListFragmentInteraction(holder.mItem);
                    }
                }
            });
        }

    }

    /**
     * Copies the items into a new list, so later changes to the caller's list don't reach the
     * adapter, then redraws every row.
     */
    public void reset(List<Ingredient> items) {
        mValues = new ArrayList<>();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Copies the categories and redraws so headers look up their labels again.
     */
    public void setCategories(List<IngredientCategory> categories) {
        mCategories = new ArrayList<>();
        mCategories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Rounds to one decimal place and drops the fraction for whole numbers: 3.04 gives 30.4, which
     * rounds to 30, then 3.0, printed as "3"; 2.46 gives 24.6, which rounds to 25, printed as
     * "2.5".
     */
    public static String prettyPrint(double d) {
        double rounded = (double)Math.round(d * 10) / 10;

        if (rounded==(long) rounded) {
            return String.format("%d",(long)rounded);
        }
        else {
            return String.format("%s",rounded);
        }
    }

    /**
     * Base holder for both row types; mItem is reassigned on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public Ingredient mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    /**
     * Views for the category header row, looked up once when the holder is created.
     */
    public class headerViewHolder extends ViewHolder {

        public final TextView headerText;
        public final ImageView headerDeleteImage;
        public headerViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.header);
            headerDeleteImage = view.findViewById(R.id.item_deleteImage);
        }
    }

    /**
     * Views for an ingredient row; textLineView is the tap target for the check toggle.
     */
    public class itemViewHolder extends ViewHolder {

        public final TextView itemFirstLineText;
        public final TextView itemSecondLineText;
        public final ImageView itemMinorIcon;
        public final View textLineView;

        public itemViewHolder(View view) {
            super(view);
            itemFirstLineText = view.findViewById(R.id.first_line);
            itemSecondLineText = view.findViewById(R.id.second_line);
            itemMinorIcon = view.findViewById(R.id.minor_icon);
            textLineView = view.findViewById(R.id.textline);
        }
    }
}
