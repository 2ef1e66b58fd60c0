/*
 * Pinch zoom for an ImageView: the gesture detector gets every touch. Each scale step multiplies a
 * running scale, kept between 1 and MAX_SCALE, and applies the same change to the image matrix
 * around the pinch point.
 */
package app.brabeLix.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom, between the fitted size and five times it.
 */
public class ScaleImageView extends ImageView {
    private static final float MAX_SCALE = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // Applies only the clamped change. At scale 4.5, a gesture factor of 1.5 would
                // give 6.75, so newScale is 5 and the matrix gets 5/4.5, about 1.11.
                factor = newScale / scale;
                scale = newScale;
                if (getScaleType() != ScaleType.MATRIX) {
                    // On the first pinch the fitted matrix is copied before switching to MATRIX,
                    // so zooming starts from the fitted image.
                    imageMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returns true so the view keeps receiving the whole gesture.
        return true;
    }
}
