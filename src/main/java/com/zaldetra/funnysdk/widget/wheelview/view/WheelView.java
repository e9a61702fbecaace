/*
 * Draws a vertical list of adapter items around a centre row and turns drags and flings into a
 * pixel offset, totalScrollY, added to the base row initPosition. Drags move the offset directly
 * on the main thread, while a fling hands it to InertiaTimerTask on a single daemon thread whose
 * messages redraw and settle on the main thread. Settling snaps the offset to whole rows and
 * passes getCurrentItem to the item-selected listener; setCurrentItem changes the base row without
 * calling it. onDraw, getCurrentItem and settle all convert the offset with getItemHeight, so they
 * agree on which row is centred.
 */
package com.zaldetra.funnysdk.widget.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaldetra.funnysdk.widget.wheelview.adapter.WheelAdapter;
import com.zaldetra.funnysdk.widget.wheelview.interfaces.IPickerViewData;
import com.zaldetra.funnysdk.widget.wheelview.listener.OnItemSelectedListener;
import com.zaldetra.funnysdk.widget.wheelview.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮控件. The offset (totalScrollY) counts pixels from the initial row; a positive offset brings
 * later rows to the centre. A fling runs InertiaTimerTask every 5 ms on the wheel's own thread,
 * which reports back through getHandler(): MSG_INVALIDATE redraws, MSG_SETTLE settles on the
 * nearest row.
 */
public class WheelView extends View {
    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_SETTLE = 2000;

    private static final int COLOR_CENTER = 0xFF2A2A2A;
    private static final int COLOR_OUTER = 0xFFA8A8A8;
    private static final int COLOR_DIVIDER = 0xFFD5D5D5;

    /**
     * Bound to the main looper so invalidate and settle run on the UI thread even when the message
     * is sent from the fling thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private ScheduledExecutorService executor;
    private volatile ScheduledFuture<?> future;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private float textSize;
    private int itemsVisible = 5;
    private float lineSpacingMultiplier = 1.5f;
    private boolean alphaGradient = false;
    private boolean isLoop = false;
    private int initPosition = 0;
    /**
     * Pixel offset from initPosition, positive toward later rows; volatile so a value written on
     * another thread, such as the fling thread, is seen on the main thread.
     */
    private volatile float totalScrollY = 0f;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        paintCenter.setColor(COLOR_CENTER);
        paintCenter.setTextSize(textSize);
        paintOuter.setColor(COLOR_OUTER);
        paintOuter.setTextSize(textSize);
        paintDivider.setColor(COLOR_DIVIDER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling velocity goes to scrollBy, which starts the inertia task; returning
                // true tells onTouchEvent not to settle on release.
                scrollBy(velocityY);
                return true;
            }
        });
    }

    /**
     * The wheel's own main-looper handler, also while detached, for InertiaTimerTask's messages.
     */
    @Override
    public Handler getHandler() {
        // handler is null only before this object's field initialisers have run, that is during
        // the superclass constructor, and super.getHandler() serves that case.
        return handler != null ? handler : super.getHandler();
    }

    public final void setAdapter(WheelAdapter<?> adapter) {
        // Position and offset are kept, so the same index stays centred with the new items.
        this.adapter = adapter;
        invalidate();
    }

    public final WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Moves to the index without telling the listener.
     */
    public final void setCurrentItem(int index) {
        cancelFuture();
        // The index becomes the base row and the offset drops to 0; the fling is cancelled first
        // so its task cannot move the wheel afterwards.
        initPosition = index;
        totalScrollY = 0f;
        invalidate();
    }

    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        float itemHeight = getItemHeight();
        // Rounds the offset to whole rows: with 40 px rows, initPosition 3 and offset 90,
        // round(2.25) = 2 gives index 5.
        int index = initPosition + (itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0);
        if (isLoop) {
            // Java's % keeps the sign, so in a 12-row loop -1 % 12 is -1, which is then moved to
            // 11.
            index %= count;
            if (index < 0) {
                index += count;
            }
            return index;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public final void setItemsVisibleCount(int count) {
        this.itemsVisible = count;
        requestLayout();
        invalidate();
    }

    public final void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    public final void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        this.isLoop = cyclic;
        invalidate();
    }

    public final boolean isLoop() {
        return isLoop;
    }

    public final float getTotalScrollY() {
        return totalScrollY;
    }

    public final void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /**
     * Row height: the text height times the line spacing.
     */
    public final float getItemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full glyph height; textSize is used if
        // the metrics give none.
        float textHeight = fm.descent - fm.ascent;
        if (textHeight <= 0) {
            textHeight = textSize;
        }
        return textHeight * lineSpacingMultiplier;
    }

    public final int getInitPosition() {
        return initPosition;
    }

    public final int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Stops a running fling.
     */
    public final void cancelFuture() {
        // The volatile field is read once into a local so the check and the cancel act on the same
        // task.
        ScheduledFuture<?> f = future;
        if (f != null && !f.isCancelled()) {
            f.cancel(true);
        }
        future = null;
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        // Created on the first fling and again after a detach shuts it down; its single daemon
        // thread, named WheelView, does not keep the process alive.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "WheelView");
                thread.setDaemon(true);
                return thread;
            });
        }
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 5,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Snaps the offset to the nearest row (within the ends unless looping) and reports the row.
     */
    private void settle() {
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int rows = Math.round(totalScrollY / itemHeight);
        if (!isLoop) {
            // Keeps the index in 0..count-1: with initPosition 3 and 10 rows, rows stays within
            // -3..6.
            rows = Math.max(-initPosition, Math.min(count - 1 - initPosition, rows));
        }
        // Snapping makes the offset an exact multiple of the row height, so onDraw centres the row
        // with no fraction.
        totalScrollY = rows * itemHeight;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passed first so that a fling ending on ACTION_UP is known before the switch decides
        // whether to settle.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling and holds the wheel; the parent is told not to
                // intercept, so a scrolling container does not take the drag.
                cancelFuture();
                lastY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers raw Y, giving a positive dy that brings later rows
                // to the centre.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                float next = totalScrollY + dy;
                if (!isLoop) {
                    float itemHeight = getItemHeight();
                    // Drag bounds allow a quarter row past the first and last items; with 40 px
                    // rows and initPosition 0 the offset stays at or above -10.
                    float top = -initPosition * itemHeight - itemHeight * 0.25f;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight * 0.25f;
                    next = Math.max(top, Math.min(bottom, next));
                }
                totalScrollY = next;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // Without a fling the wheel settles through the handler, the same route the
                    // fling thread uses.
                    handler.sendEmptyMessage(MSG_SETTLE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for itemsVisible rows: 5 rows of 40 px gives 200, which resolveSize then fits to
        // the parent's limits.
        int height = (int) Math.ceil(getItemHeight() * itemsVisible);
        int width = (int) Math.ceil(textSize * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);

        // Splits the offset into whole rows and a remainder in [0, row height): with 40 px rows,
        // -50 gives shift -2 and fraction 30, because floor rounds toward minus infinity.
        int shift = (int) Math.floor(totalScrollY / itemHeight);
        float fraction = totalScrollY - shift * itemHeight;
        // One extra row on each side is drawn so rows partly scrolled into view at the edges still
        // appear.
        int half = itemsVisible / 2 + 1;
        // Alpha reaches 0 at half the visible rows' height from the centre; the divisor is never
        // less than one row, so it stays positive with one or no visible rows.
        float maxDistance = Math.max(itemHeight, itemsVisible / 2f * itemHeight);
        for (int k = -half; k <= half; k++) {
            int index = initPosition + shift + k;
            if (isLoop) {
                index %= count;
                if (index < 0) {
                    index += count;
                }
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Row k sits k row heights below the centre, moved up by the leftover fraction.
            float y = centerY + k * itemHeight - fraction;
            float distance = Math.abs(y - centerY);
            Paint paint;
            if (distance < itemHeight / 2) {
                paint = paintCenter;
            } else {
                paint = paintOuter;
                int alpha = 255;
                if (alphaGradient) {
                    alpha = (int) (255 * (1 - distance / maxDistance));
                    alpha = Math.max(0, Math.min(255, alpha));
                }
                // paintOuter is shared by all outer rows, so alpha is set every time, 255 when the
                // gradient is off.
                paint.setAlpha(alpha);
            }
            String text = getContentText(adapter.getItem(index));
            float x = (getWidth() - paint.measureText(text)) / 2f;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent + descent centres the glyphs vertically on y.
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    private String getContentText(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling and ends its thread; the next fling builds a new executor.
        cancelFuture();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
