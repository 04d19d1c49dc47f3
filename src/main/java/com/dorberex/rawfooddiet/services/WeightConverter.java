package com.dorberex.rawfooddiet.services;

import android.content.Context;

import com.dorberex.rawfooddiet.R;

/**
 * Converts a weight between kilograms, grams, milligrams, pounds and ounces, each identified by
 * its string resource text read from the stored Context. Convert walks an if/else chain covering
 * all twenty ordered pairs of distinct units, then a same-unit case, and anything else yields 0.
 * Each factor is rounded to its own precision, so a round trip need not return the start value: 1
 * kg to lb gives 2.2046, and 2.2046 lb back to kg gives 2.2046 × 0.454 ≈ 1.0009.
 */
public class WeightConverter {
    /**
     * Used only to read the unit resource strings, and holding it keeps that Context reachable for
     * as long as the converter lives.
     */
    private Context mContext;

    public WeightConverter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the value scaled by the factor of the first matching pair. For example, 500 g to
     * ounces gives 0.03527 × 500 = 17.635, and 3 lb to ounces gives 48. Factors are applied
     * exactly as written, so milligrams to ounces divides by 28349 while ounces to milligrams
     * multiplies by 28349.52313.
     */
    public  double Convert(String fromUnit, String toUnit, double value) {
        // Stays 0 when no branch matches, so an unrecognised unit string gives 0 rather than an
        // exception.
        double dValue = 0;

        // Unit names are compared as exact, case-sensitive text, fromUnit must be non-null, and
        // every branch reads the resource strings again.
        if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitkg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitg))) {
            //Kg -> G
            dValue = value * 1000;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitkg))) {
            //G -> Kg
            dValue = value / 1000;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitkg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitlb))) {
            //Kg -> lb
            dValue = 2.2046 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitlb)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitkg))) {
            //lb -> Kg
            dValue = 0.454 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitkg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitounce))) {
            //Kg -> ounce
            dValue = 35.27396 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitounce)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitkg))) {
            //ounce -> Kg
            dValue = 0.02835 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitkg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitmg))) {
            //Kg -> mg
            dValue = 1000000 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitmg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitkg))) {
            //mg -> kg
            dValue = value / 1000000;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitlb))) {
            //G -> lb
            dValue = 0.0022 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitlb)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitg))) {
            //lb -> g
            dValue = 453.6 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitmg))) {
            //G -> mg
            dValue = 1000 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitmg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitg))) {
            //mg -> g
            dValue = value / 1000;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitounce))) {
            //G -> ounce
            dValue = 0.03527 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitounce)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitg))) {
            //ounce -> g
            dValue = 28.34952 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitlb)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitmg))) {
            //lb -> mg
            dValue = 453592.37 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitmg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitlb))) {
            //mg -> lb
            dValue = value / 453592.37;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitounce)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitmg))) {
            //ounce -> mg
            dValue = 28349.52313 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitmg)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitounce))) {
            //mg -> ounce
            dValue = value / 28349;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitlb)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitounce))) {
            //lb -> ounce
            dValue = value * 16;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.weightunitounce)) && toUnit.equals(mContext.getResources().getString(R.string.weightunitlb))) {
            //ounce -> lb
            dValue = value / 16;
        }else if (fromUnit.equals(toUnit)) {
            // Reached only after all twenty distinct-unit pairs fail to match, so same-unit input
            // comes back unchanged. Two equal but unrecognised strings also pass through unchanged
            // instead of giving 0.
            dValue = value;
        }

        return dValue;
    }
}
