// Stand-in for the com.github.chrisbanes photoview library's PhotoViewAttacher: reports taps on and
// outside the shown photo, zooms in and out on a double tap and pans the zoomed photo. Only the
// members the app calls.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * One fixed zoom level: a double tap goes to 2.5 times the fitted size and a second double tap
     * returns to the fit, whereas the library steps through its medium and maximum scales.
     */
    private static final float ZOOM_SCALE = 2.5f;

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap position within the photo, from 0 to 1 of its width and height.
         */
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnOutsidePhotoTapListener {
        void onOutsidePhotoTap(ImageView imageView);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private boolean zoomed;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Only single taps, double taps and drags reach this detector, so there is no pinch zoom
        // or fling; the library handles both.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomed) {
                    update();
                } else {
                    zoomAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomed) {
                    return false;
                }
                Matrix matrix = new Matrix(PhotoViewAttacher.this.imageView.getImageMatrix());
                matrix.postTranslate(-distanceX, -distanceY);
                applyZoomMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    /**
     * Drops any zoom and fits the current drawable into the view again.
     */
    public void update() {
        zoomed = false;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageMatrix(null);
        allowParentIntercept(true);
        imageView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The parent forgets the request at each new gesture, so it is repeated while zoomed.
        if (zoomed && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            allowParentIntercept(false);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (zoomed && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            update();
        }
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect != null && rect.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (outsidePhotoTapListener != null) {
            outsidePhotoTapListener.onOutsidePhotoTap(imageView);
        }
    }

    private void zoomAt(float x, float y) {
        if (getDisplayRect() == null) {
            return;
        }
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postScale(ZOOM_SCALE, ZOOM_SCALE, x - imageView.getPaddingLeft(), y - imageView.getPaddingTop());
        zoomed = true;
        allowParentIntercept(false);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        applyZoomMatrix(matrix);
    }

    /**
     * Keeps the zoomed photo covering the view where it is larger than the view, and centred
     * where it is smaller.
     */
    private void applyZoomMatrix(Matrix matrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        matrix.postTranslate(correction(rect.left, rect.right, width), correction(rect.top, rect.bottom, height));
        imageView.setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Where the drawable is shown, in view coordinates, or null with no sized drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }
}
