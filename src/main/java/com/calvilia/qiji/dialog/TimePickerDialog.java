/*
 * Dialog for choosing a date and time, created through the nested Builder, which fills in default
 * button labels and cancel behaviour before calling the private constructor. The constructor uses
 * the injected views right after super, so it depends on them being bound by then. OK passes the
 * picker's time in milliseconds to the listener and closes; cancel just closes.
 */
package com.calvilia.qiji.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;
import com.calvilia.qiji.view.DateTimePicker;

@InjectContentView(layout = R.layout.timepicker_dialog)
public class TimePickerDialog extends InjectDialog
{
	@InjectView(id = R.id.dialog_cancel)
	private Button leftBtn;
	@InjectView(id = R.id.dialog_ok)
	private Button rightBtn;
	@InjectView(id = R.id.dialog_datatimepicker)
	private DateTimePicker dateTimePicker;
	/**
	 * Runs on layout passes of the picker: on a 1080-pixel-wide screen the threshold is 540, so a
	 * picker measured at 400 gets its layout width set to 540.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			// Keep the picker at least half the screen width
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

			int width = dm.widthPixels / 2;
			
			if (dateTimePicker.getMeasuredWidth() < width) {
				dateTimePicker.getLayoutParams().width = width;
			}
		}
	};
	
	private OnClickListener listener;

	/**
	 * Private, so instances come only from Builder.build, which ensures the button labels are
	 * non-null; a null format keeps the picker's own format.
	 */
	private TimePickerDialog(Context context, String left, String right, long millis, String format, OnClickListener listener)
	{
		super(context, R.style.MyDialog);
		dateTimePicker.setDate(millis);
		if (format != null)
		{
			dateTimePicker.setFormat(format);
		}
		this.listener = listener;
		dateTimePicker.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		
		rightBtn.setText(right);
		leftBtn.setText(left);
	}

	@InjectClick(id = R.id.dialog_ok)
	public void actionOK(View v)
	{
		listener.onClick(this, dateTimePicker.getTimeInMillis());
		dismiss();
	}

	@InjectClick(id = R.id.dialog_cancel)
	public void actionCancel(View v)
	{
		dismiss();
	}

	/**
	 * Unset millis stays 0, unset labels fall back in build to the app's cancel and OK strings,
	 * and by default back cancels but a touch outside does not.
	 */
	public static class Builder
	{
		private String leftStr;
		private String rightStr;
		private long millis;
		private String format;
		private boolean canceledOnTouchOutside = false;
		private boolean cancelable = true;
		private OnClickListener listener;
		private Context context;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public Builder setListener(OnClickListener listener)
		{
			this.listener = listener;
			return this;
		}
		
		public Builder setMillis(long millis)
		{
			this.millis = millis;
			return this;
		}
		
		public Builder setFormat(String format)
		{
			this.format = format;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
		{
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}
		
		public Builder setLeftButton(String str)
		{
			this.leftStr = str;
			return this;
		}
		
		/**
		 * The int overloads take a string resource id and resolve it right away through the
		 * builder's context.
		 */
		public Builder setLeftButton(int str)
		{
			this.leftStr = context.getString(str);
			return this;
		}

		public Builder setRightButton(String str)
		{
			this.rightStr = str;
			return this;
		}
		
		public Builder setRightButton(int str)
		{
			this.rightStr = context.getString(str);
			return this;
		}
		
		public TimePickerDialog build()
		{
			if (leftStr == null)
				leftStr = context.getString(R.string.dialog_bt_cancel);
			if (rightStr == null)
				rightStr = context.getString(R.string.dialog_bt_ok);
			
			// The cancel flags are applied after construction, so they override whatever the base
			// dialog set.
			TimePickerDialog dialog = new TimePickerDialog(context, leftStr, rightStr, millis, format, listener);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;
		}
	}

	/**
	 * Callback for the OK button, receiving the dialog and the picker's time in milliseconds.
	 */
	public interface OnClickListener{
		void onClick(Dialog dialog, long millis);
	}
}
