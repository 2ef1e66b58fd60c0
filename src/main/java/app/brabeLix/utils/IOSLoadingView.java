/*
 * Draws a spinner of twelve bars around the view's centre and animates it by redrawing itself
 * every 100 ms. onMeasure fixes a square size and derives the bar dimensions. onDraw paints each
 * bar in a shade chosen by its distance from currentFrame, rotating the canvas 30 degrees between
 * bars, then advances currentFrame and schedules the next frame.
 */
package app.brabeLix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类IOSLoadingView的实现描述：仿IOS加载框
 *
 */
public class IOSLoadingView extends View {


    private static final String TAG = "IOSLoadingView";
    private Paint paint;
    private int currentFrame = 0;

    private int viewWidth;
    private int viewHeight;
    private int barWidth;
    private int barHeight;

    private Rect barRect;

    private String barColors[] = {"#FFFFFF", "#FFFAFA", "#DCDCDC", "#D3D3D3",
            "#C0C0C0", "#A9A9A9"};


    public IOSLoadingView(Context context) {
        this(context, null);
    }

    public IOSLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public IOSLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //左，上，右，下
        if(barRect == null) barRect = new Rect((viewWidth - barWidth) / 2, 0, (viewWidth + barWidth) / 2, barHeight);
        // With d = i - currentFrame, bars with d = 0..4 take barColors[d], bars with d = -11..-8
        // wrap to barColors[d + 12], and all others take barColors[5]; for currentFrame 10, bars
        // 10, 11, 0, 1 and 2 get indices 0 to 4 and bar 3 gets index 5.
        for(int i = 0; i < 12; i++) {
            if(i - currentFrame >= 5) paint.setColor(Color.parseColor(barColors[5]));
            else if(i - currentFrame >= 0 && i - currentFrame < 5) paint.setColor(Color.parseColor(barColors[i- currentFrame]));
            else if(i - currentFrame >= -7 && i - currentFrame < 0) paint.setColor(Color.parseColor(barColors[5]));
            else if(i - currentFrame >= -11 && i - currentFrame < -7) paint.setColor(Color.parseColor(barColors[i + 12 - currentFrame]));
            canvas.drawRect(barRect, paint);
            canvas.rotate(30, viewWidth / 2, viewWidth / 2);  //旋转画布
        }
        currentFrame++;
        if (currentFrame>11) {
            currentFrame = 0;
        }
        postInvalidateDelayed(100);
    }


    /**
     * 格式化控件大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidth;
        if (widthSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.AT_MOST) {
            mWidth = 200;
        } else {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            mWidth = Math.min(viewWidth, viewHeight);
        }
        viewWidth = mWidth;
        // For a measured size of 240 px this gives bars 20 px wide and 80 px tall.
        barWidth = viewWidth / 12;
        barHeight = barWidth * 4;
        setMeasuredDimension(mWidth, mWidth);
    }
}
