/*
 * onInterceptTouchEvent takes over a gesture once the finger has moved down past the touch slop
 * while the child is at its top. onTouchEvent then moves the child, and dispatchDraw fills the
 * strip it uncovers. While refreshing is true, new pulls and releases are ignored until
 * finishRefresh clears it.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：唯一的子 View（列表等）滚到顶后继续下拉，子 View 随手指下移，
 * 露出的顶部画成一块色块；拉过 REFRESH_DP 松手即刷新，直到 finishRefresh。
 */
public class PullDownRefreshView extends FrameLayout {

    public interface OnPullDownRefreshListener {
        void onPullDownRefresh();
    }

    private static final int REFRESH_DP = 60;

    private final int touchSlop;
    private final int refreshHeight;
    private final Paint paint = new Paint();

    private OnPullDownRefreshListener listener;
    private float downY;
    private int offset;
    private boolean refreshing;

    public PullDownRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, which is 120 at density 2.0; the offset must reach this on release to
        // start a refresh.
        refreshHeight = (int) (REFRESH_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener listener) {
        this.listener = listener;
    }

    public void setRectColor(int color) {
        paint.setColor(color);
    }

    /**
     * 刷新结束，收回下拉。
     */
    public void finishRefresh() {
        refreshing = false;
        setOffset(0);
    }

    private boolean canPull() {
        View child = getChildAt(0);
        // With no child there is nothing to scroll, so pulling is allowed.
        return !refreshing && (child == null || !child.canScrollVertically(-1));
    }

    private void setOffset(int offset) {
        this.offset = offset;
        // The child is moved by translation rather than layout, so its laid-out size and position
        // stay the same; invalidate redraws the strip to match.
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true sends this and later events to onTouchEvent and cancels them for the
            // child; upward or short moves stay with the child.
            return ev.getY() - downY > touchSlop && canPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // While a pull is allowed, a 300 px drag gives an offset of 150, and an upward
                // drag is clamped to 0.
                if (canPull()) {
                    // 阻尼：移动距离的一半
                    setOffset((int) Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    // Only a release past the threshold starts a refresh, and the offset then
                    // settles at exactly refreshHeight; a cancel always snaps back.
                    if (ev.getAction() == MotionEvent.ACTION_UP && offset >= refreshHeight) {
                        refreshing = true;
                        setOffset(refreshHeight);
                        if (listener != null) {
                            listener.onPullDownRefresh();
                        }
                    } else {
                        setOffset(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (offset > 0) {
            // The strip is drawn before the children, so the translated child covers everything
            // below it.
            canvas.drawRect(0, 0, getWidth(), offset, paint);
        }
        super.dispatchDraw(canvas);
    }
}
