/*
 * Shows one of two overlay menus over the content by switching visibility, and closes an open menu
 * on a touch-down outside it. onFinishInflate takes children 1 and 2 as the menus and hides both,
 * so the layout needs at least three children before any show or query call. Each show call hides
 * the other menu first, so at most one menu is visible at a time.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单。布局里依次放三个子 View：内容、左菜单、右菜单（第二菜单）；
 * 菜单盖在内容之上，位置由各自的 layout_gravity 决定，平时隐藏。
 * 菜单打开时点菜单以外的地方回到内容。
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    private View menu;
    private View secondaryMenu;
    private OnOpenListener secondaryOnOpenListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu = getChildAt(1);
        secondaryMenu = getChildAt(2);
        // Starting with both menus hidden means the first showSecondaryMenu finds the menu closed
        // and notifies the listener.
        showContent();
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void showMenu() {
        secondaryMenu.setVisibility(GONE);
        menu.setVisibility(VISIBLE);
    }

    /**
     * 右菜单从关闭变为打开时通知 OnOpenListener。
     */
    public void showSecondaryMenu() {
        menu.setVisibility(GONE);
        // A repeat call while the right menu is already open does nothing more, so the listener
        // fires once per opening.
        if (!isSecondaryMenuShowing()) {
            secondaryMenu.setVisibility(VISIBLE);
            if (secondaryOnOpenListener != null) {
                secondaryOnOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryMenu.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View shown = isMenuShowing() ? menu : isSecondaryMenuShowing() ? secondaryMenu : null;
        // Only x is compared with the menu's left and right edges, so a touch above or below the
        // menu still counts as inside; getLeft and getRight are in this layout's coordinates, as
        // ev.getX is, because the menus are its direct children.
        if (shown != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getX() < shown.getLeft() || ev.getX() >= shown.getRight())) {
            showContent();
            // Returning true takes the rest of the gesture from the children, so the tap that
            // closes the menu does not also reach the content.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
