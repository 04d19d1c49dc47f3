/*
 * Backs a ListView of recipe ingredients with a checkbox per row, keeping each ingredient's
 * selected flag on the RecipesIngredients object itself. getView converts each amount between
 * metric and imperial units according to the stored preference. It then scales the amount by the
 * serving multiplier and formats it with prettyPrint. Ticking a checkbox, toggleSelected and
 * setSelected all change the flags that getSelectedIngredients later collects, while addAll
 * replaces the list and ticks every entry.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.recipes.RecipesIngredients;
import com.dorberex.rawfooddiet.model.system.SystemMeasurementWeight;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class IngredientListViewAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list itself until addAll swaps in a copy; in both cases
     * the element objects are shared, so selection flags are set on the caller's ingredients.
     */
    private List<RecipesIngredients> mValues;
    private Context mContext;
    LayoutInflater inflater;
    /**
     * These row views are reassigned on every getView call, so they refer only to the row built
     * most recently.
     */
    TextView firstLine;
    TextView secondLine;
    TextView minorInfo;
    TextView noteLine;
    CheckBox checkBox;
    /**
     * Scales the displayed amounts only; the stored amounts are left unchanged.
     */
    int serving_multiplier = 1;
    private WeightConverter weightConverter;
    private HeightConverter heightConverter;

    public IngredientListViewAdapter(Context ctx, List<RecipesIngredients> items) {
        mContext = ctx;
        mValues = items;
        inflater = LayoutInflater.from(ctx);
        weightConverter = new WeightConverter(mContext);
        heightConverter = new HeightConverter(mContext);


    }


    @Override
    public int getCount() {
        return mValues.size();
    }      //number of rows

    @Override
    public RecipesIngredients getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Replaces rather than appends: the previous contents are discarded before the new items are
     * copied in and ticked.
     */
    public void addAll(List<RecipesIngredients> recipesIngredients) {
        mValues = new ArrayList<>();
        mValues.addAll(recipesIngredients);
        // Every ingredient starts ticked.
        for (RecipesIngredients ingredients : mValues) {
            ingredients.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        if (mValues.get(position).isSelected()) {
            mValues.get(position).setSelected(false);
        } else {
            mValues.get(position).setSelected(true);
        }
        notifyDataSetChanged();
    }
    public void setServing_multiplier(int serving_multiplier) {
        this.serving_multiplier = serving_multiplier;
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean isChecked) {
        mValues.get(position).setSelected(isChecked);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, in adapter order, holding only the ticked entries; it is empty when
     * nothing is ticked.
     */
    public List<RecipesIngredients> getSelectedIngredients(){
        List<RecipesIngredients> selectedIngredients = new ArrayList<>();
        for(RecipesIngredients ingredients : mValues){
            if(ingredients.isSelected()){
                selectedIngredients.add(ingredients);
            }
        }
        return selectedIngredients;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on each call; convertView is not used.
        View vi = inflater.inflate(R.layout.ingredient_list_checkbox, null);
        firstLine = vi.findViewById(R.id.first_line);
        secondLine = vi.findViewById(R.id.second_line);
        minorInfo = vi.findViewById(R.id.minor_info);
        checkBox = vi.findViewById(R.id.checkBox);
        noteLine = vi.findViewById(R.id.note_line);
        if(mValues.get(position) != null){
            firstLine.setText(mValues.get(position).getLabel());
            String measurement = mValues.get(position).getW_measurement();
            String symbol = "";
            double ingredient_amount = mValues.get(position).getAmount();
            // First pass: the weight units stored under "weight" in the "measurement" book are
            // searched by the ingredient's unit id for a display label and symbol. Without a
            // match, the raw unit id stays as the label and the symbol stays empty, so none of the
            // conversions below apply.
            if(Paper.book("measurement")!= null){
                List<SystemMeasurementWeight> weights = Paper.book("measurement").read("weight");
                for(SystemMeasurementWeight weight : weights){
                    if(weight.getId().equals(mValues.get(position).getW_measurement())){
                        measurement = weight.getLabel();
                        if(weight.getSymbol() != null)
                            symbol = weight.getSymbol();
                    }
                }
            }

            //Calculating measurement
            if(Paper.book().read("measurement","metric").equals("metric")){
                // When the default book's "measurement" preference reads "metric" (also the
                // fallback when it is unset), ounce and pound amounts become grams; otherwise gram
                // amounts become ounces. Each conversion starts from the stored amount.
                if(symbol.equals(mContext.getString(R.string.weightunitounce))){
                    ingredient_amount = weightConverter.Convert(symbol, mContext.getString(R.string.weightunitg), mValues.get(position).getAmount());
                    symbol = mContext.getString(R.string.weightunitg);
                }else if(symbol.equals(mContext.getString(R.string.weightunitlb))){
                    ingredient_amount = weightConverter.Convert(symbol, mContext.getString(R.string.weightunitg), mValues.get(position).getAmount());
                    symbol = mContext.getString(R.string.weightunitg);
                }
            }else{
                if(symbol.equals("g")){
                    ingredient_amount = weightConverter.Convert(symbol, mContext.getString(R.string.weightunitounce), mValues.get(position).getAmount());
                    symbol = mContext.getString(R.string.weightunitounce);
                }
            }
            // Second pass: a conversion has changed the symbol, so the label is looked up again by
            // symbol, making the text name the unit of the converted number.
            if(Paper.book("measurement") != null){
                List<SystemMeasurementWeight> weights = Paper.book("measurement").read("weight");
                for(SystemMeasurementWeight weight : weights){
                    if(weight.getSymbol() != null)
                        if(weight.getSymbol().equals(symbol)){
                            measurement = weight.getLabel();
                        }
                }
            }
            // Scaling comes after conversion; for example, an amount of 1.5 with multiplier 2
            // gives 3.0, which prints as "3".
            secondLine.setText(mContext.getString(R.string.recipe_ingredients_secondline, prettyPrint(ingredient_amount*serving_multiplier),  measurement ));
            // The note and alternative lines are set only when the values are present; otherwise
            // the layout's own text stays.
            if(mValues.get(position).getAmount_alias() != null){
                noteLine.setText(mValues.get(position).getAmount_alias());
            }
            if(mValues.get(position).getAlt() != null){
                minorInfo.setText(mContext.getString(R.string.ingredients_alt, mValues.get(position).getAlt()));
            }
            if(mValues.get(position).isSelected()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            // Flips the flag directly without notifyDataSetChanged, since the checkbox already
            // shows its new state after the click.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mValues.get(position).isSelected()){
                        mValues.get(position).setSelected(false);
                    }else{
                        mValues.get(position).setSelected(true);
                    }
                }
            });
        }
        return vi;
    }

    /**
     * Rounds to one decimal and drops a trailing .0: 2.46 gives round(24.6) = 25, so 2.5, which
     * prints "2.5"; 3.04 gives 30, so 3.0, which prints "3".
     */
    public static String prettyPrint(double num) {
        double rounded = Math.round(num * 10) / 10.0;
        if(rounded == (long)rounded)
            return String.format("%d",(long)rounded);
        else
            return String.format("%s",rounded);
    }
}
