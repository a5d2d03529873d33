/*
 * Dialog base that, when the subclass carries InjectContentView, sets that layout and runs
 * Inject.init against the window's decor view; without the annotation nothing is injected.
 */
package com.calvilia.inject.app;

import android.app.Dialog;
import android.content.Context;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

public class InjectDialog extends Dialog {

	public InjectDialog(Context context) {
		// A theme of 0 makes Dialog use its default theme.
		this(context, 0);
	}

	public InjectDialog(Context context, int resStyle) {
		super(context, resStyle);

		if (getClass().isAnnotationPresent(InjectContentView.class)) {
			InjectContentView contentView = getClass().getAnnotation(
					InjectContentView.class);
			setContentView(contentView.layout());

			Inject.init(this, getWindow().getDecorView());
		}
	}
}
