/*
 * Composes five number spinners from a layout into a date-time picker whose state is a single
 * Calendar, mCurrentDate. A spinner change is never copied into the calendar directly; it becomes
 * a one-step add or subtract on that field. updateSpinners then rewrites every spinner from the
 * calendar, so carries such as a minute wrapping into the next hour show up in the other spinners.
 * setFormat only hides or shows spinners, and a locale change rebuilds the calendar and month
 * names while keeping the instant.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calvilia.qiji.R;
import com.calvilia.qiji.view.core.CVArrays;

import java.util.Calendar;
import java.util.Locale;

/**
 * A view for selecting a year / month / day / hour / minute.
 * The year range is inclusively between 1900 and 2100.
 */
public class DateTimePicker extends FrameLayout {

    private final NumberPicker mDaySpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mYearSpinner;

    private final NumberPicker mHourSpinner;
    private final NumberPicker mMinuteSpinner;

    /**
     * Built in setCurrentLocale; the month spinner shows indices 0..11 through these names.
     */
    private String[] mShortMonths;
    private int mNumberOfMonths;
    private Calendar mCurrentDate;
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private Locale mCurrentLocale;

    /**
     * Letters are case-sensitive: 'M' is month and 'm' is minute, and the hour shows only for a
     * lowercase 'h', so a pattern like "HH:mm" hides the hour spinner.
     */
    public void setFormat(String format) {
        setViewVisibility(mYearSpinner, format.indexOf('y') != -1);
        setViewVisibility(mMonthSpinner, format.indexOf('M') != -1);
        setViewVisibility(mDaySpinner, format.indexOf('d') != -1);
        setViewVisibility(mHourSpinner, format.indexOf('h') != -1);
        setViewVisibility(mMinuteSpinner, format.indexOf('m') != -1);
    }

    private void setViewVisibility(View view, boolean show) {
        if (show) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs before any spinner or calendar exists: mCurrentDate is still null, so a fresh
        // calendar is made and the month-spinner update is skipped.
        setCurrentLocale(Locale.getDefault());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_time_picker, this, true);

        mDaySpinner = (NumberPicker) findViewById(R.id.day);
        mDaySpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        mDaySpinner.setOnValueChangedListener(onChangeListener);

        mMonthSpinner = (NumberPicker) findViewById(R.id.month);
        mMonthSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        mMonthSpinner.setOnValueChangedListener(onChangeListener);

        mYearSpinner = (NumberPicker) findViewById(R.id.year);
        mYearSpinner.setOnValueChangedListener(onChangeListener);

        mHourSpinner = (NumberPicker) findViewById(R.id.hour);
        mHourSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        mHourSpinner.setOnValueChangedListener(onChangeListener);

        mMinuteSpinner = (NumberPicker) findViewById(R.id.minute);
        mMinuteSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinuteSpinner.setOnValueChangedListener(onChangeListener);


        // Replaces the calendar built by setCurrentLocale with one in the default locale at the
        // current time, seconds and milliseconds included.
        mCurrentDate = Calendar.getInstance();

        mYearSpinner.setMinValue(DEFAULT_START_YEAR);
        mYearSpinner.setMaxValue(DEFAULT_END_YEAR);

        mMonthSpinner.setDisplayedValues(null);
        mMonthSpinner.setMinValue(0);
        mMonthSpinner.setMaxValue(11);

        // Requires mShortMonths to hold at least 12 names, for months 0 to 11.
        String[] displayedValues = CVArrays.copyOfRange(mShortMonths, mMonthSpinner.getMinValue(), mMonthSpinner.getMaxValue() + 1);

        mMonthSpinner.setDisplayedValues(displayedValues);

        mHourSpinner.setMaxValue(23);
        mHourSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(59);
        mMinuteSpinner.setMinValue(0);


        // now show the date in the spinners
        updateSpinners();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the selected instant, and only refreshes month names when the locale actually
        // differs.
        setCurrentLocale(newConfig.locale);
    }

    /**
     * Sets every spinner from mCurrentDate; it must run after each calendar change, or the
     * spinners show stale values.
     */
    private void updateSpinners() {
        {
            mMinuteSpinner.setValue(mCurrentDate.get(Calendar.MINUTE));
        }

        {
            mHourSpinner.setValue(mCurrentDate.get(Calendar.HOUR_OF_DAY));
        }

        // set the values and limit the day range
        {
            mMonthSpinner.setValue(mCurrentDate.get(Calendar.MONTH));

            mDaySpinner.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));

            mYearSpinner.setValue(mCurrentDate.get(Calendar.YEAR));

            mDaySpinner.setMinValue(1);

            // in the first half of the month the range follows the previous month
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mCurrentDate.getTimeInMillis());
            // E.g. on 10 March the copy moves to February and the maximum becomes 28 or 29; on 20
            // March it stays 31. MONTH is 0-based, hence the +1 for getDay.
            if (mCurrentDate.get(Calendar.DAY_OF_MONTH) < 15) {
                calendar.add(Calendar.MONTH, -1);
                mDaySpinner.setMaxValue(getDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
            } else {
                mDaySpinner.setMaxValue(getDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
            }
        }
    }

    /**
     * Sets the current date.
     *
     * @param date The time in milliseconds.
     */
    public void setDate(long date) {
        mCurrentDate.setTimeInMillis(date);
        updateSpinners();
    }

    /**
     * Includes the seconds and milliseconds that the spinners never show.
     */
    public long getTimeInMillis() {
        return mCurrentDate.getTimeInMillis();
    }

    private void setCurrentLocale(Locale locale) {
        if (locale.equals(mCurrentLocale)) {
            return;
        }

        mCurrentLocale = locale;
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);

        // update the number of months
        mNumberOfMonths = mCurrentDate.getActualMaximum(Calendar.MONTH) + 1;

        // update the month names
        mShortMonths = new String[mNumberOfMonths];
        for (int i = 0; i < mNumberOfMonths; i++) {
            mShortMonths[i] = DateUtils.getMonthString((Calendar.JANUARY + i), DateUtils.LENGTH_MEDIUM);
        }
        // The constructor sets the names itself once the spinner exists.
        if (mMonthSpinner != null) {
            mMonthSpinner.setDisplayedValues(mShortMonths);
        }
    }

    /**
     * @return A new calendar for the specified date.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        final Calendar newCalendar;
        if (oldCalendar == null) {
            newCalendar = Calendar.getInstance(locale);
        } else {
            // Copies only the instant; the new calendar takes its time zone and locale from
            // Calendar.getInstance(locale).
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
        }
        return newCalendar;
    }

    private NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // A step up is a diff of 1 or a wrap from maximum to minimum (diff below -1, e.g.
            // minute 59 to 0 gives -59); anything else counts as a step down, including a wrap
            // from minimum to maximum.
            int diff = newVal - oldVal;

            if (picker == mDaySpinner) {
                if (diff == 1 || diff < -1) {
                    mCurrentDate.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    mCurrentDate.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else if (picker == mMonthSpinner) {
                if (diff == 1 || diff < -1) {
                    // Calendar.add clamps the day, so adding a month to 31 January lands on the
                    // last day of February.
                    mCurrentDate.add(Calendar.MONTH, 1);
                } else {
                    mCurrentDate.add(Calendar.MONTH, -1);
                }
            } else if (picker == mYearSpinner) {
                if (diff == 1 || diff < -1) {
                    mCurrentDate.add(Calendar.YEAR, 1);
                } else {
                    mCurrentDate.add(Calendar.YEAR, -1);
                }
            } else if (picker == mHourSpinner) {
                if (diff == 1 || diff < -1) {
                    mCurrentDate.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    mCurrentDate.add(Calendar.HOUR_OF_DAY, -1);
                }
            } else if (picker == mMinuteSpinner) {
                if (diff == 1 || diff < -1) {
                    // Calendar.add carries into the hour, so adding a minute at 10:59 gives 11:00,
                    // and updateSpinners then moves the hour spinner.
                    mCurrentDate.add(Calendar.MINUTE, 1);
                } else {
                    mCurrentDate.add(Calendar.MINUTE, -1);
                }
            } else {
                // Only the five spinners above register this listener.
                throw new IllegalArgumentException();
            }

            // now show the date in the spinners
            updateSpinners();
        }
    };

    /**
     * Days in a 1-based month; any value outside 1 to 12 gives 31.
     */
    private int getDay(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // A year is leap when divisible by 400, or by 4 but not by 100: 2000 and 2024 give
                // 29, 1900 gives 28.
                return (year % 100 == 0 && (year % 400) == 0) || (year % 100 != 0 && (year % 4) == 0) ? 29 : 28;/* 2月 及 闰平年 */
        }
        return 31;
    }
}
