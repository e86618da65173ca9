package com.lorrarix.ampsdk.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.facebook.react.uimanager.PixelUtil;

public class CircleView extends View {

    private Paint mPaint;

    private float mRadius; //圆半径

    private final String TAG = "CircleView";

    /**
     * Paint colour until the color prop is set, and again once it is removed.
     */
    private static final int DEFAULT_COLOR = 0xAA000000;

    public CircleView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(DEFAULT_COLOR);

    }


    public void setColor(Integer color){
        // A removed prop comes as null.
        mPaint.setColor(color == null ? DEFAULT_COLOR : color);
        invalidate();
    }

    public void setRadius(Integer radius){
        // The prop is in dp and is stored in pixels, e.g. 10 at density 2 gives 20. A removed prop
        // comes as null and leaves no circle.
        mRadius = radius == null ? 0 : PixelUtil.toPixelFromDIP(radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre sits at (radius, radius), so the circle touches the view's left and top
        // edges.
        canvas.drawCircle(mRadius,mRadius,mRadius,mPaint);
        Log.d(TAG,"绘图");

    }
}
