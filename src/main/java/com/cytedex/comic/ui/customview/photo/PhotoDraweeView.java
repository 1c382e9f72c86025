package com.cytedex.comic.ui.customview.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.cytedex.comic.ui.customview.GestureListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView that zooms with a pinch or a double tap and pans while zoomed. While the image
 * is zoomed the view keeps the touch events from its scrolling parent, until the image reaches its
 * edge along the scroll direction (scroll mode 0 vertical, 1 horizontal). Gestures are reported to
 * the tap listener: a single tap as onSingleTap(x, y) with the tap's position on the screen, a pan as
 * onDrag(dx, dy), and every zoom step as onZoom(scale, focusX).
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public static final int MODE_VERTICAL = 0;
    public static final int MODE_HORIZONTAL = 1;

    /**
     * Double tap cycles through these three. A pinch is kept between MIN_SCALE and MAX_SCALE.
     */
    private static final float MIN_SCALE = 1.0F;
    private static final float MID_SCALE = 2.0F;
    private static final float MAX_SCALE = 3.0F;

    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array overwritten by every getValues call; values read from it go stale once the
     * matrix changes.
     */
    private final float[] matrixValues = new float[9];
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureListener tapListener;
    private int scrollMode = MODE_VERTICAL;
    /**
     * Id of the image last shown; a new id resets the zoom.
     */
    private int imageId = -1;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keep the resulting scale inside [MIN_SCALE, MAX_SCALE].
                if (scale * factor > MAX_SCALE) {
                    // For example, at 2.5x a factor of 1.4 would give 3.5, so it becomes 3.0 / 2.5
                    // = 1.2.
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                zoomBy(factor, detector.getFocusX(), detector.getFocusY());
                // Returning true makes the next factor relative to this event, not to the
                // gesture's start.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout, so a double tap does not also report a
                // single tap.
                if (tapListener != null) {
                    tapListener.onSingleTap(e.getRawX(), e.getRawY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Steps through 1x, 2x and 3x, then back to 1x.
                float scale = getScale();
                float target;
                // The 0.01 slack absorbs float error: a scale of 1.999 counts as 2x and steps on
                // to 3x.
                if (scale < MID_SCALE - 0.01F) {
                    target = MID_SCALE;
                } else if (scale < MAX_SCALE - 0.01F) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                // Factor relative to the current scale, e.g. 3x back to 1x uses 1/3; checkBounds
                // resets the matrix at 1x or below.
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed or during a pinch, nothing pans and the scroll is left to the parent.
                if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                // The distances are the last position minus the current one, so negating them
                // moves the content with the finger.
                drawMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                invalidate();
                if (tapListener != null) {
                    tapListener.onDrag(-distanceX, -distanceY);
                }
                return true;
            }
        });
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setTapListener(GestureListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Called once the image with this id is shown; a different image than the last one starts
     * unzoomed.
     */
    public void update(int id) {
        if (imageId != id) {
            imageId = id;
            resetZoom();
        }
    }

    public void resetZoom() {
        // Identity matrix: scale 1, no offset, so the image is drawn as the view lays it out.
        drawMatrix.reset();
        invalidate();
    }

    public float getScale() {
        drawMatrix.getValues(matrixValues);
        // Only the x scale is read. Every zoom here scales x and y by the same factor, so it
        // stands for both.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Scaling about the focus point keeps the point under the fingers still.
        drawMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        invalidate();
        if (tapListener != null) {
            // Reported after clamping, so the listener sees the final scale.
            tapListener.onZoom(getScale(), focusX);
        }
    }

    /**
     * Keeps the zoomed content covering the whole view: no empty border may show.
     */
    private void checkBounds() {
        drawMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        // At 1x or below the matrix is reset, dropping any offset and any scale under 1.
        if (scale <= MIN_SCALE) {
            drawMatrix.reset();
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        // For example, width 1000 at 2x gives minX = -1000, so x stays in [-1000, 0] and the
        // content's edges never come inside the view's.
        float minX = width - width * scale;
        float minY = height - height * scale;
        // A positive offset would leave a gap at the start and one below the minimum a gap at the
        // end; each is moved back to its limit.
        float dx = x > 0 ? -x : (x < minX ? minX - x : 0);
        float dy = y > 0 ? -y : (y < minY ? minY - y : 0);
        drawMatrix.postTranslate(dx, dy);
    }

    /**
     * True when the zoomed image can still move towards the given side along the scroll axis
     * (direction < 0 towards the start, > 0 towards the end).
     */
    private boolean canPan(int direction) {
        drawMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        if (scale <= MIN_SCALE) {
            return false;
        }
        float trans;
        float min;
        if (scrollMode == MODE_HORIZONTAL) {
            trans = matrixValues[Matrix.MTRANS_X];
            min = getWidth() - getWidth() * scale;
        } else {
            trans = matrixValues[Matrix.MTRANS_Y];
            min = getHeight() - getHeight() * scale;
        }
        // Half a pixel of slack, so float rounding at an edge does not count as room to pan, e.g.
        // -0.3 counts as at the start.
        return direction < 0 ? trans < -0.5F : trans > min + 0.5F;
    }

    private float lastX;
    private float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Both detectors see every event, so a pinch and a pan can come from the same stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (parent != null) {
                    // A zoomed image claims the gesture from its start; unzoomed, the parent may
                    // scroll.
                    parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (parent != null) {
                    // Measured along the scroll axis only; movement across it does not decide.
                    float delta = scrollMode == MODE_HORIZONTAL ? event.getX() - lastX : event.getY() - lastY;
                    // A finger moving towards the end shows content nearer the start.
                    boolean keep = event.getPointerCount() > 1 || scaleDetector.isInProgress()
                            || (delta > 0 ? canPan(-1) : delta < 0 ? canPan(1) : getScale() > MIN_SCALE);
                    // Decided again on every move, so reaching an edge mid-gesture hands the rest
                    // to the parent.
                    parent.requestDisallowInterceptTouchEvent(keep);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    // Released at the end so the next gesture starts undecided.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Always true, so the view receives the rest of every gesture, even unzoomed.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the bounds checkBounds works from, so the zoom is dropped.
        drawMatrix.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        // Zoom and pan act on the canvas only; the drawable's own bounds stay unchanged.
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        // Restored so drawing after this view's is not transformed.
        canvas.restoreToCount(count);
    }
}
