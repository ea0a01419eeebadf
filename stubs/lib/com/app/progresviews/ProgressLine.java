// Stand-in for the ProgressLine view, which no registry serves: a horizontal bar with its percentage.
package com.app.progresviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressLine extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPercentage;

    public ProgressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
    }

    public void setmPercentage(int percentage) {
        mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.rgb(25, 118, 210));
        canvas.drawRect(0, 0, getWidth() * mPercentage / 100f, getHeight(), mPaint);
        mPaint.setColor(Color.BLACK);
        canvas.drawText(mPercentage + "%", 8, getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
