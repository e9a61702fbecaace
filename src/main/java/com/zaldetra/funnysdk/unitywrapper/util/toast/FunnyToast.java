/*
 * Shows a view in its own floating window through WindowManager, like a toast that can be placed,
 * sized and timed. Setters edit one shared WindowManager.LayoutParams and call update, which
 * pushes changes only while the view is attached, so settings made before show take effect when
 * show adds the window. show attaches the WindowLayout root and schedules run on the main-thread
 * handler to cancel after the duration; cancel detaches it and clears that schedule. The Activity
 * form also registers an ActivityLifecycle on show and unregisters it on cancel.
 */
package com.zaldetra.funnysdk.unitywrapper.util.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.funnysdk.unitywrapper.R;
import com.zaldetra.funnysdk.unitywrapper.util.FunnyLogKt;

/**
 * X is the concrete subclass type, so chained setters return it; every setter casts this to X
 * unchecked.
 */
public class FunnyToast<X extends FunnyToast<?>> implements Runnable {

    /**
     * One handler on the main looper, shared by every toast; posts carry the toast as token so
     * removeCallbacksAndMessages clears only this toast's messages.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private Context context;
    private ViewGroup decorView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Auto-cancel delay in milliseconds; 0, the default, means no auto-cancel.
     */
    private int mDuration;
    private boolean mShowing;
    private OnLifecycle mListener;
    private ActivityLifecycle mLifecycle;



    public FunnyToast(Application application) {
        this((Context) application);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setWindowType(2038);
        else setWindowType(2003);
    }

    public FunnyToast(Activity activity) {
        this((Context) activity);
        // Mirrors the activity's fullscreen state, whether it is set as a window flag or as a
        // system UI flag, so the toast window is fullscreen too.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ||
                (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            addWindowFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mLifecycle = new ActivityLifecycle(this, activity);
    }

    /**
     * Defaults: wrap-content size, translucent format, the platform toast animation, and flags
     * that keep the window unfocusable and let touches outside it reach the windows behind.
     */
    private FunnyToast(Context context) {
        this.context = context;
        decorView = new WindowLayout(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = android.R.style.Animation_Toast;
        mWindowParams.packageName = context.getPackageName();
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public X setXOffset(int x) {
        mWindowParams.x = x;
        update();
        return (X) this;
    }

    public X setYOffset(int y) {
        mWindowParams.y = y;
        update();
        return (X) this;
    }

    public X setGravity(int gravity) {
        mWindowParams.gravity = gravity;
        update();
        return (X) this;
    }

    public X setWindowAlpha(float alpha) {
        mWindowParams.alpha = alpha;
        update();
        return (X) this;
    }

    public X setScreenBrightness(float brightness) {
        mWindowParams.screenBrightness = brightness;
        update();
        return (X) this;
    }

    public X setWindowType(int type) {
        mWindowParams.type = type;
        update();
        return (X) this;
    }

    /**
     * Replaces all flags, including the not-focusable and not-touch-modal defaults; addWindowFlags
     * keeps them.
     */
    public X setWindowFlags(int flags) {
        mWindowParams.flags = flags;
        update();
        return (X) this;
    }

    public X setSystemUiVisibility(int visibility) {
        mWindowParams.systemUiVisibility = visibility;
        update();
        return (X) this;
    }

    public X setLayoutInDisplayCutoutMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mWindowParams.layoutInDisplayCutoutMode = mode;
            update();
        }
        return (X) this;
    }

    public X addWindowFlags(int flags) {
        mWindowParams.flags |= flags;
        update();
        return (X) this;
    }

    public X clearWindowFlags(int flags) {
        mWindowParams.flags &= ~flags;
        update();
        return (X) this;
    }

    /**
     * True if any of the given bits is set, not all: if flags hold only bit A, hasWindowFlags(A |
     * B) returns true.
     */
    public boolean hasWindowFlags(int flags) {
        return (mWindowParams.flags & flags) != 0;
    }

    public X setOnToastLifecycle(OnLifecycle listener) {
        mListener = listener;
        return (X) this;
    }

    /**
     * Inflates a fresh toast_layout into the root on every call, replacing any earlier content,
     * then sets the text on its android.R.id.message view.
     */
    public X setText(CharSequence text) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, decorView, false);
        setContentView(view);
        return setText(android.R.id.message, text);
    }

    /**
     * The view with this id must exist in the current content and be a TextView; otherwise this
     * throws.
     */
    public X setText(int id, CharSequence text) {
        TextView tv = findViewById(id);
        tv.setText(text);
        return (X) this;
    }

    public <V extends View> V findViewById(int id) {
        return decorView.findViewById(id);
    }

    public X setContentView(View view) {
        if (decorView.getChildCount() > 0) {
            decorView.removeAllViews();
        }
        decorView.addView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Child margins are zeroed, so placement comes only from window gravity and the x and y
        // offsets.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = 0;
        }
        // When no window gravity was set, the child's own layout gravity is used if it set one
        // (not -1), otherwise CENTER; a FrameLayout child with gravity BOTTOM thus puts the window
        // at the bottom.
        if (mWindowParams.gravity == Gravity.NO_GRAVITY) {
            int gravity = Gravity.NO_GRAVITY;
            if (params instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) params).gravity != -1) {
                gravity = ((FrameLayout.LayoutParams) params).gravity;
            } else if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).gravity != -1) {
                gravity = ((LinearLayout.LayoutParams) params).gravity;
            }
            mWindowParams.gravity = gravity;
            if (mWindowParams.gravity == Gravity.NO_GRAVITY) {
                mWindowParams.gravity = Gravity.CENTER;
            }
        }
        // If the window is still wrap-content in both dimensions, it adopts the child's size;
        // otherwise the child is forced to the window's size. Example: a first child of
        // MATCH_PARENT by WRAP_CONTENT sizes the window that way, and any later child is then set
        // to MATCH_PARENT by WRAP_CONTENT.
        if (params != null) {
            if (mWindowParams.width == WindowManager.LayoutParams.WRAP_CONTENT &&
                    mWindowParams.height == WindowManager.LayoutParams.WRAP_CONTENT) {
                mWindowParams.width = params.width;
                mWindowParams.height = params.height;
            } else {
                params.width = mWindowParams.width;
                params.height = mWindowParams.height;
            }
        }
        update();
        return (X) this;
    }

    /**
     * Duration is in milliseconds, and 0 means the toast stays until cancel. Setting it while
     * showing restarts the timer from now, or stops it for 0.
     */
    public X setDuration(int duration) {
        mDuration = duration;
        if (isShowing()) {
            removeCallbacks(this);
            if (mDuration != 0) {
                postDelayed(this, mDuration);
            }
        }
        return (X) this;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (decorView.getChildCount() == 0 || mWindowParams == null) {
            throw new IllegalArgumentException("WindowParams and view cannot be empty");
        }
        // Already showing: params are only re-applied, and the duration timer is not restarted.
        if (isShowing()) {
            update();
            return;
        }
        // A finishing or destroyed activity is skipped silently, leaving the toast not showing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())) {
                return;
            }
        }
        // Errors from adding the window or from the listener are logged, not rethrown; if addView
        // fails, mShowing stays false.
        try {
            if (decorView.getParent() != null) {
                mWindowManager.removeViewImmediate(decorView);
            }
            mWindowManager.addView(decorView, mWindowParams);
            mShowing = true;
            // Schedules run, which cancels, after the duration; earlier pending posts of this
            // runnable are cleared first.
            if (mDuration != 0) {
                removeCallbacks(this);
                postDelayed(this, mDuration);
            }
            if (mLifecycle != null) {
                mLifecycle.register();
            }
            if (mListener != null) {
                mListener.onShow(this);
            }
        } catch (NullPointerException | IllegalStateException | IllegalArgumentException | WindowManager.BadTokenException e) {
            FunnyLogKt.logError("\n关闭 Toast 异常:" + e.getLocalizedMessage());
        }
    }

    public void update() {
        if (!isShowing()) {
            return;
        }
        mWindowManager.updateViewLayout(decorView, mWindowParams);
    }

    /**
     * Removal errors are logged; the finally block still marks the toast hidden, so a later show
     * adds it again.
     */
    public void cancel() {
        if (!isShowing()) {
            return;
        }
        try {
            if (mLifecycle != null) {
                mLifecycle.unregister();
            }
            mWindowManager.removeView(decorView);
            removeCallbacks(this);
            if (mListener != null) {
                mListener.onDismiss(this);
            }
        } catch (Exception e) {
            FunnyLogKt.logError("\n关闭 Toast 异常:" + e.getLocalizedMessage());
        } finally {
            mShowing = false;
        }
    }

    /**
     * Cancels if needed, notifies onRecycler, then drops every reference, including the context
     * and the window manager.
     */
    public void recycle() {
        if (isShowing()) {
            cancel();
        }
        if (mListener != null) {
            mListener.onRecycler(this);
        }
        mListener = null;
        context = null;
        decorView = null;
        mWindowManager = null;
        mWindowParams = null;
        mLifecycle = null;
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /**
     * Negative delays are clamped to 0, then turned into an uptime deadline: 2000 ms at uptime
     * 10000 gives 12000.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return postAtTime(runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return HANDLER.postAtTime(runnable, this, uptimeMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }

    public void removeCallbacksAndMessages() {
        HANDLER.removeCallbacksAndMessages(this);
    }

    @Override
    public void run() {
        cancel();
    }

    /**
     * Callbacks on the toast's state: onShow after the window is added, onDismiss after it is
     * removed, and onRecycler from recycle before references are cleared.
     */
    public interface OnLifecycle {

        void onShow(FunnyToast<?> toast);

        void onDismiss(FunnyToast<?> toast);

        void onRecycler(FunnyToast<?> toast);
    }
}
