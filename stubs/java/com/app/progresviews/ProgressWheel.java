// Stand-in for the ProgressWheel library view (not served here): draws its percentage, in degrees of
// a full circle, as an arc, with the step-count text in the middle and the default text below it.
package com.app.progresviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arc starts at twelve o'clock, so a percentage of 90 fills a quarter turn; each setter
 * repaints, and the wheel reads none of its own XML attributes.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String stepCountText = "";
    private String defText = "";
    private int percentage;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepCountText(String text) {
        stepCountText = text;
        invalidate();
    }

    public String getStepCountText() {
        return stepCountText;
    }

    public void setDefText(String text) {
        defText = text;
        invalidate();
    }

    public String getDefText() {
        return defText;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        RectF bounds = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawArc(bounds, -90, percentage, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 8f);
        canvas.drawText(stepCountText, getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(getHeight() / 14f);
        canvas.drawText(defText, getWidth() / 2f, getHeight() / 2f + getHeight() / 8f, paint);
    }
}
