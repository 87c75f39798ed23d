/*
 * Keeps one Matrix that maps bitmap pixels onto the view, and everything works through it. Drawing
 * applies the matrix, hit tests invert it, corners() maps the bitmap's edges through it, and
 * gestures post translations, scales and rotations onto it. ACTION_DOWN picks a mode from where
 * the touch lands, ACTION_MOVE applies the change since the previous event, and any other action
 * ends the gesture. The bitmap must be set before the view is laid out or drawn, and the listener
 * must be set before the view is touched.
 */
package com.raltetec.tatoos.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap laid over the photo. In edit mode it is framed, with a delete control on its top left
 * corner and a handle on its bottom right one that scales and turns it. A touch on the bitmap
 * selects it and raises it above the other stickers; a drag moves it. A touch off the bitmap is
 * left to the views beneath.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onSelected(StickerView stickerView);

        void onDelete();

        void onBringToFront(StickerView stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean inEdit;
    private StickerOperationListener operationListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float controlRadius;
    private int mode = MODE_NONE;
    /**
     * Touch point of the previous event, used to turn each move into a delta.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        // The control radius is 12 dp. At density 2 that is 24 pixels, with a stroke of one sixth,
        // 4 pixels.
        controlRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(controlRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * The bitmap's corners as laid out: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean isNear(float x, float y, float pointX, float pointY) {
        return Math.hypot(x - pointX, y - pointY) <= controlRadius;
    }

    /**
     * Hit tests in bitmap space by mapping the touch back through the inverse matrix. A turned or
     * scaled sticker is therefore tested against its true outline, not an upright box.
     */
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout centres the bitmap; later ones keep where it was moved to.
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            // Joins each corner to the next one, wrapping with modulo 8, so i = 6 joins the bottom
            // left corner back to the top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], controlRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], controlRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete control is tested before the handle, so a touch within reach of both,
                // as on a tiny sticker, deletes the sticker.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && isNear(x, y, c[4], c[5])) {
                    mode = MODE_HANDLE;
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_DRAG;
                    // Raises the view within its parent first, then lets the listener reorder its
                    // own records and select this sticker.
                    bringToFront();
                    operationListener.onBringToFront(this);
                    operationListener.onSelected(this);
                } else {
                    // Returning false declines the whole gesture, so the parent offers it to the
                    // next view down.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_HANDLE) {
                    // The handle scales and turns the bitmap about its centre.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    // Worked example with the centre at (0, 0): moving from (50, 50) to (25, 25)
                    // gives a distance ratio of 35.4 / 70.7, so the scale is 0.5. Both points lie
                    // at 45 degrees, so there is no turn. Both changes are posted about the mapped
                    // centre, so the sticker's centre stays in place.
                    float scale = (float) (Math.hypot(x - center[0], y - center[1])
                            / Math.hypot(lastX - center[0], lastY - center[1]));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                            - Math.atan2(lastY - center[1], lastX - center[0]));
                    matrix.postScale(scale, scale, center[0], center[1]);
                    matrix.postRotate(degrees, center[0], center[1]);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture, so later moves change nothing
                // until a new down.
                mode = MODE_NONE;
        }
        // Stored after every handled event, including the down, so the first move's delta is
        // measured from where the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
