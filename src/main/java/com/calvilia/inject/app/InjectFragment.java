package com.calvilia.inject.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

public class InjectFragment extends Fragment {

	private Toast msgToast;

	/**
	 * Inflates the @InjectContentView layout and binds this fragment to it, so the views are in
	 * place from onActivityCreated on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InjectContentView contentView = getClass().getAnnotation(InjectContentView.class);
		if (contentView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(contentView.layout(), container, false);
		Inject.init(this, view);
		return view;
	}

	public void showLongToast(int resid) {
		// One toast is reused, as in InjectActivity, so a new message replaces the one shown.
		if (msgToast == null) {
			msgToast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		}
		msgToast.setText(resid);
		msgToast.show();
	}
}
