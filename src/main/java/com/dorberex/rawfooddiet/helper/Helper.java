/*
 * Groups media-store lookups and weight-unit helpers. The two instance methods use ContentResolver
 * queries to turn a content Uri into a file path and a file path back into a video row id, and
 * each reads only the first cursor row. The static methods use the unit list cached under "weight"
 * in the "measurement" Paper book. getMeasurementConversion converts an amount between grams and
 * ounces or pounds to suit the stored measurement preference and relabels it, and getWeightSymbol
 * maps a unit id to its symbol. prettyPrint formats an amount to at most one decimal.
 */
package com.dorberex.rawfooddiet.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.system.Measurement;
import com.dorberex.rawfooddiet.model.system.SystemMeasurementWeight;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

import java.util.List;

public class Helper {
    private static final String TAG = "LOAD";

    public String getFilePathFromContentUri(Uri selectedVideoUri,
                                            ContentResolver contentResolver) {
        String filePath;
        // The DATA column holds the file path for the item behind the Uri.
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    public long getVideoIdFromFilePath(String filePath,
                                              ContentResolver contentResolver) {

        Log.d(TAG,"Loading file " + filePath);

        long videoId;
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d(TAG,"videosUri = "+   videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID };

        // This will break if there is no matching item in the MediaStore.
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[] { filePath }, null);
        // Only the first row is read, so if several rows match the path, the first one's id is
        // returned.
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        videoId = cursor.getLong(columnIndex);

        Log.d(TAG,"Video ID is "+videoId);
        cursor.close();
        return videoId;
    }

    public static Measurement getMeasurementConversion(Context context, String value , double convertValue)
    {
        WeightConverter weightConverter = new WeightConverter(context);
        // weightLabelId stays empty unless the matching cached unit has a symbol, and weightLabel
        // keeps the raw value when no unit id matches.
        String weightLabelId = "";
        String weightLabel = value ;
        String weightSymbol = "" ;
        if(Paper.book("measurement") != null){
            for(SystemMeasurementWeight mw : (List<SystemMeasurementWeight>) Paper.book("measurement").read("weight")){
                if(mw.getId().equals(value)){
                    weightLabel = mw.getLabel();
                    if(mw.getSymbol() != null){
                        weightLabelId = mw.getId();
                        weightSymbol = mw.getSymbol();
                    }
                }
            }
        }

        // The preference counts as "metric" when unset. In metric mode, ounce and pound amounts
        // become grams; in any other mode a gram amount becomes ounces; every other unit passes
        // through unchanged.
        if(Paper.book().read("measurement","metric").equals("metric")){
            //If metric, convert ounce or lb to g
            if(weightSymbol.equals(context.getString(R.string.weightunitounce))){
                convertValue = weightConverter.Convert(weightSymbol,context.getString(R.string.weightunitg),convertValue);
                weightSymbol = context.getString(R.string.weightunitg);
            }else if(weightSymbol.equals(context.getString(R.string.weightunitlb))){
                convertValue = weightConverter.Convert(weightSymbol,context.getString(R.string.weightunitg),convertValue);
                weightSymbol = context.getString(R.string.weightunitg);
            }
        }else if(weightSymbol.equals("g")){
            //Otherwise convert g to ounce
            convertValue = weightConverter.Convert(weightSymbol,context.getString(R.string.weightunitounce),convertValue);
            weightSymbol = context.getString(R.string.weightunitounce);
        }
        // After a conversion the label is looked up again by the new symbol, so an ounce amount
        // under metric gets the gram unit's label, while weightLabelId keeps the original unit's
        // id.
        if(Paper.book("measurement") != null){
            for(SystemMeasurementWeight mw : (List<SystemMeasurementWeight>) Paper.book("measurement").read("weight")){

                if(mw.getSymbol() != null){
                    if(mw.getSymbol().equals(weightSymbol)){
                        weightLabel = mw.getLabel();
                    }
                }
            }
        }
        return new Measurement(weightLabelId , weightLabel ,convertValue , weightSymbol);
    }

    /**
     * The symbol of a cached weight unit, such as "g" for "weight-g", which WeightConverter takes;
     * a unit without one keeps its id, so that equal units still match.
     */
    public static String getWeightSymbol(String id) {
        for (SystemMeasurementWeight mw : (List<SystemMeasurementWeight>) Paper.book("measurement").read("weight")) {
            if (mw.getId().equals(id) && mw.getSymbol() != null) {
                return mw.getSymbol();
            }
        }
        // An id missing from the cache is also returned as it is.
        return id;
    }

    public static String prettyPrint(double _value)
    {
        // Rounds to one decimal: 2.46 becomes 24.6, rounds to 25 and gives 2.5, while 3.04 gives
        // 3.0.
        double value = Math.round(_value * 10) / 10.0;

        // value is now rounded to nearest tenth and test for integer

        long test = (long) value;
        // A whole-number result prints without a decimal, so 3.0 becomes "3" and 2.5 stays "2.5".
        if (value == test) {
            return String.format("%d", test);
        }
        return String.format("%s", value);
    }
}
