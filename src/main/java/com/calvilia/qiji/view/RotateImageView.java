/*
 * onDraw turns the canvas about the view's center before the image is drawn, so the view's bounds
 * and layout stay unrotated.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按角度旋转显示的 ImageView（绕中心，顺时针，单位为度）。
 */
public class RotateImageView extends ImageView {

    private float degree;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        // The new angle shows only at the next draw; this setter does not call invalidate.
        this.degree = degree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
