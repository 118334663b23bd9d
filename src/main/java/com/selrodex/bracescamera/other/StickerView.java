/*
 * Keeps one overlay bitmap and a matrix from its pixels to this view's coordinates; onDraw paints
 * through that matrix, and onTouchEvent changes it while the item is focusable. The frame, the
 * handles and every hit test come from points(), the bitmap's corners mapped by the matrix, so
 * they follow each move. setWaterMark must run once the view is in a laid-out parent and before
 * drawing, since onDraw reads the bitmap.
 */
package com.selrodex.bracescamera.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrodex.bracescamera.R;

/**
 * One item drawn over the photo. It fills rlphoto, so its coordinates are rlphoto's. While it is focusable (the item
 * the editor has selected) it draws a frame and its handles at the corners: delete top left, edit top right (only
 * when it draws one), controller bottom right (rotates and scales about the centre) and flip bottom left.
 */
public class StickerView extends View {
    /**
     * Touch modes, set on ACTION_DOWN from where the finger lands and read by the moves and the
     * release that follow.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int CONTROL = 2;
    private static final int DELETE = 3;
    private static final int FLIP = 4;

    /**
     * Fixed at construction: when false, the edit handle is neither drawn nor hit, so isInEdit is
     * always false.
     */
    private final boolean drawEdit;
    private final Bitmap deleteBitmap;
    private final Bitmap editBitmap;
    private final Bitmap controllerBitmap;
    private final Bitmap flipBitmap;
    /**
     * Maps bitmap pixels to view coordinates; the flip stays out of it and is added only to
     * drawMatrix while drawing, about the bitmap's centre, so the item mirrors in place and the
     * corner order and handle places never change.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private boolean flip;
    private int mode = NONE;
    /**
     * Position of the previous event, stored after every event, so each move is measured from the
     * last one.
     */
    private float lastX, lastY;

    /**
     * State held for the editor; nothing in this class reads it. text starts empty, while color
     * and font start null.
     */
    private boolean edit;
    private String text = "";
    private String color;
    private String font;
    private int align;
    private int circle;

    public StickerView(Context context, boolean drawEdit) {
        super(context);
        this.drawEdit = drawEdit;
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit);
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_controller);
        flipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_flip);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
    }

    /**
     * Sets the item's bitmap: a new item is centred in its parent at the bitmap's own size; otherwise the new bitmap
     * takes the old one's place, keeping its centre, rotation, scale and flip.
     */
    public void setWaterMark(Bitmap bitmap, boolean isNew) {
        // Centring uses the parent's size, so a new item needs the view attached and laid out;
        // setTranslate also drops any earlier transform.
        if (isNew) {
            View parent = (View) getParent();
            matrix.setTranslate((parent.getWidth() - bitmap.getWidth()) / 2f, (parent.getHeight() - bitmap.getHeight()) / 2f);
        } else {
            // Pre-translating by half the size difference puts the new centre on the old: old 200
            // by 100, new 300 by 100 gives (-50, 0), so the new centre (150, 50) maps where (100,
            // 50) did.
            matrix.preTranslate((this.bitmap.getWidth() - bitmap.getWidth()) / 2f, (this.bitmap.getHeight() - bitmap.getHeight()) / 2f);
        }
        this.bitmap = bitmap;
        invalidate();
    }

    /** Paints every visible pixel of the item in the colour, keeping its alpha. */
    public void changeColor(int color) {
        Bitmap colored = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint colorPaint = new Paint();
        colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // The result has the old bitmap's size, so the matrix and the handles stay valid for it.
        new Canvas(colored).drawBitmap(bitmap, 0, 0, colorPaint);
        bitmap = colored;
        invalidate();
    }

    /** The corners clockwise from top left, then the centre, in this view's coordinates. */
    private float[] points() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    private boolean isInHandle(Bitmap handle, int corner, int x, int y) {
        float[] points = points();
        // A handle is hit within a circle of half its width around its corner, where its bitmap is
        // drawn centred; corner picks the x, y pair.
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= handle.getWidth() / 2f;
    }

    public boolean isInDelete(int x, int y) {
        return isInHandle(deleteBitmap, 0, x, y);
    }

    public boolean isInEdit(int x, int y) {
        return drawEdit && isInHandle(editBitmap, 1, x, y);
    }

    public boolean isInController(int x, int y) {
        return isInHandle(controllerBitmap, 2, x, y);
    }

    public boolean isInFlip(int x, int y) {
        return isInHandle(flipBitmap, 3, x, y);
    }

    /** The area the item covers. */
    public Rect getContentRect() {
        // Mapping gives the axis-aligned bounds of the turned item, so rotation enlarges it: a
        // square turned 45 degrees gives a box about 1.41 times as wide.
        RectF content = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(content);
        Rect rect = new Rect();
        content.round(rect);
        return rect;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // onDraw reads isFocusable to decide on the frame and handles, so the view redraws as soon
        // as that changes.
        super.setFocusable(focusable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.set(matrix);
        if (flip) {
            drawMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, drawMatrix, paint);
        if (isFocusable()) {
            float[] points = points();
            // i takes 0, 2, 4 and 6; the modulo makes the last edge run from bottom left back to
            // top left, closing the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(points[i], points[i + 1], points[(i + 2) % 8], points[(i + 3) % 8], framePaint);
            }
            drawHandle(canvas, deleteBitmap, points[0], points[1]);
            if (drawEdit) {
                drawHandle(canvas, editBitmap, points[2], points[3]);
            }
            drawHandle(canvas, controllerBitmap, points[4], points[5]);
            drawHandle(canvas, flipBitmap, points[6], points[7]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
        canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, paint);
    }

    /** Handles touches on the selected item; any other touch goes on to what is below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down leaves the gesture to views below, and this view
                // then gets none of its later events.
                if (!isFocusable()) {
                    return false;
                }
                // Handles are tested in this order, so where they overlap on a small item delete
                // wins; an edit touch is consumed but changes nothing here.
                if (isInDelete(x, y)) {
                    mode = DELETE;
                } else if (isInController(x, y)) {
                    mode = CONTROL;
                } else if (isInEdit(x, y)) {
                    mode = NONE;
                } else if (isInFlip(x, y)) {
                    mode = FLIP;
                } else if (getContentRect().contains(x, y)) {
                    mode = DRAG;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Post-translating moves the item in view coordinates by the finger's travel
                    // since the last event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                } else if (mode == CONTROL) {
                    float[] points = points();
                    float cx = points[8];
                    float cy = points[9];
                    // Scale is the ratio of the finger's distances from the centre and angle the
                    // change in its direction: going from 100 to 150 pixels out scales by 1.5.
                    // Both act about the centre, which stays put.
                    float scale = (float) (Math.hypot(event.getX() - cx, event.getY() - cy) / Math.hypot(lastX - cx, lastY - cy));
                    double angle = Math.atan2(event.getY() - cy, event.getX() - cx) - Math.atan2(lastY - cy, lastX - cx);
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(angle), cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Delete and flip act on release, wherever the finger lifts, since only the mode
                // set at the down is checked.
                if (mode == DELETE) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (mode == FLIP) {
                    flip = !flip;
                    invalidate();
                }
                mode = NONE;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public boolean isDrawedit() {
        return drawEdit;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
