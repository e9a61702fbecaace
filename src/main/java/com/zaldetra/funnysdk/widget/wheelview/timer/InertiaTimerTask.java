/*
 * Drives a fling on a WheelView. Each timer run shifts the wheel's total scroll by a hundredth of
 * the current velocity, cuts the velocity's size by 20 and posts an invalidate to the view's
 * handler. Once the size is 20 or less, it calls cancelFuture and posts a settle message instead.
 * For a non-looping wheel, reaching the first or last item pins the scroll and sets a velocity of
 * ±40, so the fling ends two runs later.
 */
package com.zaldetra.funnysdk.widget.wheelview.timer;

import android.os.Handler;

import com.zaldetra.funnysdk.widget.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

    private final WheelView mWheelView;

    /**
     * 加速或减速的大小
     */
    private final float mFirstVelocityY;

    // 搞一个极值，标记第一次执行
    private float mCurrentVelocityY = Integer.MAX_VALUE;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
    }

    @Override
    public final void run() {
        // On the first run the start velocity is clamped to ±2000. For example, 3500 becomes 2000,
        // which moves 20 per run and needs 99 runs to fall to 20.
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        // 当前速度绝对值不超过20时，关闭定时器
        if (Math.abs(mCurrentVelocityY) >= 0.0f && Math.abs(mCurrentVelocityY) <= 20f) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_SETTLE);
            return;
        }

        // The cast truncates toward zero, so velocities below 100 in size move nothing. A positive
        // velocity lowers the total scroll.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an end, the limit becomes the position before this step
            // (new scroll plus dy), so the pin below undoes the step.
            if ((mWheelView.getTotalScrollY() - itemHeight * 0.25) < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if ((mWheelView.getTotalScrollY() + itemHeight * 0.25) > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40f;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40f;
            }
        }

        if (mCurrentVelocityY < 0.0f) {
            mCurrentVelocityY += 20f;
        } else {
            mCurrentVelocityY -= 20f;
        }
        mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
