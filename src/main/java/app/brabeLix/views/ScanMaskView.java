/*
 * Draws a translucent mask over the whole view except a centered square, the scan frame. onMeasure
 * caches the measured size, setScanFrame sets the square's side, and onDraw paints four rectangles
 * (top, left, right, bottom) around that square in the mask color.
 */
package app.brabeLix.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.brabeLix.R;

public class ScanMaskView extends View {
  /**
   * Read once from resources in the constructor and applied to the paint on each draw.
   */
  private final int maskColor;
  private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private int viewWidth;
  private int viewHeight;

  /**
   * Stays 0 until setScanFrame is called, and with 0 the left and right bands have no width while
   * top and bottom cover the whole view.
   */
  private int scanFrameSize;

  public ScanMaskView(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
  }

  /**
   * Worked example: a 720×1000 view with a 600 frame gives a top band of height (1000−600)/2 =
   * 200, the frame spanning rows 200 to 800, a left band up to x = 60 and a right band from x =
   * 660. Integer division drops a leftover odd pixel.
   */
  @Override
  public void onDraw(Canvas canvas) {
    maskPaint.setColor(maskColor);

    // top
    canvas.drawRect(0, 0, viewWidth, (viewHeight - scanFrameSize) / 2, maskPaint);
    // left
    canvas.drawRect(0, (viewHeight - scanFrameSize) / 2,
        (viewWidth - scanFrameSize) / 2, (viewHeight - scanFrameSize) / 2 + scanFrameSize, maskPaint);
    // right
    canvas.drawRect((viewWidth - scanFrameSize) / 2 + scanFrameSize, (viewHeight - scanFrameSize) / 2,
        viewWidth, (viewHeight - scanFrameSize) / 2 + scanFrameSize, maskPaint);
    // bottom
    canvas.drawRect(0, (viewHeight - scanFrameSize) / 2 + scanFrameSize,
        viewWidth, viewHeight, maskPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // The measured size is cached here because onDraw works from these fields.
    this.viewWidth = this.getMeasuredWidth();
    this.viewHeight = this.getMeasuredHeight();
  }

  /**
   * The side is taken in pixels and is used on the next draw of the view.
   */
  public void setScanFrame(int frameSize){
    this.scanFrameSize = frameSize;
  }
}
