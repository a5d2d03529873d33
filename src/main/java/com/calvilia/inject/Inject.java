/*
 * Binds objects to Android views and extras by reflection. init(object, root) walks the object's
 * class and each superclass until it reaches a java. or android. class. On the way it fills
 * @InjectView fields with the view of that id under the root, and registers listeners that call
 * the @InjectClick and @InjectItemClick methods. init(Activity) does the same against the decor
 * view, then fills @InjectExtra fields from the intent extras. The layout must already be set
 * before either call, because an id that finds no view throws IllegalStateException.
 */
package com.calvilia.inject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the annotated fields and methods of an object (and of its own superclasses) to the views
 * under a root view, and an activity's fields to its intent extras.
 */
public class Inject {

	private Inject() {
	}

	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());

		// With no intent or no extras the method returns, so views and listeners are bound but
		// every @InjectExtra field keeps its default.
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		for (Class<?> cs = activity.getClass(); isOwn(cs); cs = cs.getSuperclass()) {
			for (Field field : cs.getDeclaredFields()) {
				InjectExtra extra = field.getAnnotation(InjectExtra.class);
				if (extra == null) {
					continue;
				}
				// An empty annotation value falls back to the field name, so @InjectExtra on a
				// field versionName reads the extra "versionName".
				String name = extra.value().length() > 0 ? extra.value() : field.getName();
				// A missing extra leaves the field at its default.
				if (extras.containsKey(name)) {
					set(field, activity, extras.get(name));
				}
			}
		}
	}

	public static void init(final Object object, View rootView) {
		for (Class<?> cs = object.getClass(); isOwn(cs); cs = cs.getSuperclass()) {
			for (Field field : cs.getDeclaredFields()) {
				InjectView view = field.getAnnotation(InjectView.class);
				if (view != null) {
					set(field, object, find(rootView, view.id()));
				}
			}
			// Every declared method is made accessible, not just annotated ones, so private
			// handlers can be invoked from the listener later.
			for (final Method method : cs.getDeclaredMethods()) {
				method.setAccessible(true);
				InjectClick click = method.getAnnotation(InjectClick.class);
				if (click != null) {
					// The listener captures this method and object; Android keeps one click
					// listener per view, so a second method with the same id replaces the first.
					find(rootView, click.id()).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, object, v);
						}
					});
				}
				InjectItemClick itemClick = method.getAnnotation(InjectItemClick.class);
				// The view must be an AdapterView, otherwise the cast throws ClassCastException.
				if (itemClick != null) {
					((AdapterView<?>) find(rootView, itemClick.id())).setOnItemClickListener(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The int and long are boxed, so the target method must accept
									// (AdapterView, View, int, long) in that order.
									invoke(method, object, parent, view, position, id);
								}
							});
				}
			}
		}
	}

	/** The framework's own classes hold no annotations, so the walk stops at them. */
	private static boolean isOwn(Class<?> cs) {
		// A null class counts as a framework class, so the superclass walk ends instead of
		// failing.
		String name = cs == null ? "java." : cs.getName();
		return !name.startsWith("java.") && !name.startsWith("android.");
	}

	private static View find(View rootView, int id) {
		View view = rootView.findViewById(id);
		if (view == null) {
			throw new IllegalStateException("no view "
					+ rootView.getResources().getResourceName(id) + " under " + rootView);
		}
		return view;
	}

	private static void set(Field field, Object object, Object value) {
		try {
			field.setAccessible(true);
			// A value of the wrong type, such as an Integer extra for a String field, raises
			// IllegalArgumentException, which is rethrown as IllegalStateException naming the
			// field and value.
			field.set(object, value);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new IllegalStateException("cannot set " + field + " to " + value, e);
		}
	}

	private static void invoke(Method method, Object object, Object... args) {
		try {
			method.invoke(object, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The handler's own unchecked exception or Error is rethrown unwrapped, so a crash
			// shows the real cause and not InvocationTargetException; a checked cause is wrapped
			// in RuntimeException.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
