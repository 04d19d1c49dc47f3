/*
 * Converts a length between metres, centimetres, inches and feet. Each unit is identified by the
 * text of a string resource rather than a fixed code, so Convert compares the given unit names
 * against resource strings read from the stored Context, and callers must pass exactly those
 * strings.
 */
package com.dorberex.rawfooddiet.services;

import android.content.Context;

import com.dorberex.rawfooddiet.R;

public class HeightConverter {
    private Context mContext;

    public HeightConverter(Context context) {
        this.mContext = context;
    }

    /**
     * Tries each supported pair in order and applies its factor; for example, centimetres to
     * inches with 180 gives 0.39370079 × 180 ≈ 70.87. Metres convert only to and from centimetres.
     */
    public double Convert(String fromUnit, String toUnit, double value) {
        double dValue = 0;

        // fromUnit must be non-null or equals throws, and the resource strings are looked up again
        // for every comparison.
        if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitm)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitcm))) {
            //Meter -> Centimeter
            dValue = value * 100;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitcm)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitm))) {
            //centimeter -> Meter
            dValue = value / 100;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitcm)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitinch))) {
            //Centimeter -> Inch
            dValue = 0.39370079 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitinch)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitcm))) {
            //inch -> Centimeter
            dValue = 2.54 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitcm)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitfeet))) {
            //cm -> feet
            dValue = 0.0328084 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitfeet)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitcm))) {
            //feet -> cm
            dValue = 30.48 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitinch)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitfeet))) {
            //inch -> feet
            dValue = 0.0833333 * value;
        } else if (fromUnit.equals(mContext.getResources().getString(R.string.lengthunitfeet)) && toUnit.equals(mContext.getResources().getString(R.string.lengthunitinch))) {
            //feet -> inch
            dValue = 12 * value;
        } else if (fromUnit.equals(toUnit)) {
            // The same-unit check comes after all the listed pairs, so it also covers units with
            // no pair of their own, such as metres to metres.
            dValue = value;
        }

        // A pair that is not listed, such as metres to inches or feet, falls through and returns 0
        // rather than raising an error.
        return dValue;
    }

}
