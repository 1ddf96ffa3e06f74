/*
 * Custom view that draws a picture stretched to its bounds, darkens the parts outside a selected
 * span and draws a handle at each end. start and end hold the span as fractions of the width.
 * Touches move the nearer handle and report the span scaled to the duration in ms. Touches are
 * ignored until setDuration has been called, and initView must run after layout because it sizes
 * the handles from the width.
 */
package sysavo.com.lqssn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A crop bar drawn over a picture, with a handle at each end. Dragging a handle reports the span
 * it marks, in ms of the duration given; the handles never cross.
 */
public class CropView extends View {

    public interface OnCropChangeListener {
        void onCropChanged(int start, int end);
    }

    private final Paint shade = new Paint();
    private final Paint handle = new Paint();
    private Bitmap picture;
    private int duration;
    private OnCropChangeListener listener;
    /**
     * Fractions of the width from 0 to 1, with start never above end.
     */
    private float start;
    private float end = 1f;
    private float handleWidth;
    /**
     * Which handle is being dragged: 0 the start, 1 the end, -1 none.
     */
    private int dragging = -1;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        handle.setColor(Color.parseColor("#FF9800"));
    }

    public void setCropMusicResource(int resId) {
        picture = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    /** Sizes the handles to the laid-out view and shows the whole span. */
    public void initView() {
        // A fortieth of the width, but at least 4 dp: a view 1080 px wide at density 3 gives 27
        // px. Before layout the width is 0, so only the minimum applies.
        handleWidth = Math.max(getWidth() / 40f, 4 * getResources().getDisplayMetrics().density);
        start = 0f;
        end = 1f;
        invalidate();
    }

    public void setDuration(int duration, OnCropChangeListener listener) {
        this.duration = duration;
        this.listener = listener;
        start = 0f;
        end = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, width, height), null);
        }
        canvas.drawRect(0, 0, start * width, height, shade);
        canvas.drawRect(end * width, 0, width, height, shade);
        // Both handles are drawn inside the span, the start one to the right of start and the end
        // one to the left of end.
        canvas.drawRect(start * width, 0, start * width + handleWidth, height, handle);
        canvas.drawRect(end * width - handleWidth, 0, end * width, height, handle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No touches are taken before layout or before a positive duration is set, since the span
        // could not be scaled.
        if (getWidth() == 0 || duration <= 0) {
            return false;
        }
        // Clamped, so dragging past an edge pins the handle at that edge.
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the start handle, so when both sit at one point a drag moves start
                // first.
                dragging = Math.abs(x - start) <= Math.abs(x - end) ? 0 : 1;
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 0) {
                    // Each handle is clamped at the other, so they can meet but never cross.
                    start = Math.min(x, end);
                } else if (dragging == 1) {
                    end = Math.max(x, start);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = -1;
                }
                invalidate();
                if (listener != null) {
                    // With a 10000 ms duration and start at 0.25, start is reported as 2500.
                    listener.onCropChanged(Math.round(start * duration), Math.round(end * duration));
                }
                return true;
            default:
                // A cancel or any other action ends the drag without moving a handle.
                dragging = -1;
                return true;
        }
    }
}
