/*
 * Adds the platform NumberPicker as the only child of this LinearLayout and passes the range,
 * value, formatter and displayed-value setters straight through to it. The value listener is
 * wrapped, so callers receive this wrapper rather than the inner platform view. Set the minimum
 * and maximum before the value, because the inner picker keeps the value inside its current range.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * 数字选择器：包装系统的 NumberPicker，回调里给出本类的实例。
 */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Shared by every picker; Locale.US keeps the digits ASCII whatever the device language.
     */
    private static final android.widget.NumberPicker.Formatter TWO_DIGIT_FORMATTER =
            new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.US, "%02d", value);
                }
            };

    private final android.widget.NumberPicker picker;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.NumberPicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 两位数显示，如 7 显示为 "07"。
     */
    public static android.widget.NumberPicker.Formatter getTwoDigitFormatter() {
        return TWO_DIGIT_FORMATTER;
    }

    public void setFormatter(android.widget.NumberPicker.Formatter formatter) {
        picker.setFormatter(formatter);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // A null listener clears the inner listener instead of wrapping null, so no callback runs.
        picker.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker p, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setDisplayedValues(String[] displayedValues) {
        // While these strings are set, the platform shows them in place of the formatter's output.
        picker.setDisplayedValues(displayedValues);
    }

    public int getMinValue() {
        return picker.getMinValue();
    }

    public void setMinValue(int minValue) {
        picker.setMinValue(minValue);
    }

    public int getMaxValue() {
        return picker.getMaxValue();
    }

    public void setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
    }

    public void setValue(int value) {
        picker.setValue(value);
    }
}
